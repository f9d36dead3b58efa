/*
 * One-element Uri list built from the single Uri the content picker returned.
 */
package app.upload;

import android.net.Uri;

import java.util.ArrayList;

public class FirstPickedUriList extends ArrayList<Uri> {
    public FirstPickedUriList(Uri first) {
        add(first);
    }
}
