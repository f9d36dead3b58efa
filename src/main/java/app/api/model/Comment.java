/*
 * Holds one comment read from JSON: parseJson fills the text, id, read flag and creation date, and
 * adds an Author when an author object is present.
 */
package app.api.model;

import java.util.Date;

import org.json.JSONObject;

import api.DateParser;

public class Comment {
	public String id;
	public Date dateCreated;
	public boolean read;
	public String message;

	public Author author;

	public static class Author {
		public String login;
		public boolean system;
		public String avatarUrl;
	}

	/**
	 * Returns false only for null input. Without an author object, this.author keeps its previous
	 * value. When their keys are missing, login defaults to "user" and avatarUrl to null.
	 */
	public boolean parseJson(JSONObject obj) {
		if (obj == null) {
			return false;
		}

		boolean ok = false;
		Author author = new Author();

		JSONObject jsonAuthor = obj.optJSONObject("author");
		if (jsonAuthor != null) {
			ok = true;
			jsonAuthor.optString("id");
			author.login = jsonAuthor.optString("login", "user");
			jsonAuthor.optBoolean("isDeleted");
			author.system = jsonAuthor.optBoolean("isSystem");
			author.avatarUrl = jsonAuthor.optString("avatarUrl", null);
		}

		if (ok) {
			this.author = author;
		}

		id = obj.optString("id");
		dateCreated = DateParser.parse(obj.optString("dateCreated"));
		message = obj.optString("message");
		read = obj.optBoolean("isRead");

		return true;
	}

}
