package me.welretor.api.model.v2.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Holds a reference to a question by its id.
 */
public class QuestionReference implements Serializable  {
    /**
     * Read-only reference filled by Gson. The id stays null when "QuestionId" is missing.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("QuestionId")
    private String questionId;

    public String getQuestionId() {
        return questionId;
    }
}
