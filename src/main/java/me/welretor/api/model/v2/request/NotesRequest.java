/*
 * Request body that carries one notes string under the JSON key "Notes". It has a setter and no
 * getter.
 */
package me.welretor.api.model.v2.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * POJO for holding an update notes request.
 */
public class NotesRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("Notes")
    private String notes;

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
