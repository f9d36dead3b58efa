package history;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import cz.gallator.app.utils.prefs.PrefsUtils;

import java.util.ArrayList;

/**
 * The download folders the user has chosen, oldest first, as SelectStorageView.saveDownloadPath
 * stores them (joined with "|#@#5W;!" under GallatorPreferredStorages).
 */
public final class PreferredStorages {

    public static ArrayList<Uri> load(Context context) {
        ArrayList<Uri> paths = new ArrayList<>();
        String joined = PrefsUtils.getString(context, "GallatorPreferredStorages", null);
        if (!TextUtils.isEmpty(joined)) {
            for (String path : joined.split("\\|#@#5W;!")) {
                paths.add(Uri.parse(path));
            }
        }
        return paths;
    }
}
