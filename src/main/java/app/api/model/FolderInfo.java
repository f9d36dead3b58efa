/*
 * Describes a folder and converts it to and from JSON. readJson and toJson use the same keys, and
 * parse wraps readJson for a string. createRoot builds the root folder from the logged-in user's
 * root slug and a localized name. createFolder posts a new subfolder under this folder and reports
 * local failures straight to the callback. Equality and hashing use only slug.
 */
package app.api.model;

import android.content.Context;

import cz.gallator.app.R;
import cz.gallator.app.login.LoginSessionManager;

import api.request.CreateFolderRequest;
import api.BaseApi;
import api.ContextApi;
import api.UserInfoCallback;
import app.http.BaseRequest;
import app.log.Logger;
import text.StringUtils;
import callbacks.ResultCallback;

import java.io.Serializable;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class FolderInfo implements Serializable {

	public String slug;
	public String discriminator;
	public String publicUrl;
	public String parentFolderSlug;
	public String name;
	public String nameSanitized;
	public String privacy;
	public boolean passwordProtected;
	public String type;
	public String fileManagerLink;

	/**
	 * Static, so shared by all code in the process; nothing in this class assigns it.
	 */
	public static FolderInfo current;

	/**
	 * Returns null when context is null or the session has no user; the slug is copied from the
	 * user's rootFolderSlug.
	 */
	public static FolderInfo createRoot(Context context) {
		if (context == null) {
			return null;
		}
		UserInfo user = LoginSessionManager.getSessionManager(context).user;
		if (user == null) {
			return null;
		}

		String rootName = context.getString(R.string.root_folder);
		FolderInfo folder = new FolderInfo();
		folder.name = rootName;
		folder.nameSanitized = rootName;
		folder.privacy = "private";
		folder.slug = user.rootFolderSlug;
		folder.type = "root";

		return folder;
	}

	/**
	 * Returns null for an empty string, invalid JSON, or a folder without both slug and name;
	 * parse errors are logged.
	 */
	public static FolderInfo parse(String data) {
		try {
			if (!StringUtils.isEmpty(data)) {
				FolderInfo folder = new FolderInfo();
				JSONObject json = new JSONObject(data);

				if (folder.readJson(json)) {
					return folder;
				}
			}
		} catch (Exception e) {
			Logger.log(e);
		}

		return null;
	}

	/**
	 * putOpt skips null fields, so unset strings leave their keys out, while is_password_protected
	 * is always written.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.putOpt("discriminator", discriminator);
		json.putOpt("name", name);
		json.putOpt("name_sanitized", nameSanitized);
		json.putOpt("slug", slug);
		json.putOpt("public_url", publicUrl);
		json.putOpt("is_password_protected", passwordProtected);
		json.putOpt("type", type);
		json.putOpt("privacy", privacy);
		json.putOpt("file_manager_link", fileManagerLink);
		json.putOpt("parent_folder_slug", parentFolderSlug);
		return json;
	}

	/**
	 * Fields are overwritten even when the result is false, and missing keys become empty strings.
	 * Only a non-empty slug and name make the folder valid.
	 */
	public boolean readJson(JSONObject json) {
		if (json == null) {
			return false;
		}

		discriminator = json.optString("discriminator");
		name = json.optString("name");
		nameSanitized = json.optString("name_sanitized");
		slug = json.optString("slug");
		publicUrl = json.optString("public_url");
		passwordProtected = json.optBoolean("is_password_protected");
		type = json.optString("type");
		privacy = json.optString("privacy");
		fileManagerLink = json.optString("file_manager_link");
		parentFolderSlug = json.optString("parent_folder_slug");

		boolean ok = !StringUtils.isEmpty(slug) && !StringUtils.isEmpty(name);
		return ok;
	}

	public boolean isBackButton() {
		return "back-button".equals(type);
	}

	public boolean isRoot() {
		return "root".equals(type);
	}

	/**
	 * The new folder goes under this folder; the request is changed in place, with
	 * parentFolderSlug set and privacy (secondary) defaulting to "public" when it is null.
	 */
	public void createFolder(Context context, CreateFolderRequest req, ResultCallback<FolderInfo> callback) {
		// The request is changed before any check, so a failed call still leaves parentFolderSlug
		// set.
		req.parentFolderSlug = slug;
		BaseApi backend = ContextApi.fromContext(context).userService;

		int errorCode;
		if (StringUtils.isEmpty(req.primary)) {
			// missing folder name
			errorCode = 601;
		} else {
			if (backend.isLoggedIn()) {
				if (req.secondary == null) {
					req.secondary = "public";
				}

				// On success the result arrives later through UserInfoCallback; this method
				// returns right after starting the asynchronous request.
				BaseRequest breq = backend.createRequest("user_url_v6", new UserInfoCallback(backend, callback, null));
				breq.method = "POST";
				breq.contentType = "application/json";
				breq.encodeParams = false;
				breq.setPath(String.format("%s/folder", backend.getBaseUrl()));
				breq.setBody(req.toJson());
				breq.executeAsync();
				return;
			}
			// not logged in
			errorCode = 602;
		}
		// Local failures call onFailure at once, with a null first argument and an exception that
		// carries only the code.
		callback.onFailure(null, ApiException.fromCode(errorCode));

	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Requires an exact class match, so a subclass instance never equals a FolderInfo.
		if (obj == null || FolderInfo.class != obj.getClass()) {
			return false;
		}
		FolderInfo that = (FolderInfo) obj;
		return Objects.equals(slug, that.slug);
	}

	@Override
	public int hashCode() {
		// Hashes slug alone to stay consistent with equals.
		return Objects.hash(slug);
	}
}
