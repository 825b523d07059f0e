/*
 * Gson-mapped model holding one integer read from the JSON key "AlgorithmId".
 */
package me.welretor.api.model.v2.recommendation;

import com.google.gson.annotations.SerializedName;

import me.welretor.model.BaseModel;

/**
 * Holds the id of the recommendation algorithm.
 */
public class Recommendation extends BaseModel {
    /**
     * An absent key leaves this at 0.
     */
    @SerializedName("AlgorithmId")
    private int algorithmId;

    public int getAlgorithmId() {
        return algorithmId;
    }

    /**
     * For example, a value of 7 prints as Recommendation{algorithmId=7}.
     */
    @Override
    public String toString() {
        return "Recommendation{" +
                "algorithmId=" + algorithmId +
                '}';
    }
}
