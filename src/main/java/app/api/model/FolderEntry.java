/*
 * Archive folder whose children FileInfo.parseItem fills with nested files and folders.
 */
package app.api.model;

import java.util.ArrayList;
import java.util.List;

public class FolderEntry extends FileSystemItem {

	public final List<FileSystemItem> children = new ArrayList<>();

}
