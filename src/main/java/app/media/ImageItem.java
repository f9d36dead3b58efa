/*
 * Carries one string as a parcelable gallery image and writes it to a Parcel and reads it back.
 */
package app.media;

import android.os.Parcel;

public class ImageItem extends GalleryItem {
    public final String text;

    public ImageItem(String text) {
        this.text = text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
    }

    /**
     * Rebuilds items through the Parcel constructor, which must read fields in the same order
     * writeToParcel wrote them.
     */
    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {

        @Override
        public ImageItem createFromParcel(Parcel source) {
            return new ImageItem(source);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };

    public ImageItem(Parcel in) {
        text = in.readString();
    }
}
