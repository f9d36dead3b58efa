package app.api.model;

import org.json.JSONObject;

/** A file's download link, as the download-link reply gives it. */
public class FileLink {
    public String link;

    public FileLink(JSONObject json) {
        link = json == null ? null : json.optString("link", null);
    }
}
