/*
 * Plain holder of a video's stream details, filled by FileInfo; absent values stay 0 or null.
 */
package app.api.model;

import java.util.List;

public class VideoInfo {

	public int durationSeconds;
	public int width;
	public int height;
	public double pixelAspect;

	public int videoBitrate;
	public double videoFramerate;
	public String videoCodec;

	public int audioBitrate;
	public int audioChannels;
	public String audioFormat;
	public String audioCodec;

	public List<String> subtitles;
	public List<String> languages;

}
