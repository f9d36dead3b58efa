package cz.gallator.app.v3.filechooser;

// Implemented by the activity that owns a FileChooserAdapter.
public interface FileChooserContract {
}
