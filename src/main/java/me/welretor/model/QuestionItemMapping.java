package me.welretor.model;

import com.google.gson.annotations.SerializedName;

/**
 * A survey question the user answered for an item, as listed in the user dump.
 */
public class QuestionItemMapping extends BaseModel {
    private static final long serialVersionUID = 1L;

    @SerializedName("QuestionId")
    private String questionId;

    /**
     * Kept as a String, while ItemRef holds its "ItemId" as a long.
     */
    @SerializedName("ItemId")
    private String itemId;

    public String getQuestionId() {
        return questionId;
    }

    public String getItemId() {
        return itemId;
    }
}
