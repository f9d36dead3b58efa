/*
 * Holds the signed-in user's identity and account values, set by the constructors and refreshed by
 * parseJson from a user object.
 */
package app.api.model;

import java.io.Serializable;

import org.json.JSONObject;

import app.log.Logger;

public class UserInfo implements Serializable {

	/**
	 * -1 marks an id that was never set, or whose string failed to parse in the constructor.
	 */
	public long userId = -1;
	public String login;
	public String password;
	public String name;

	public long credit;
	public String rootFolderSlug;

	public UserInfo(String userId, String login, String password, String name) {
		this.login = login;
		this.password = password;
		try {
			this.userId = Long.parseLong(userId);
		} catch (Exception e) {
			Logger.log(e);
		}
		this.name = name;
	}

	public UserInfo(String name) {
		this.name = name;
	}

	public void parseJson(JSONObject json) {
		if (json == null) {
			return;
		}

		try {
			json.optString("country");

			// Without a user object nothing changes. When missing, login keeps its old value,
			// while user_id and credit fall back to 0.
			JSONObject jsonUser = json.optJSONObject("user");
			if (jsonUser != null) {
				login = jsonUser.optString("login", login);
				userId = jsonUser.optLong("user_id");
				// Credit is scaled by 1000, so 5 becomes 5000.
				credit = jsonUser.optLong("credit") * 1000;
				jsonUser.optString("avatar_url");
				jsonUser.optString("favorites_link");
				rootFolderSlug = jsonUser.optString("root_folder_slug");
			}
		} catch (Exception e) {
			Logger.log(e);
		}
	}

	public String getName() {
		return name;
	}
}
