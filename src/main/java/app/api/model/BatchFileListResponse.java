/*
 * Parses a list of batch entries after the base class has read the list metadata; each object in
 * items becomes a BatchEntry whose file is a FileDetails.
 */
package app.api.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BatchFileListResponse extends BaseResponse {

	public final List<BatchEntry> entries = new ArrayList<>();

	public BatchFileListResponse() {
		super(0);
	}

	@Override
	public boolean parseResponse(JSONObject json) {
		boolean ok = super.parseResponse(json);
		if (!ok) {
			return false;
		}

		JSONArray jsonItems = json.optJSONArray("items");
		// A missing or empty items array still counts as success and leaves entries empty.
		if (jsonItems == null || jsonItems.length() <= 0) {
			return true;
		}

		for (int i = 0; i < jsonItems.length(); i++) {
			Object obj = jsonItems.opt(i);
			if (obj instanceof JSONObject) {
				BatchEntry entry = new BatchEntry();
				JSONObject jsonEntry = (JSONObject) obj;
				jsonEntry.optString("batch_file_id");
				entry.file = new FileDetails();
				entry.file.parseFromJson(jsonEntry.optJSONObject("file"));
				// The entry is added even when the file's parseFromJson reports failure;
				// non-object items never reach here.
				entries.add(entry);
			}
		}

		return true;
	}

	public static class BatchEntry {

		public FileDetails file;
	}
}
