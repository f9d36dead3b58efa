package files;

/**
 * File name parts: for "dir/a.txt" getFileName gives "a.txt", getBaseName "a" and getExtension
 * "txt".
 */
public class FileNameUtils {

    /** The part after the last slash of a path or URL, without a query; null when there is none. */
    public static String getFileName(String path) {
        if (path == null)
            return null;
        int query = path.indexOf('?');
        if (query >= 0)
            path = path.substring(0, query);
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.isEmpty() ? null : name;
    }

    /** The file name without its extension. */
    public static String getBaseName(String name) {
        String fileName = getFileName(name);
        if (fileName == null)
            return "";
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    /** The extension without the dot; empty when there is none. */
    public static String getExtension(String name) {
        String fileName = getFileName(name);
        if (fileName == null)
            return "";
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(dot + 1) : "";
    }
}
