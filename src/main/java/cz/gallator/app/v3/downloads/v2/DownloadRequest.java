/*
 * Describes one download. It holds the file, the link url, the destination folder and temp file,
 * the type (Free or Paid), the method used to get the link and the database record. The full
 * constructor resolves the destination folder from a uri and stamps the type onto the file.
 * `generateDestinationFile` picks a target in that folder: it drops reserved code points from the
 * name, reuses a missing or empty file and numbers the name when a non-empty one exists.
 */
package cz.gallator.app.v3.downloads.v2;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import app.api.model.FileListItem;
import app.api.model.UserInfo;

import app.log.Logger;

import files.FileNameUtils;

import app.ui.FileSizeFormatter;

import java.io.Serializable;
import java.util.Arrays;

import app.records.DownloadRecord;

import app.storage.DocumentFiles;
import app.storage.StorageUtils;

public class DownloadRequest implements Serializable
{
    /**
     * Set to the file's slug by both constructors.
     */
    public String downloadId;
    public String url;

    public final FileListItem file;

    public UserInfo source;
    public Uri uri;
    public DocumentFile tempFile;
    public DocumentFile destinationFolder;

    /**
     * Paid unless a constructor sets another type; `restoreDownload` only resumes Paid downloads.
     */
    public DownloadType downloadType = DownloadType.Paid;
    public boolean autoRestart = true;

    /**
     * Copied from the link callback in `FastDownloadCallback.onSuccess` and reported in the
     * completion analytics.
     */
    public String method;
    public DownloadRecord outputTask;

    public UserInfo getSource()
    {
        return source;
    }

    public DownloadRequest(Context context, DownloadType type, FileListItem file, Uri localFolderUri)
    {
        // Writes the type onto the shared file item as well, where `restoreDownload` later reads
        // it back.
        file.downloadType = type;
        this.downloadId = file.slug;
        // Starts as the file's full url; `FastDownloadCallback` replaces it with the link returned
        // by the service.
        this.url = file.getFullUrl();
        downloadType = type;
        this.file = file;

        uri = localFolderUri;
        destinationFolder = DocumentFiles.fromUriOrFile(context, localFolderUri);
    }

    public DownloadRecord getOutputTask()
    {
        return outputTask;
    }

    public DocumentFile generateDestinationFile(Context context)
    {
        String fileName = file.name;
        // A null or empty name falls back to "unknown-gallator-file.bin".
        if (fileName == null || fileName.length() < 1)
            fileName = "unknown-gallator-file.bin";

        DocumentFile folder = destinationFolder;

        // Leave out the reserved code points
        StringBuilder builder = new StringBuilder();
        int offset = 0;
        while (offset < fileName.length())
        {
            int codePoint = fileName.codePointAt(offset);
            // `binarySearch` gives correct answers only if the reserved array is sorted ascending;
            // a non-negative result means the code point is reserved and is left out.
            if (Arrays.binarySearch(FileSizeFormatter.ReservedChars.reservedChars, codePoint) < 0)
                builder.appendCodePoint(codePoint);
            // Advances by two chars for a surrogate pair, so characters outside the basic plane
            // are kept or dropped whole.
            offset += Character.charCount(codePoint);
        }
        String sanitizedFileName = builder.toString();

        DocumentFile targetFile = DocumentFiles.findChildSafe(folder, sanitizedFileName);
        // A missing or zero-length file of that name is reused or created through the fallback
        // lookup; only a non-empty existing file triggers numbering.
        if (targetFile == null || !targetFile.exists() || targetFile.length() == 0)
        {
            targetFile =
                    DocumentFiles.findChildWithFallback(
                    context,
                    folder,
                    sanitizedFileName);
        }
        else
        {
            // A non-empty file of that name exists, so pick a numbered name
            String base = FileNameUtils.getBaseName(sanitizedFileName);
            String ext = FileNameUtils.getExtension(sanitizedFileName);

            String pattern;
            if (!ext.isEmpty())
            {
                // "a.txt" gives "a(%d).txt"
                StringBuilder sb = new StringBuilder(sanitizedFileName);
                // `lastIndexOf(ext) - 1` is the index of the dot before the extension, so the
                // counter is inserted just ahead of it.
                int insertPos = sanitizedFileName.lastIndexOf(ext) - 1;
                sb.insert(insertPos, "(%d)");
                pattern = sb.toString();
            }
            else
                pattern = base + "(%d)" + ".bin";

            targetFile = DocumentFiles.createUniqueFile(context, folder, pattern);
        }

        // A null result is only logged, and the null is returned for the caller to handle.
        if (targetFile == null)
        {
            try
            {
                String destinationFolderMessage = destinationFolder == null ? "is null" : destinationFolder.getUri().toString();
                String errorMessage = String.format("generateDestinationFile failed (destinationFolder: %s, sanitizedFileName: %s)", destinationFolderMessage, sanitizedFileName);
                Logger.error("GallatorAPP", errorMessage);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return targetFile;
    }

    /**
     * New download request for file instance
     * @param file GALLATOR file instance
     */
    public DownloadRequest(FileListItem file)
    {
        // Leaves `url`, `uri` and `destinationFolder` null and the type at Paid.
        this.downloadId = file.slug;
        this.file = file;
    }

    public boolean isFree()
    {
        return downloadType == DownloadType.Free;
    }

    public void deleteTempFile()
    {
        try
        {
            // A failure to delete is only logged; a missing temp file is left alone.
            if (tempFile != null && tempFile.exists())
                tempFile.delete();
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
    }

    public enum DownloadType
    {
        Free("Free"),
        Paid("Paid");

        public final String label;

        public static DownloadType fromLabel(String label)
        {
            for (DownloadType type : values())
            {
                // Matching is exact and case-sensitive; an unknown or null label returns null.
                if (type.label.equals(label))
                    return type;
            }

            return null;
        }

        DownloadType(String label)
        {
            this.label = label;
        }
    }

    /**
     * Returns false only when both sizes are known (not -1) and the remaining bytes exceed free
     * space, e.g. 500 required, 100 done and 300 free gives false.
     */
    public boolean hasEnoughSpace(Context context, long requiredSize, long initialOffset)
    {
        long freeSpace = StorageUtils.getFreeSpace(context, uri);
        return freeSpace == -1 || requiredSize == -1 || ((requiredSize - initialOffset) <= freeSpace);
    }
}
