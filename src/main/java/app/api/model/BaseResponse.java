/*
 * Base for list responses. On kind 0, parseResponse copies the metadata object's run_at, offset,
 * limit and items_count into the payload; on any other kind it stores the access_token string as
 * the payload.
 */
package app.api.model;

import org.json.JSONObject;

import api.request.BatchTransferRequest;
import text.StringUtils;

public class BaseResponse {

	// kind 1 carries an access token, any other kind carries the list metadata
	public final int kind;
	public Object payload;

	public BaseResponse(int kind) {
		this.kind = kind;

		if (kind != 1) {
			payload = new BatchTransferRequest(0);
		}
	}

	/**
	 * Returns false for null input or a missing metadata object, so subclasses that call it first
	 * stop before reading their items. The token branch succeeds only for a non-empty token.
	 */
	public boolean parseResponse(JSONObject json) {
		if (kind == 0) {
			if (json == null) {
				return false;
			}
			BatchTransferRequest payload = (BatchTransferRequest) this.payload;
			JSONObject metadata = json.optJSONObject("metadata");
			if (metadata == null) {
				return false;
			}
			payload.runAt = metadata.optString("run_at");
			payload.offset = metadata.optInt("offset");
			payload.limit = metadata.optInt("limit");
			payload.itemsCount = metadata.optInt("items_count");
			return true;
		} else {
			if (json == null) {
				return false;
			}
			String token = json.optString("access_token");
			payload = token;
			return !StringUtils.isEmpty(token);
		}
	}
}
