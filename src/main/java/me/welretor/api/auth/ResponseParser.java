/*
 * Base for typed response parsers. Each instance builds its own lenient Gson, and subclasses
 * implement parseStream, optionally through parse with a target Type.
 */
package me.welretor.api.auth;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

public abstract class ResponseParser<T> {

    private Gson gson;

    protected ResponseParser() {
        this.gson = createGson();
    }

    private Gson createGson() {
        // Fields without @SerializedName map from snake_case JSON keys; for example, accessToken
        // reads access_token.
        return new GsonBuilder().setLenient()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    }

    protected T parse(InputStream stream, Type type) {
        return gson.fromJson(new InputStreamReader(stream), type);
    }

    protected abstract T parseStream(InputStream stream);

}
