/*
 * Picks a name for a new auto upload folder from a folder listing and asks for that folder to be
 * created. The name starts from the configured auto upload folder's name, or from a better base
 * found in the listing, and its trailing number is raised by one. CreateFolderCallback handles the
 * creation result, while a listing error reports FALSE straight to the consumer held by
 * QuotaCheckCallback.
 */
package app.autoupload;

import app.api.model.ApiException;
import app.api.model.FolderInfo;
import app.api.model.FolderResponse;

import api.request.CreateFolderRequest;

import app.session.AppConfig;

import androidx.core.util.Consumer;

import cz.gallator.app.v3.upload.service.autoupload.AutoUploadProvider;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.stream.Collectors;

import callbacks.ResultCallback;

import app.log.Logger;

import settings.ValueExtractor;

public class FolderNameCallback implements ResultCallback {
    public final QuotaCheckCallback parent;

    public FolderNameCallback(QuotaCheckCallback quotaCheckCallback) {
        this.parent = quotaCheckCallback;
    }

    @Override
    public void onSuccess(Object result, int tag) {
        FolderResponse response = (FolderResponse) result;
        FolderInfo folderInfo = AppConfig.getAutoUploadFolder(this.parent.autoUploadTask.context);
        // The configured folder is read twice: folderInfo makes the create call, and configFolder
        // supplies the name and slug compared below.
        CreateFolderRequest request = new CreateFolderRequest();
        FolderInfo configFolder = AppConfig.getAutoUploadFolder(this.parent.autoUploadTask.context);
        FolderInfo currentFolder = response.folder;
        // If the listed folder is already a child of the configured folder, its own name is the
        // base; otherwise the subfolder names are searched.
        boolean sameParent = currentFolder.parentFolderSlug.equals(configFolder.slug);
        String desiredFolderName = configFolder.name;
        if (sameParent) {
            desiredFolderName = currentFolder.name;
        } else {
            // Take the last existing folder name that starts with the configured name
            List<FolderInfo> existingFolders = response.subfolders;
            if (existingFolders == null) {
                existingFolders = new ArrayList<>();
            }
            // Names are sorted by their trailing number and the last is taken, so "Photos-10" sorts
            // after "Photos-9" and "Photos-10" is chosen; a null subfolder list counts as empty,
            // and no match keeps the configured name.
            List<String> matchingFolders = (List) existingFolders.stream().map(ValueExtractor.dataGetter)
                    .filter(new FolderPrefixPredicate(configFolder)).sorted(
                            Comparator.comparingInt(FolderNameCallback::folderSuffix))
                    .collect(Collectors.toList());
            if (!matchingFolders.isEmpty()) {
                desiredFolderName = (String) matchingFolders.get(matchingFolders.size() - 1);
            }
        }
        int suffix = 0;
        Matcher matcher = AutoUploadProvider.FILE_ID_PATTERN.matcher(desiredFolderName);
        String prefix = desiredFolderName;
        // Only a full match of FILE_ID_PATTERN splits the name, with group 1 as the prefix and
        // group 2 as the number; if group 2 fails to parse, the number stays 0 and the prefix is
        // still group 1.
        if (matcher.matches()) {
            prefix = matcher.group(1);
            try {
                suffix = Integer.parseInt(matcher.group(2));
            } catch (NumberFormatException ignored) {
            }
        }
        // Example: groups "Photos" and "3" give "Photos-4", and a name that does not match, such
        // as "Photos", gives "Photos-1".
        request.primary = prefix + "-" + (suffix + 1);
        request.secondary = "private";
        folderInfo.createFolder(this.parent.autoUploadTask.context, request, new CreateFolderCallback(this));
    }

    private static int folderSuffix(Object name) {
        Matcher m = AutoUploadProvider.FILE_ID_PATTERN.matcher(String.valueOf(name));
        if (m.matches()) {
            try {
                return Integer.parseInt(m.group(2));
            } catch (NumberFormatException ignored) {
            }
        }
        return 0;
    }

    @Override
    public void onFailure(Object param, ApiException error) {
        FolderResponse response = (FolderResponse) param;
        Logger.error("AutoUploadProvider", "Failed to list existing folders.");
        Consumer callback = this.parent.callback;
        callback.accept(Boolean.FALSE);
    }
}
