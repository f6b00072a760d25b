/*
 * Parses each message as a JSON object and joins them into one JSON array string; an empty
 * collection yields "[]".
 */
package app.message.json;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonMessageBuilder implements app.message.MessageBuilder {

	@Override
	public String build(Collection<String> messages) {
		final JSONArray root = new JSONArray();
    	for (final String msg : messages) {
			try {
				root.put(new JSONObject(msg));
			} catch (JSONException e) {
				// A single unparsable message aborts the whole batch, not just that entry.
				throw new RuntimeException(e);
			}
    	}
    	return root.toString();
	}

}
