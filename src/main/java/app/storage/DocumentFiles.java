package app.storage;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;

import files.FileNameUtils;

import app.log.Logger;

import text.StringUtils;

public class DocumentFiles {

    /**
     * Hledání podsouboru podle jména
     *
     * @param parent          Dokument (složka) k hledání
     * @param childName      Hledané jméno
     * @return Null pokud není jméno zadané nebo soubor nenalezen
     */
    public static DocumentFile findExistingChild(DocumentFile parent, String childName) {
        // Prázdné jméno - nemá cenu hledat
        if (StringUtils.isEmpty(childName)) {
            return null;
        }
        // The first pass calls getName() on every entry, so a null entry makes it throw. The
        // second pass below skips null entries.
        DocumentFile downloadedFile = null;

        // Klasické hledání podle jména
        for (DocumentFile selected : parent.listFiles()) {
            // Porovnání jmen
            if (childName.equals(selected.getName())) {
                downloadedFile = selected;
                break;
            }
        }
        // Pokud máme vysledek - vracíme jej
        if (downloadedFile != null) {
            return downloadedFile;
        }
        // Druhý průchod, který přeskakuje prázdné položky
        downloadedFile = null;
        // The listing is fetched again. A null or empty array ends with null.
        DocumentFile[] childs = parent.listFiles();
        if (childs != null && childs.length >= 1) {
            for (DocumentFile selected : childs) {
                if (selected != null) {
                    if (childName.equals(selected.getName())) {
                        downloadedFile = selected;
                        break;
                    }
                }
            }
            return downloadedFile;
        }
        return null;
    }

    /**
     * @param uri URI prostředku
     * @return Null pokud není URI
     */
    public static DocumentFile fromUri(Context context, Uri uri) {
        try {
            // Only the file scheme is mapped to a java.io.File. Any other scheme, including a
            // missing one, is treated as a content document.
            if (uri == null)
                return null;
            // Vyřešení lokálního souborového URI
            if ("file".equals(uri.getScheme())) {
                return DocumentFile.fromFile(new File(uri.getPath()));
            } else {
                return DocumentFile.fromSingleUri(context, uri);
            }
        } catch (Exception ex) {
            // Any failure is logged and reported as null, so callers see the same result as "not
            // found".
            Logger.logException(ex);
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Bezpečné vytažení souboru z jiného existujícího souboru
     *
     * @param folder          Složka
     * @param childName      Název podsouboru
     * @return Null pokud se nepodařilo najít nebo dokument složky není
     */
    public static DocumentFile findChildSafe(DocumentFile folder, String childName) {
        if (folder == null)
            return null;
        try {
            return findExistingChild(folder, childName);
        } catch (Exception ex) {
            Logger.logException(ex);
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Nalezení podsouboru, případně jeho vytvoření
     *
     * @param context       Kontext aplikace
     * @param folder          Složka
     * @param childName      Název podsouboru
     * @return Null pokud se nepodařilo najít nebo dokument složky není, vytvořit to nelze
     */
    public static DocumentFile findChildWithFallback(Context context, DocumentFile folder, String childName) {
        if (folder == null)
            return null;
        try {
            DocumentFile currentChild = findExistingChild(folder, childName);
            if (currentChild != null) {
                // Nalezen - vracíme
                return currentChild;
            }
            // Vytvoření v dané složce
            return folder.createFile(null, childName);
        } catch (Exception ex) {
            Logger.logException(ex);
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Metoda, která se pokusí najít souborový identifikátor podle cesty.
     *
     * @param mainFolder Výchozí složka
     * @param fileUri URI souboru
     * @return Pokud je nalezen
     */
    public static DocumentFile findDocumentByPath(DocumentFile mainFolder, Uri fileUri) {
        try {
            // The path is split on "/". For "/tree/primary:Download/a/b" the parts are ["",
            // "tree", "primary:Download", "a", "b"], so the search starts at index 3, which is
            // "a".
            String[] paths = fileUri.getPath().split("\\/");
            DocumentFile currentDocument = mainFolder;
            if (paths.length > 0) {
                String name = currentDocument.getName();
                // If the last path segment matches the name of the starting folder, that folder is
                // returned without walking the path.
                if (name != null && name.equals(paths[paths.length-1])) {
                    // Zadaná aktuální složka totiž už může mít správný název
                    return currentDocument;
                }
            }
            // Postupně hledáme jednotlivé části cesty od čtvrté
            for (int i = 3; i < paths.length; i++) {
                // Once a segment is not found, currentDocument stays null for the rest of the loop
                // and null is returned.
                if (currentDocument != null) {
                    currentDocument = DocumentFiles.findExistingChild(currentDocument, paths[i]);
                }
            }
            return currentDocument;
        } catch (Exception ex) {
            Logger.logException(ex);
            return null;
        }
    }

    /**
     * Jméno souboru nebo složky
     *
     * @param context    Kontext
     * @param targetFile Soubor nebo složka - vždy jen jméno souboru
     * @return Jméno pro uložení
     */
    public static String getDisplayName(Context context, DocumentFile targetFile) {
        if (context == null || targetFile == null) {
            return null;
        }
        String name = targetFile.getName();
        if (!StringUtils.isEmpty(name)) {
            return name;
        }
        // The name is read once more from the document; if it is still empty, the data column
        // below is tried.
        name = targetFile.getName();
        if (!StringUtils.isEmpty(name)) {
            return name;
        }
        // error fallback - name from the data column
        try {
            try (Cursor cursor = context.getContentResolver().query(targetFile.getUri(),
                    new String[]{MediaStore.Files.FileColumns.DATA}, null, null, null)) {
                // The query can return a null cursor. moveToNext() then throws, the catch swallows
                // it, and the fixed name is returned.
                if (cursor.moveToNext()) {
                    String filePath = cursor.getString(
                            cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                    if (!StringUtils.isEmpty(filePath)) {
                        return FileNameUtils.getFileName(filePath);
                    }
                }
            }
        } catch (Exception ignore) {}
        // substitute name
        return "unknown-file.bin";
    }

    /**
     * Metoda, která se pokusí vytáhnout soubor - podporuje i soubor (a URI).
     *
     * @param context Kontext aplikace
     * @param fileUri URI souboru
     * @return Pokud je nalezen
     */
    public static DocumentFile fromUriOrFile(Context context, Uri fileUri) {
        try {
            if (fileUri == null)
                return null;
            if ("file".equals(fileUri.getScheme())) {
                return DocumentFile.fromFile(new File(fileUri.getPath()));
            } else {
                // Unlike fromUri, a tree URI (a folder picked by the user) is opened as a tree, so
                // its children can be listed and created.
                return DocumentsContract.isTreeUri(fileUri)
                        ? DocumentFile.fromTreeUri(context, fileUri)
                        : DocumentFile.fromSingleUri(context, fileUri);
            }
        } catch (Exception ex) {
            Logger.logException(ex);
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Creates a file named by the pattern with the first free number from 1, e.g. "a(%d).txt"
     * gives "a(1).txt", or "a(2).txt" when that one exists.
     *
     * @return Null if the folder is missing or the file can't be created
     */
    public static DocumentFile createUniqueFile(Context context, DocumentFile folder, String pattern) {
        if (folder == null)
            return null;
        for (int i = 1; i < 1000; i++) {
            String name = String.format(java.util.Locale.US, pattern, i);
            if (findChildSafe(folder, name) == null)
                return findChildWithFallback(context, folder, name);
        }
        return null;
    }

}
