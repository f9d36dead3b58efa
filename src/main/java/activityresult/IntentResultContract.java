package activityresult;

import android.content.Context;
import android.content.Intent;

/**
 * Uses the input intent as it is and wraps the raw result code and data intent.
 */
public final class IntentResultContract extends ActivityResultContract<Intent, androidx.activity.result.ActivityResult> {

    @Override
    public Intent createIntent(Context context, Intent input) {
        return input;
    }

    @Override
    public androidx.activity.result.ActivityResult parseResult(int resultCode, Intent intent) {
        return new androidx.activity.result.ActivityResult(resultCode, intent);
    }
}
