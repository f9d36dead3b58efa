package filters;

import cz.gallator.app.v3.view.ContentTypeFilterView;
import cz.gallator.app.v3.view.SpinnerView;

import java.util.List;

/**
 * The sort and content type choices of the file list filters, built once and shared.
 */
public class FilterOptions {
    public static List<SpinnerView.SelectableItem> sortOptions;
    public static List<ContentTypeFilterView.Item> contentTypeOptions;
}
