package app.analytics;

import com.flurry.sdk.p_2;

import java.util.Collections;

/**
 * This is a frame listener implementation
 * that simply posts the event
 * to the connector and does the minimum
 * required actions.
 */
public final class ValueChangeHandler implements FrameListener {

    public String lastValue;

    @Override
    public void handle(Object frame) {
        StateChange event = (StateChange) frame;
        String currentValue = event.value;
        boolean shouldWatch = event.shouldWatch;

        if ((currentValue != null) && !currentValue.equals(this.lastValue) && shouldWatch) {
            int level = p_2.a;
            Collections.emptyMap();

            this.lastValue = currentValue;
            ChangeEvent e = new ChangeEvent(currentValue, shouldWatch);

            MessageWrapper m = new MessageWrapper(e, 16);
            Dispatcher.getInstance().dispatch(m);
        }
    }

}
