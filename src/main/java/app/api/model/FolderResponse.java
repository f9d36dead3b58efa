/*
 * Parses one folder and its subfolders after the base class reads the metadata.
 */
package app.api.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FolderResponse extends BaseResponse {

	public FolderInfo folder;
	public final List<FolderInfo> subfolders = new ArrayList<>();

	public FolderResponse() {
		super(0);
	}

	@Override
	public boolean parseResponse(JSONObject json) {
		boolean ok = super.parseResponse(json);
		if (!ok) {
			return false;
		}

		folder = new FolderInfo();
		// A missing folder object, or one without slug and name, fails the whole response, though
		// the folder field stays set to the partly filled object.
		if (!folder.readJson(json.optJSONObject("folder"))) {
			return false;
		}

		JSONArray jsonSubfolders = json.optJSONArray("subfolders");
		// Subfolders are optional; non-object entries and entries without slug and name are
		// skipped.
		if (jsonSubfolders != null && jsonSubfolders.length() > 0) {

			for (int i = 0; i < jsonSubfolders.length(); i++) {
				Object obj = jsonSubfolders.opt(i);
				if (obj instanceof JSONObject) {
					FolderInfo sub = new FolderInfo();
					if (sub.readJson((JSONObject) obj)) {
						subfolders.add(sub);
					}
				}
			}
		}

		return true;
	}
}
