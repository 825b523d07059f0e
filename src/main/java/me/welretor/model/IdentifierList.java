/*
 * Wraps a Gson-mapped list of identifiers of any JSON type, and offers static helpers that turn
 * such a list into a JSON array and back using a Gson instance the caller supplies.
 */
package me.welretor.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

public class IdentifierList implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("Identifiers")
    private List<Object> identifiers;

    public static List<Object> fromJson(String json, Gson gson) {
        // The anonymous TypeToken subclass keeps the generic List<Object> type available at run
        // time; under Gson's default handling, JSON numbers in the array come back as Double.
        return gson.fromJson(json, new TypeToken<List<Object>>() {
        }.getType());
    }

    public static String toJson(List<Object> identifiers, Gson gson) {
        return gson.toJson(identifiers);
    }

    @Override
    public int hashCode() {
        return identifiers.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        IdentifierList other = (IdentifierList) obj;
        return ObjectEquality.equalsNullSafe(this.identifiers, other.identifiers);
    }

    @Override
    public String toString() {
        return identifiers.toString();
    }
}
