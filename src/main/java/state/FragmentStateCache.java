package state;

import api.request.DepthSearchRequest;
import api.request.FolderRequest;

/**
 * The filters of the last MyFilesFragment that was left, and whether a file operation changed the
 * listing since. The constructor argument is not stored.
 */
public class FragmentStateCache {
    public boolean changed;
    public FolderRequest fileRequest;
    public DepthSearchRequest folderRequest;

    public FragmentStateCache(int classId) {
    }
}
