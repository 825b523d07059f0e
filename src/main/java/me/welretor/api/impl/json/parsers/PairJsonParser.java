/*
 * Adds a method that reads a whole SupplementedResponse with the main Gson, with no unwrapping of
 * list values.
 */
package me.welretor.api.impl.json.parsers;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import me.welretor.api.impl.request.SupplementedResponse;

public abstract class PairJsonParser<V, S> extends BaseJsonParser{

	protected SupplementedResponse<V, S> parseSupplemented(InputStream is, Type type){
		return gson.fromJson(new InputStreamReader(is), type);
	}
}
