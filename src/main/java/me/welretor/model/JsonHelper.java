package me.welretor.model;

import java.util.List;

/**
 * Turns small values into the JSON text kept in single database columns.
 */
public class JsonHelper {

    /**
     * A null list gives null, so the column stays empty.
     */
    public static String toJson(List<String> values) {
        // An empty list gives "[]", not null, so an empty list and a missing one stay distinct in
        // the column.
        return values == null ? null : BaseModel.gson.toJson(values);
    }
}
