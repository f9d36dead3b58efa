package cz.gallator.app.v3.intents;

/**
 * Represent action from intent
 */

public enum IntentAction {
    // no action
    None,

    // Open settings
    Settings,

    // Open upload
    UploadFiles,

    // Open upload, view only (not dialog)
    UploadView,

    // Open Downloads
    LocalFiles,

    // Open FileDetailFragment
    FileDetail,

    // Open FileDetailFragment
    FileDetailUrl,

    // Open my files
    MyFiles,

    // Open trash
    Trash,
}
