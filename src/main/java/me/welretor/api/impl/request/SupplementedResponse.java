/*
 * Extends the response envelope with a second payload of type S, read from the "Supplement" JSON
 * key.
 */
package me.welretor.api.impl.request;

import com.google.gson.annotations.SerializedName;

public class SupplementedResponse<V,S> extends ApiResponse<V> {
    @SerializedName("Supplement") private S supplement;

    public S getSupplement() {
        return supplement;
    }
}
