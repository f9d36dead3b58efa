package icons;

import android.webkit.MimeTypeMap;

import cz.gallator.app.R;

/**
 * Icon of a file row chosen from the extension of its path: images get the image icon, anything
 * else the plain file icon.
 */
public class FileIcons {
    public static int getIconResource(String path) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        String type = extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        return type != null && type.startsWith("image/") ? R.drawable.ic_file_icon_image : R.drawable.ic_file_icon_file;
    }
}
