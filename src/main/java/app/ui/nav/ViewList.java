/*
 * Holds a public total counter and a mutable list of MeasuredView items.
 */
package app.ui.nav;

import java.util.ArrayList;
import java.util.List;

public class ViewList {
    public int total = 0;
    public List<MeasuredView> items = new ArrayList<>();


}
