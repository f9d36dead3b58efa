/*
 * Blocking screen shown when an update is required: the update button is handled by
 * ActionClickListener, and back leaves to the home screen instead of returning to the app.
 */
package cz.gallator.app.updater;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import cz.gallator.app.R;

import app.banner.ActionClickListener;

import app.ui.FileSizeFormatter;

public class UpdateRequiredActivity extends AppCompatActivity {
    public static final int DEFAULT_CODE = 0;

    @Override
    public void onBackPressed() {
        FileSizeFormatter.exitToHome(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_update_required);

        View updateBtn = findViewById(R.id.update_btn);
        updateBtn.setOnClickListener(new ActionClickListener(this));
    }
}
