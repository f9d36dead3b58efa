/*
 * Converts Android storage URIs, document trees and paths to file-system locations, and reports
 * volume space and access. Volume data comes through reflection on StorageManager and
 * StorageVolume: getVolumePaths maps UUIDs to mount paths for getVolumePath, which feeds getStatFs
 * and both space methods, while getVolumePathByUuid serves getFileFromTreeUri, which
 * resolveToFileUri uses for tree URIs. extractVolumeUuid pulls a volume id out of a path or URI
 * string for getPermissionIntent. Many methods log failures and return null or -1; getDataColumn
 * instead lets query exceptions reach its caller.
 */
package app.storage;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import androidx.core.content.ContextCompat;

import androidx.core.content.FileProvider;

import app.log.Logger;

import androidx.documentfile.provider.DocumentFile;

public class StorageUtils {

    // Obvyklé názvy adresářů externí SD karty
    public static final String[] SD_CARD_DIR_NAMES = {"ext_card", "external_sd", "ext_sd", "external", "extSdCard", "externalSdCard"};

    /**
     * Adresáře pro stahování na všech externích úložištích aplikace.
     *
     * @param context Kontext aplikace
     * @return Pole adresářů
     */
    public static File[] getDownloadDirs(Context context) {
        // Returns one directory per external volume, primary first; entries can be null for
        // volumes that are not currently available.
        return ContextCompat.getExternalFilesDirs(context, Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * Převod stromového URI dokumentu na soubor v souborovém systému.
     *
     * @param context Kontext aplikace
     * @param uri URI dokumentu
     * @return Null pokud není ID oddílu správné
     */
    public static File getFileFromTreeUri(Context context, Uri uri) {
        if (uri == null)
            return null;
        File file = null;
        try {
            // Throws for a URI that is not a tree URI; the outer catch then makes the method
            // return null. A tree id such as "primary:Download/Foo" yields volume id "primary".
            String docId = DocumentsContract.getTreeDocumentId(uri);
            String[] split = docId.split(":");
            String volumeId = null;
            if (split.length > 0) {
                volumeId = split[0];
            }
            // "primary" resolves to the primary volume's path, any other id is matched against
            // volume UUIDs; an unknown id gives null and the method returns null.
            String path = getVolumePathByUuid(context, volumeId);
            if (path != null) {
                // zakončení slashem
                if (path.endsWith(File.separator)) {
                    // Dropping the trailing separator keeps the join below from producing a
                    // doubled slash.
                    path = path.substring(0, path.length() - 1);
                }
                // Zjišťování a vrácení cesty
                {
                    String fromUri = "";
                    try {
                        // The URI string is split on an encoded colon. The last piece is taken as
                        // the relative path and URL-decoded. Without a colon, or with an empty last
                        // piece (a volume root), the volume root is used.
                        String[] list = uri.toString().split("%3A", -1);
                        // The -1 limit keeps a trailing empty piece, so a URI ending in "%3A" is
                        // detected as the volume root instead of reusing the volume id piece.
                        if (list.length < 2 || list[list.length - 1].isEmpty()) {
                            fromUri = File.separator;
                        } else {
                            fromUri = list[list.length - 1];
                            if (fromUri != null) {
                                // Decodes encoded slashes and other characters, e.g.
                                // "Download%2FFoo" becomes "Download/Foo".
                                fromUri = URLDecoder.decode(fromUri);
                            } else {
                                fromUri = File.separator;
                            }
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                        fromUri = File.separator;
                    }
                    // zakončení slashem
                    if (fromUri.length() > 1 && fromUri.endsWith(File.separator)) {
                        fromUri = fromUri.substring(0, fromUri.length() - 1);
                    }
                    if (fromUri.length() > 0) {
                        if (fromUri.startsWith(File.separator)) {
                            // Example: path "/storage/emulated/0" and "Download/Foo" give
                            // "/storage/emulated/0/Download/Foo"; the root case gives
                            // "/storage/emulated/0/".
                            file = new File(path + fromUri);
                        } else {
                            file = new File(path + File.separator + fromUri);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(e);
        }
        return file;
    }

    /**
     * Převod URI na souborové URI
     *
     * @param context Kontext aplikace
     * @param inputUri URI pro konverzi
     * @return Souborové URI
     */
    public static Uri resolveToFileUri(Context context, Uri inputUri) {
        // Default result: the app's external downloads folder, kept whenever the input matches no
        // case below or a lookup fails.
        File mainPath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        try {
            if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(inputUri.getScheme())) {
                if (DocumentsContract.isDocumentUri(context, inputUri) && "tree".equals(inputUri.getPathSegments().get(0))) {
                    mainPath = StorageUtils.getFileFromTreeUri(context, inputUri);
                } else {
                    if ("cz.gallator.store.gp.provider".equals(inputUri.getAuthority())) {
                        String inputString = inputUri.toString();
                        String value = "external_files";
                        // Everything after the first "external_files" in the URI string is
                        // appended under "/storage", e.g. ".../external_files/emulated/0/a.txt"
                        // becomes a path under "/storage/emulated/0/a.txt".
                        String[] inputParts = inputString.split(value);
                        if (inputParts.length > 1) {
                            mainPath = new File(File.separator + "storage" + File.separator + inputParts[1]);
                        }
                    } else if ("com.android.externalstorage.documents".equals(inputUri.getAuthority())) {
                        final String docId = DocumentsContract.getDocumentId(inputUri);
                        final String[] split = docId.split(":");
                        // A document id like "primary:Download/a.txt" splits into type "primary"
                        // and rest "Download/a.txt"; ids on other volumes leave the default path.
                        final String type = split[0];
                        if ("primary".equalsIgnoreCase(type)) {
                            final String restPath = split[1];
                            mainPath = new File((Environment.getExternalStorageDirectory() + "/" + restPath));
                        }
                    } else if ("com.android.providers.downloads.documents".equals(inputUri.getAuthority())) {
                        final String id = DocumentsContract.getDocumentId(inputUri);
                        // A document id that is not a plain number makes Long.valueOf throw; the
                        // catch then keeps the default path.
                        final Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                        String path = getDataColumn(context, contentUri, null, null);
                        if (path != null) {
                            mainPath = new File(path);
                        }
                    } else if ("com.android.providers.media.documents".equals(inputUri.getAuthority())) {
                        final String docId = DocumentsContract.getDocumentId(inputUri);
                        final String[] split = docId.split(":");
                        final String type = split[0];
                        Uri contentUri = null;
                        switch (type) {
                            case "image":
                                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                                break;
                            case "video":
                                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                                break;
                            case "audio":
                                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                                break;
                        }
                        // Selects the MediaStore row whose _id is the part after the colon, e.g.
                        // "image:42" queries _id = 42 in the images table.
                        String selection = "_id=?";
                        String[] selectionArgs = new String[]{split[1]};
                        // getDataColumn does not catch query failures; they land in this method's
                        // catch and keep the default path.
                        String path = getDataColumn(context, contentUri, selection, selectionArgs);
                        if (path != null) {
                            mainPath = new File(path);
                        }
                    }
                }
            } else if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(inputUri.getScheme())) {
                mainPath = new File(inputUri.getPath());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.logException(ex);
        }
        // Always a file-scheme URI, whichever branch ran.
        return Uri.fromFile(mainPath);
    }

    /**
     * Vytvoří intent pro získání přístupu ke svazku podle jeho cesty nebo UUID.
     *
     * @param context Kontext aplikace
     * @param volumeUrl Identifikátor svazku
     * @return Intent pro získání oprávnění, nebo null
     */
    public static Intent getPermissionIntent(Context context, String volumeUrl) {
        // StorageVolume.createAccessIntent and getStorageVolumes exist only from API 24, so older
        // systems get null.
        if (android.os.Build.VERSION.SDK_INT < 24) {
            return null;
        }

        try {
            String uuid = extractVolumeUuid(volumeUrl);
            boolean useIndexExtent = false;
            if (uuid != null && uuid.length() != 0) {
                String errorInit = "getPermissionIntent uuid: " + uuid;
                Logger.log(Logger.TAG, errorInit);
            } else {
                uuid = extractVolumeUuid(volumeUrl);
                String stopProcess = "getPermissionIntent url: " + uuid;
                Logger.log(Logger.TAG, stopProcess);
                // With no UUID found, only exact UUID equality may match below; substring matching
                // on the URL is switched off.
                useIndexExtent = true;
            }
            StorageManager storageManager = (StorageManager) context
                    .getSystemService(Context.STORAGE_SERVICE);
            Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getVolumes = storageManager.getClass().getMethod("getStorageVolumes");
            Method getUuid = storageVolumeClazz.getMethod("getUuid");
            // Metoda pro vytvoření intentu s přístupem ke svazku
            Method getVolumePaths = storageVolumeClazz.getMethod("createAccessIntent",
                    new Class[]{String.class});
            List<?> results = (List<?>) getVolumes.invoke(storageManager);
            // Both sides are lowercased so UUID case differences between the input and the system
            // do not block a match.
            uuid = uuid.toLowerCase();
            for (int i = 0, lenght = results.size(); i < lenght; i++) {
                Object loopItem = results.get(i);
                String currentUuid = (String) getUuid.invoke(loopItem);
                // A volume matches on equal UUID or, when substring matching is on, when the URL
                // contains "/<uuid>/" or "/<uuid>%3a/", e.g. "/tree/79de-5b0c%3a/".
                if (currentUuid != null
                        && (uuid.equals(currentUuid.toLowerCase()) || (!useIndexExtent
                                && (volumeUrl.toLowerCase().contains("/" + currentUuid.toLowerCase() + "/")
                                        || volumeUrl.toLowerCase().contains(
                                                "/" + currentUuid.toLowerCase() + "%3a/"))))) {
                    // A null directory argument asks for access to the whole volume rather than
                    // one standard folder; the first matching volume wins.
                    return (Intent) getVolumePaths.invoke(loopItem, new Object[]{null});
                }
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        return null;
    }

    /**
     * Získání ID svazku z cesty nebo URI.
     * For /storage/88F6-3211, it will return 88F6-3211.
     * For /storage/emulated/0, it will return emulated.
     *
     * @param path Cesta nebo URI svazku
     * @return id Jméno svazku.
     */
    public static String extractVolumeUuid(String path) {
        if (path.startsWith("/storage/")) {
            path = path.substring(9);
            int index = path.indexOf("/");
            // Example: "/storage/88F6-3211/Music" gives "88F6-3211"; with no further slash the
            // whole remainder is returned.
            return index > 0 ? path.substring(0, index) : path;
        } else if (path.startsWith("/")) {
            String id = null;
            StringTokenizer tokenizer = new StringTokenizer(path);
            do {
                // try get first part after split and check its format
                try {
                    // Throws once the path has no more parts; the catch then returns null, so a
                    // path with no id-shaped part gives null.
                    String part = tokenizer.nextToken("/");
                    if (part != null) {
                        // protože někdy to je "%" např. "/79DE-5B0C%3A"
                        int urlIndex = part.indexOf('%');
                        // Only the text before '%' is checked, so "79DE-5B0C%3A" is tested as
                        // "79DE-5B0C".
                        id = urlIndex > 0 ? part.substring(0, urlIndex) : part;
                        // Accepts the nine-character "XXXX-XXXX" shape; whether it is kept depends
                        // on the first four characters being hex digits.
                        if (id.length() == 9 && id.charAt(4) == '-') {
                            boolean all = true;
                            for (int i = 0; i <= 3; i++) {
                                char c = id.charAt(i);
                                if (!isHexDigit(c)) {
                                    all = false;
                                    break;
                                }
                            }
                            for (int i = 5; i <= 8; i++) {
                                char c = id.charAt(i);
                                if (!isHexDigit(c)) {
                                    break;
                                }
                            }
                            if (!all) {
                                // if volume uuid has not expected hex char, try the next part
                                id = null;
                            }
                        } else if (id.length() >= 8) {
                            boolean all = true;
                            for (int i = 0; i < id.length(); i++) {
                                char c = id.charAt(i);
                                if (!isHexDigit(c) && c != '-') {
                                    all = false;
                                    break;
                                }
                            }
                            if (all) {
                                return id;
                            }
                            id = null;
                        } else {
                            id = null;
                        }
                    } else {
                        return id;
                    }
                } catch (Throwable ignore) {
                    // no more parts
                    return null;
                }
            } while (id == null);
            return id;
        }
        // Strings not starting with "/", such as full URI strings, take the text before the first
        // encoded colon, searched from index 1.
        int index = path.indexOf("%3A", 1);
        if (index < 0) index = path.indexOf("%3a", 1);
        String fileId;
        if (index >= 0) {
            fileId = path.substring(0, index);
        } else {
            // With no encoded colon the last path segment is used; a string with no slash at all
            // gives an empty id.
            index = path.lastIndexOf('/');
            if (index < 0)
                return "";
            fileId = path.substring(index + 1);
        }

        index = fileId.lastIndexOf('/');

        if (index > 0)
            fileId = fileId.substring(index + 1);

        index = fileId.indexOf('%');
        // Anything from a remaining '%' on is dropped; an index of 0 keeps the string whole.
        return index > 0 ? fileId.substring(0, index) : fileId;
    }

    /**
     * Metoda, která vrátí počet vypočítaných dostupných bytů
     *
     * @param context Kontext aplikace
     * @param uri URI oddílu
     * @return Počet bytů, nebo -1 pokud se to nepodařilo
     */
    public static long getFreeSpace(Context context, Uri uri) {
        long result = -1;
        if (context == null || uri == null) {
            return result;
        }
        try {
            if (!ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                // Non-file URIs are mapped to their volume's mount path; when no volume matches,
                // -1 is returned.
                StatFs statFs = getStatFs(context, uri);
                if (statFs == null) {
                    return result;
                }
                // The long cast avoids int overflow: 1,000,000 free blocks of 4096 bytes is
                // 4,096,000,000, above the int range.
                result = statFs.getAvailableBlocks() * (long) statFs.getBlockSize();
            } else {
                StatFs statFs = new StatFs(uri.getPath());
                result = statFs.getAvailableBlocks() * (long) statFs.getBlockSize();
            }
        } catch (Exception ex) {
            // A failure leaves result at -1, since it is assigned only after the multiplication
            // succeeds.
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * @param context       Kontext aplikace
     * @param uri           URI pro dotaz
     * @param selection     Podmínka dotazu
     * @param selectionArgs Hodnoty k provedení dotazu
     * @return Výsledná cesta
     */
    public static String getDataColumn(Context context, Uri uri, String selection,
                                        String[] selectionArgs) {
        Cursor cursor = null;
        String column = MediaStore.Files.FileColumns.DATA;
        String[] projection = {column};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            // A null cursor or an empty result gives null; only the first row is read.
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(column);
                // A provider that lacks the data column reports -1 here, which also leads to null.
                if (columnIndex != -1) {
                    return cursor.getString(columnIndex);
                }
            }
        } finally {
            // The finally block closes the cursor even when the value is returned from inside the
            // try.
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Mód, jak zpřístupnit interní URI jiným aplikacím.
     *
     * @param context Kontext aplikace
     * @param uri Interní URI
     * @return URI přes FileProvider, případně původní URI
     */
    public static Uri toShareableUri(Context context, Uri uri) {
        if (uri == null)
            return null;
        try {
            // Umí API něco takového dělat vůbec?
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                String scheme = uri.getScheme();
                // Převádíme jen URI se schématem file
                if ("file".equals(scheme)) {
                    // The authority is the package name plus ".provider" and must match a
                    // FileProvider declared by the app; a file outside its configured paths
                    // throws, and the original URI is returned instead.
                    return FileProvider.getUriForFile(context,
                            context.getApplicationContext().getPackageName() + ".provider", new File(uri.getPath()));
                }
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        return uri;
    }

    /**
     * Builds a folder-picker intent; a failure is logged and gives null.
     */
    public static Intent createOpenTreeIntent() {
        try {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.putExtra("android.content.extra.SHOW_ADVANCED",true);
            return intent;
        } catch (Exception ex) {
            Logger.logException(ex);
            return null;
        }
    }

    /**
     * Jednoduché hledání URI podle zadaného stringového obsahu cesty
     *
     * @param context           Kontext aplikace
     * @param volumeIdStringUrl Jméno složky ve stringu, kterou hledáme
     * @return Dokument, nebo null pokud nebylo nic nalezeno
     */
    public static DocumentFile findPersistedUriFor(Context context, String volumeIdStringUrl) {
        try {
            List<UriPermission> persistedList = context.getContentResolver()
                    .getPersistedUriPermissions();
            for (UriPermission associatedUriPermission : persistedList) {
                if (associatedUriPermission != null) {
                    DocumentFile persistedDocumentTree = DocumentFile.fromTreeUri(context,
                            associatedUriPermission.getUri());
                    // Strips the external-storage tree prefix and decodes, e.g.
                    // ".../tree/primary%3ADownload" becomes "primary:Download", and then
                    // "primary/Download" after the colon swap.
                    String commonName = URLDecoder.decode(associatedUriPermission.getUri()
                            .toString()
                            .replace("content://com.android.externalstorage.documents/tree/", ""));
                    commonName = commonName.replace(":", "/");
                    // Korekce jména
                    if (commonName.length() > 0 && commonName.endsWith("/")) {
                        commonName = commonName.substring(0, commonName.length() - 1);
                    }
                    // The first persisted grant whose rewritten name is a suffix of the input
                    // wins; grants from other authorities keep their full URI string and rarely
                    // match.
                    if (volumeIdStringUrl != null && volumeIdStringUrl.endsWith(commonName)) {
                        return persistedDocumentTree;
                    }
                }
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }

        return null;
    }

    /**
     * Získání objektu {@link StatFs}.
     *
     * @param context Kontext aplikace
     * @param uri URI pro získání kopie
     * @return Objekt nebo NULL v případě že už není podporovaný.
     */
    public static StatFs getStatFs(Context context, Uri uri) {
        // Below API 24 the volume path lookup is skipped and null is returned.
        if (android.os.Build.VERSION.SDK_INT < 24) {
            return null;
        }
        try {
            String path = getVolumePath(context, uri);
            if (path != null) {
                // The StatFs constructor throws for a path it cannot stat; that is logged and null
                // is returned.
                StatFs stats = new StatFs(path);
                return stats;
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        return null;
    }

    /**
     * Získání cest jednotlivých storage systémů podle jejich UUID
     *
     * @param context Kontext aplikace pro získání
     * @return Mapa UUID na cestu svazku
     */
    public static Map<String, String> getVolumePaths(Context context) {
        // Below API 24 null is returned; callers treat null like an empty map.
        if (android.os.Build.VERSION.SDK_INT < 24) {
            return null;
        }
        try {
            StorageManager storageManager = (StorageManager) context
                    .getSystemService(Context.STORAGE_SERVICE);
            Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getVolumes = storageManager.getClass().getMethod("getStorageVolumes");
            Method getUuid = storageVolumeClazz.getMethod("getUuid");
            Method getVolumePaths = storageVolumeClazz.getMethod("getPath");
            List<?> results = (List<?>) getVolumes.invoke(storageManager);
            Map<String, String> result = new HashMap<>();
            for (Object loopItem : results) {
                String currentUuid = (String) getUuid.invoke(loopItem);
                String volumePath = (String) getVolumePaths.invoke(loopItem);
                // Volumes without a UUID go under the null key, so among several such volumes only
                // the last one's path is kept.
                result.put(currentUuid, volumePath);
            }

            return result;
        } catch (Exception ex) {
            Logger.logException(ex);
            return null;
        }
    }

    /**
     * Metoda, která načítá celkovou velikost oddílu
     *
     * @param context Kontext aplikace
     * @param uri URI oddílu
     * @return Počet bytů, nebo -1 pokud se to nepodařilo
     */
    public static long getTotalSpace(Context context, Uri uri) {
        long result = -1;
        if (context == null || uri == null) {
            return result;
        }
        try {
            if (!ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                StatFs statFs = getStatFs(context, uri);
                if (statFs == null) {
                    return result;
                }
                // Same as getFreeSpace, but with the total block count, so the size includes space
                // already used.
                result = statFs.getBlockCount() * (long) statFs.getBlockSize();
            } else {
                StatFs statFs = new StatFs(uri.getPath());
                result = statFs.getBlockCount() * (long) statFs.getBlockSize();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Získání host cesty.
     *
     * @param context Kontext aplikace
     * @param uri URI dokumentu
     * @return Cesta svazku, nebo null pokud nebyla nalezena
     */
    public static String getVolumePath(Context context, Uri uri) {
        if (uri == null)
            return null;
        // File URIs, and any URI before API 24, return their own path; other URIs are matched
        // against mounted volumes.
        if (!ContentResolver.SCHEME_FILE.equals(uri.getScheme())
                && android.os.Build.VERSION.SDK_INT >= 24) {
            try {
                Map<String, String> paths = getVolumePaths(context);
                if (paths != null && paths.size() > 0) {
                    for (Map.Entry<String, String> map : paths.entrySet()) {
                        String id = map.getKey();
                        // Host cesta
                        String hostPath = uri.getPath();
                        // The first UUID found anywhere in the URI path wins, e.g.
                        // "/tree/79DE-5B0C:Download" contains "79DE-5B0C" and maps to that
                        // volume's mount path; HashMap order decides between several matches.
                        if (id != null && hostPath != null && uri.getPath().contains(id)) {
                            return map.getValue();
                        }
                    }
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
            // Null-UUID entries are skipped, so a URI for a volume without a UUID gives null.
            return null;
        } else {
            return uri.getPath();
        }
    }

    /**
     * Získání cesty podle ID systému
     *
     * @param context  Kontext systému
     * @param volumeId ID oddílu, platný např. "1236-4567"
     * @return Celá cesta k systému
     * @see #extractVolumeUuid(String)
     */
    public static String getVolumePathByUuid(Context context, String volumeId) {
        try {
            StorageManager storageManager = (StorageManager) context
                    .getSystemService(Context.STORAGE_SERVICE);
            Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            // getVolumeList returns an array, not a List, so its elements are read through
            // java.lang.reflect.Array.
            Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
            Method getUuid = storageVolumeClazz.getMethod("getUuid");
            Method getPath = storageVolumeClazz.getMethod("getPath");
            Method isPrimary = storageVolumeClazz.getMethod("isPrimary");
            Object result = getVolumeList.invoke(storageManager);
            final int length = Array.getLength(result);
            for (int i = 0; i < length; i++) {
                Object storageVolumeElement = Array.get(result, i);
                String uuid = (String) getUuid.invoke(storageVolumeElement);
                // The unboxing below throws if isPrimary gives null; the catch then returns null.
                Boolean primary = (Boolean) isPrimary.invoke(storageVolumeElement);
                // primary volume?
                if (primary && "primary".equals(volumeId)) {
                    return (String) getPath.invoke(storageVolumeElement);
                }
                // other volumes?
                if (uuid != null && uuid.equals(volumeId)) {
                    return (String) getPath.invoke(storageVolumeElement);
                }
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        return null;
    }

    /**
     * @param c Vstupní znak
     * @return True pokud je číslo (hexadecimální)
     */
    public static boolean isHexDigit(char c) {
        // Only ASCII digits and the letters a to f in either case count.
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'F' || c >= 'a' && c <= 'f';
    }

    /**
     * Kontrola, jestli je soubor přístupný a zapisovatelný z cesty
     *
     * @param file Cesta pro kontrolu
     * @return True pokud lze do souboru zapisovat
     */
    public static boolean canWriteFile(String file) {
        try {
            // A null path makes the File constructor throw; that is logged and false returned.
            return new File(file).canWrite();
        } catch (Exception ex) {
            Logger.logException(ex);
            return false;
        }
    }

    /**
     * Uložení trvalého oprávnění k URI z výsledného intentu
     *
     * @param resolver  Odkaz na objekt
     * @param resultUri Získaný navrácený intent
     */
    public static void takePersistableUri(ContentResolver resolver, Intent resultUri) {
        if (resolver == null) {
            return;
        }
        try {
            // A null intent throws here; the Throwable catch logs it and nothing is persisted.
            Uri destinationUri = resultUri.getData();
            if (destinationUri != null) {
                final int incomingFlags = resultUri.getFlags();
                // Koncové flagy
                int takeFlags = (incomingFlags & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                resolver.takePersistableUriPermission(
                        destinationUri,
                        takeFlags);
            }
        } catch (Throwable ex) {
            Logger.logException(ex);
        }
    }
}
