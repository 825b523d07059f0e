package me.welretor.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of a survey answer: the chosen option ids or a free-text value. ItemIdExclusionStrategy
 * leaves itemId out of the body.
 */
public class SurveyResponse {

    @SerializedName("OptionIds")
    private List<String> optionIds;

    @SerializedName("Value")
    private String value;

    @SerializedName("ItemId")
    private String itemId;

    /**
     * optionIds stays null until the first option is added, so a free-text answer never creates
     * the list.
     */
    public void addOptionId(String optionId) {
        if (optionIds == null) {
            optionIds = new ArrayList<>();
        }
        optionIds.add(optionId);
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
}
