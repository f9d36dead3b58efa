/*
 * Accepts folder names that begin, case-sensitively, with the given folder's name, so "Photos"
 * accepts "Photos" and "Photos-2" but not "photos-2".
 */
package app.autoupload;

import java.util.function.Predicate;

import app.api.model.FolderInfo;

public final class FolderPrefixPredicate implements Predicate {
    public final FolderInfo folder;

    public FolderPrefixPredicate(FolderInfo folder) {
        this.folder = folder;
    }

    @Override
    public final boolean test(Object obj) {
        FolderInfo folderInfo = folder;
        return ((String) obj).startsWith(folderInfo.name);
    }
}
