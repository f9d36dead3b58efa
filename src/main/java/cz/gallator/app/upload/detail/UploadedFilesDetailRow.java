/*
 * Binds one upload-batch file to a list row and records the user's changes on it. bindItem passes
 * the adapter's object to bindFile, which fills name, icon, description and password controls from
 * the item and its edits. onFinishInflate looks up the views and installs listeners. The
 * description and password watchers and the checkbox write straight into the bound item's edits
 * and mark it edited, which the save button in the detail screen reads. The share button sends the
 * item's link through a chooser.
 */
package cz.gallator.app.upload.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cz.gallator.app.R;
import cz.gallator.app.utils.views.skeleton.GallatorImageViewSkeleton;

import core.shared.app.upload.detail.UploadDetailItem;
import core.shared.app.util.rows.RowView;

public class UploadedFilesDetailRow extends RowView {
    public GallatorImageViewSkeleton icon;
    public ImageButton shareButton;
    public TextView name;
    public EditText description;
    public CheckBox passwordProtected;
    public EditText password;

    /**
     * The item currently shown; listeners write to whichever item was bound last, so reused rows
     * switch targets on each bind.
     */
    public UploadDetailItem file;

    public UploadedFilesDetailRow(Context context) {
        super(context);
    }

    public UploadedFilesDetailRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UploadedFilesDetailRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bindItem(Activity act, Object data) {
        // The cast fails if the adapter supplies anything other than an UploadDetailItem.
        bindFile((UploadDetailItem) data);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        icon = (GallatorImageViewSkeleton) findViewById(R.id.icon);

        shareButton = (ImageButton)findViewById(R.id.share);
        // Shares the bound item's link as plain text with the share title as subject; the chooser
        // is opened with an empty title.
        shareButton.setOnClickListener(v -> {
            Context c = getContext();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                    getContext().getString(R.string.share_title));
            shareIntent.putExtra(Intent.EXTRA_TEXT, file.getLink());
            c.startActivity(Intent.createChooser(shareIntent, ""));
        });
        name = findViewById(R.id.name);
        description = findViewById(R.id.description);
        description.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change to the text, including one made by setText, sets the edited flag and
                // copies the whole text into the edits.
                file.edited = true;
                file.edits.setDescription(s.toString());
            }
        });
        passwordProtected = findViewById(R.id.password_protected);
        passwordProtected.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // password is looked up only after this listener is installed, so the check guards
            // checkbox changes that come earlier.
            if(password != null) {
                if(!isChecked) {
                    // Unchecking clears both the visible field and the stored password; checking
                    // only reveals the field.
                    password.setText("");
                    setPassword("");
                }
                password.setVisibility(isChecked ? VISIBLE : GONE);
            }
        });
        password = findViewById(R.id.password);
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Every change replaces the stored password with the full current text.
                setPassword(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    public void bindFile(UploadDetailItem data) {
        this.file = data;
        boolean wasEdited = data.edited;
        name.setText(data.name);
        icon.setImageFromUrl(data.iconUrl);
        String descText = data.edits.getDescription();
        // The literal text "null" is replaced with an empty string before it is put into the
        // field.
        if(descText != null && descText.equals("null"))
            descText = "";
        description.setText(descText);
        String passwordText = data.edits.getPassword();
        // The box is ticked and the field shown for any non-empty password; null or "" stays
        // hidden and unchecked.
        boolean show = passwordText != null && passwordText.length() > 0;
        passwordProtected.setChecked(show);
        password.setVisibility(show ? VISIBLE : GONE);
        password.setText(passwordText);
        data.edited = wasEdited;
    }

    /**
     * Used by both the checkbox and the password watcher, so each path marks the item edited.
     */
    public final void setPassword(String text) {
        file.edited = true;
        file.edits.setPassword(text);
    }
}
