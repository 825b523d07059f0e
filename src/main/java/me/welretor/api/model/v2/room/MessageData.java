/*
 * Wraps a message body read from the lowercase JSON key body, which the annotation keeps
 * regardless of any naming policy on the Gson.
 */
package me.welretor.api.model.v2.room;

import com.google.gson.annotations.SerializedName;

import me.welretor.model.BaseModel;

public class MessageData extends BaseModel {

    @SerializedName("body")
    private String body;

    public MessageData() {
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return "Data{" +
                "body='" + body + '\'' +
                '}';
    }
}
