/*
 * Parses a comment list after the base class reads the metadata, adding each item whose
 * Comment.parseJson succeeds.
 */
package app.api.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentList extends BaseResponse {

	public List<Comment> comments = new ArrayList<>();

	public CommentList() {
		super(0);
	}

	@Override
	public boolean parseResponse(JSONObject json) {
		boolean ok = super.parseResponse(json);
		if (!ok) {
			return false;
		}

		JSONArray jsonItems = json.optJSONArray("items");
		// Unlike the other list responses, a missing items array is a failure here.
		if (jsonItems == null) {
			return false;
		}

		for (int i = 0; i < jsonItems.length(); i++) {
			// A non-object entry comes back as null, which parseJson rejects, so it is skipped.
			JSONObject obj = jsonItems.optJSONObject(i);
			Comment comment = new Comment();
			if (comment.parseJson(obj)) {
				comments.add(comment);
			}
		}

		return true;
	}
}
