/*
 * Carries one key string as a parcelable gallery video, saved to a Parcel and restored from it.
 */
package app.media;

import android.os.Parcel;

public class VideoItem extends GalleryItem {
    public final String key;

    public VideoItem(String key) {
        this.key = key;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
    }

    /**
     * Restores through the Parcel constructor, whose single readString matches the single
     * writeString above.
     */
    public static final Creator<VideoItem> CREATOR = new Creator<VideoItem>() {

        @Override
        public VideoItem createFromParcel(Parcel source) {
            return new VideoItem(source);
        }

        @Override
        public VideoItem[] newArray(int size) {
            return new VideoItem[size];
        }
    };

    public VideoItem(Parcel in) {
        key = in.readString();
    }
}
