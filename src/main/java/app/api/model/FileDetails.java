/*
 * Extends a file list item with an upload time, read from upload_time and returned by
 * getUploadTime.
 */
package app.api.model;

import java.util.Date;

import org.json.JSONObject;

import api.DateParser;

public class FileDetails extends FileListItem {

	public Date uploadTime;

	public String cover;

	public String batchFileKey;

	@Override
	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public Date getUploadTime() {
		return uploadTime;
	}

	@Override
	public boolean parseFromJson(JSONObject obj) {
		boolean ok = super.parseFromJson(obj);
		// uploadTime is set only when the base parse succeeds; cover and batchFileKey are not
		// filled here.
		if (ok) {
			obj.optString("expire_download");
			obj.optString("expire_time");
			uploadTime = DateParser.parse(obj.optString("upload_time"));
		}
		return ok;
	}

}
