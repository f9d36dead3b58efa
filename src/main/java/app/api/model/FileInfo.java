/*
 * Reads a file's content description. The archive discriminator yields a tree of folders and files
 * in items, while any other value fills videoInfo with stream details. For non-null input exactly
 * one of the two is set, and null input leaves both null. parseItem walks the archive tree
 * recursively, attaching each entry to its parent folder's children or to the top-level items
 * list.
 */
package app.api.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileInfo {

	public List<FileSystemItem> items;
	public VideoInfo videoInfo;

	public FileInfo(JSONObject json) {
		if (json == null) {
			return;
		}

		String discriminator = json.optString("discriminator");
		if ("archive".equals(discriminator)) {
			// archive
			items = new ArrayList<>();
			JSONArray jsonItems = json.optJSONArray("items");
			if (jsonItems != null) {
				for (int i = 0; i < jsonItems.length(); i++) {
					JSONObject item = jsonItems.optJSONObject(i);
					parseItem(item, null);
				}
			}
		} else {
			// Missing numbers default to 0 and missing strings to null, so a VideoInfo is built
			// even for an empty object.
			videoInfo = new VideoInfo();
			videoInfo.durationSeconds = json.optInt("duration", 0);
			videoInfo.width = json.optInt("width", 0);
			videoInfo.height = json.optInt("height", 0);
			videoInfo.pixelAspect = json.optDouble("pixel_aspect", 0);

			videoInfo.videoBitrate = json.optInt("video_bitrate", 0);
			videoInfo.videoFramerate = json.optDouble("video_framerate", 0);
			json.optString("video_format", null);
			videoInfo.videoCodec = json.optString("video_codec", null);

			videoInfo.audioBitrate = json.optInt("audio_bitrate", 0);
			videoInfo.audioChannels = json.optInt("audio_channels", 0);
			videoInfo.audioFormat = json.optString("audio_format", null);
			videoInfo.audioCodec = json.optString("audio_codec", null);

			// The subtitles and languages lists stay null unless their arrays are present.
			JSONArray jsonSub = json.optJSONArray("subtitles");
			if (jsonSub != null) {
				videoInfo.subtitles = new ArrayList<>();
				for (int i = 0; i < jsonSub.length(); i++) {
					String sub = jsonSub.optString(i);
					if (sub != null) {
						videoInfo.subtitles.add(sub);
					}
				}
			}
			JSONArray jsonLangs = json.optJSONArray("languages");
			if (jsonLangs != null) {
				videoInfo.languages = new ArrayList<>();
				for (int i = 0; i < jsonLangs.length(); i++) {
					String lang = jsonLangs.optString(i);
					if (lang != null) {
						videoInfo.languages.add(lang);
					}
				}
			}
		}

	}

	/**
	 * With a null parent the entry goes to items, which only the archive path creates. For
	 * example, a folder "a" holding file "b" gives items = [a] and a.children = [b]. Other types
	 * are ignored, and a folder whose parseJson fails drops its whole subtree.
	 */
	public final void parseItem(JSONObject item, FolderEntry parent) {
		if (item == null) {
			return;
		}

		String kind = item.optString("type");
		if ("folder".equals(kind)) {
			FolderEntry folder = new FolderEntry();
			if (folder.parseJson(item)) {
				(parent != null ? parent.children : items).add(folder);

				// Children are parsed after the folder is attached, so they land in its children
				// list.
				JSONArray children = item.optJSONArray("items");
				if (children != null) {
					for (int i = 0; i < children.length(); i++) {
						JSONObject child = children.optJSONObject(i);
						parseItem(child, folder);
					}
				}
			}
		} else if ("file".equals(kind)) {
			FileEntry file = new FileEntry();
			if (file.parseJson(item)) {
				(parent != null ? parent.children : items).add(file);
			}
		}

	}

}
