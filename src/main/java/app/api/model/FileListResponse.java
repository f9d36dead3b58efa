/*
 * Parses a file list after the base class reads the metadata, keeping each item whose
 * parseFromJson succeeds.
 */
package app.api.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileListResponse extends BaseResponse {

	public final List<FileListItem> files = new ArrayList<>();

	public FileListResponse() {
		super(0);
	}

	@Override
	public boolean parseResponse(JSONObject json) {
		boolean ok = super.parseResponse(json);
		if (!ok) {
			return false;
		}

		JSONArray jsonFiles = json.optJSONArray("items");
		// A missing or empty items array is still a success, with no files.
		if (jsonFiles == null || jsonFiles.length() <= 0) {
			return true;
		}

		for (int i = 0; i < jsonFiles.length(); i++) {
			JSONObject file = jsonFiles.optJSONObject(i);
			FileListItem item = new FileListItem();
			// Both flags are set on every item of this list before parseFromJson runs.
			item.allowPorn = true;
			item.useRawName = true;
			if (item.parseFromJson(file)) {
				files.add(item);
			}
		}

		return true;
	}
}
