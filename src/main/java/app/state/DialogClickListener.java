/*
 * Dialog button handler whose action depends on kind. Kind 0 opens the credit list screen with a
 * fixed web address, and any other value opens the homepage with the Settings action. The button
 * index given to onClick is ignored.
 */
package app.state;

import android.content.Context;
import android.content.DialogInterface;

import cz.gallator.app.credits.CreditListActivity;
import cz.gallator.app.v3.homepage.HomepageActivityV3;
import cz.gallator.app.v3.intents.IntentAction;

public final class DialogClickListener
        implements DialogInterface.OnClickListener {
    public final int kind;
    public final Context context;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                CreditListActivity.start(context, "https://shop.example/koupit-disk");
                break;
            default:
                HomepageActivityV3.start(context, IntentAction.Settings, null);
                break;
        }
    }

    public DialogClickListener(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }
}
