/*
 * DataSetObserver tied to one DotsIndicator; each time the observed adapter reports a data change,
 * it runs the base handler and then calls indicator.c().
 */
package app.indicator;

import android.database.DataSetObserver;

import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

public class DotsAdapterObserver extends DataSetObserver {
    public final DotsIndicator indicator;

    public DotsAdapterObserver(DotsIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        int y = DotsIndicator.y;
        indicator.c();
    }
}
