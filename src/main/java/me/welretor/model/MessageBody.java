/*
 * Request payload holding only the message text, which Gson writes under the key Body.
 */
package me.welretor.model;

import com.google.gson.annotations.SerializedName;

public class MessageBody {

    @SerializedName("Body")
    private String body;
    
    public void setBody(String body) {
        this.body = body;
    }
    
}
