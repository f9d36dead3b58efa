/*
 * File leaf of the tree that FileInfo builds; its parse succeeds whenever the base parse does.
 */
package app.api.model;

import org.json.JSONObject;

public class FileEntry extends FileSystemItem {

	@Override
	public boolean parseJson(JSONObject json) {
		boolean ok = super.parseJson(json);
		if (!ok) {
			return false;
		}

		json.optBoolean("password_protected");

		return true;
	}

}
