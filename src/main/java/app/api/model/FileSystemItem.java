/*
 * Shared base for archive entries, reading name and size; size is 0 when missing.
 */
package app.api.model;

import org.json.JSONObject;

public abstract class FileSystemItem {

	public String name;

	public int size;

	public boolean parseJson(JSONObject json) {
		name = json.optString("name");
		size = json.optInt("size");
		return name != null;
	}

}
