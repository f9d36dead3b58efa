/*
 * One-element Uri list built from the Uri returned on the camera result path.
 */
package app.upload;

import android.net.Uri;

import java.util.ArrayList;

public class SingleGetContentUriList extends ArrayList<Uri> {
    public SingleGetContentUriList(Uri first) {
        add(first);
    }
}
