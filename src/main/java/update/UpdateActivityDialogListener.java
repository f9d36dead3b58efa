/*
 * When a dialog button is clicked, runs one of three update-screen actions chosen by the action
 * number given at construction. The clicked button index is not used.
 */
package update;

import android.content.DialogInterface;

import app.ui.FileSizeFormatter;

import cz.gallator.app.updater.UpdateActivity;

import java.util.Objects;

/**
 * Click listener for the dialogs of the update screen.
 */
public final class UpdateActivityDialogListener implements DialogInterface.OnClickListener
{
	public final UpdateActivity activity;
	public final int action;

	public UpdateActivityDialogListener(final UpdateActivity updateActivity, int i) {
		this.action = i;
		this.activity = updateActivity;
	}

	public final void onClick(DialogInterface dialogInterface, int which)
	{

		switch (action)
		{
			// Action 0 and any unlisted number both call showFailure(false) on the activity.
			case 0:
			{
				UpdateActivity updateActivity = this.activity;
				int defaultCode = UpdateActivity.DEFAULT_CODE;
				updateActivity.showFailure(false);
				break;
			}
			case 1:
			{
				UpdateActivity updateActivity = this.activity;
				int defaultCode = UpdateActivity.DEFAULT_CODE;
				// Action 1 hands control to the activity to start the download.
				updateActivity.startDownload();
				break;
			}
			case 2:
			{
				UpdateActivity updateActivity = this.activity;
				int defaultCode = UpdateActivity.DEFAULT_CODE;
				Objects.requireNonNull(updateActivity);
				// Action 2 opens a fixed web page and then finishes the update screen.
				FileSizeFormatter.openUrl(updateActivity, "https://filehost.example/androidapp");
				updateActivity.finish();
				break;
			}
			default:
			{
				UpdateActivity updateActivity = this.activity;
				int defaultCode = UpdateActivity.DEFAULT_CODE;
				updateActivity.showFailure(false);
				break;
			}
		}
	}
}
