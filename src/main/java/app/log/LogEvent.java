/*
 * Holds one log call as an Action and forwards its tag and message to a LogListener, choosing the
 * callback by type.
 */
package app.log;

import app.util.Action;

public final class LogEvent implements Action {
    public final int type;
    public final String msg;
    public final String tag;

    public LogEvent(String tag, String msg, int type) {
        this.type = type;
        this.tag = tag;
        this.msg = msg;
    }

    @Override
    public final void accept(Object obj) {
        // Type 0 goes to onError, 1 to onInfo and any other value to onDebug, so Logger.warn (type
        // 1) reaches listeners as onInfo. The cast throws if obj is not a LogListener.
        switch (this.type) {
            case 0:
                ((LogListener) obj).onError(this.tag, this.msg);
                return;
            case 1:
                ((LogListener) obj).onInfo(this.tag, this.msg);
                return;
            default:
                ((LogListener) obj).onDebug(this.tag, this.msg);
                return;
        }
    }
}
