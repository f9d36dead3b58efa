/*
 * Lets the user edit a SearchRequest, read from the "request" extra or newly created, with a query
 * field and spinners. Each spinner listener writes straight into that request. A type change
 * rebuilds the quality, duration and stream type spinners, and any spinner that has no options for
 * the type is hidden. The search button stores the query, resets the offset and returns the
 * request with RESULT_OK. launch starts the screen for request code 28, and
 * PublicFilesListActivity.onActivityResult reads the result.
 */
package cz.gallator.app.files.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cz.gallator.app.R;
import cz.gallator.app.activities.ActivityWithBackButton;
import cz.gallator.app.files.search.v2.SearchEditText;
import cz.gallator.app.utils.views.spinners.GallatorSpinnerView;
import cz.gallator.app.utils.views.spinners.GallatorSpinnerViewWithTitle;

import e.f.a.c.b0.p;

import f.b.a.d0.s.c.FilterOption;
import f.b.a.r.Analytics;
import f.b.a.y.c.d0.SearchRequest;

import java.util.List;

public class AdvancedSearchActivity extends ActivityWithBackButton {

    public SearchEditText searchInput;
    public GallatorSpinnerViewWithTitle typeSpinner, orderSpinner, durationSpinner, qualitySpinner, streamTypeSpinner;
    /**
     * The request being edited; every listener mutates it directly, and the search button returns
     * this object.
     */
    public SearchRequest request;

    /**
     * A null option array hides the spinner, as updateSpinners does for types without that filter.
     * Otherwise the first stored value is preselected, e.g. a quality list ["high"] selects
     * "high", while a null or empty list passes null.
     */
    public final void setupSpinner(GallatorSpinnerView spinner, FilterOption[] items, List<String> selection) {
        String initialSelection = (selection != null && selection.size() > 0) ? selection.get(0) : null;
        if (items != null) {
            spinner.setSpinnerItems(items);
            spinner.setValue(initialSelection);
            spinner.setVisibility(View.VISIBLE);
        } else {
            spinner.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced_search);
        Intent intent = getIntent();
        if (intent != null) {
            request = intent.getParcelableExtra("request");
        }
        // Without an extra the screen starts from a blank request, so the listeners below always
        // have an object to write into.
        if (request == null)
            request = new SearchRequest();
        searchInput = (SearchEditText) findViewById(R.id.search_input);
        searchInput.setText(request.query);
        searchInput.setupSuggestions(this);
        findViewById(R.id.clear_query).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both the field and the request; the search button reads the field again
                // anyway.
                request.query = "";
                searchInput.setText("");
            }
        });

        typeSpinner = (GallatorSpinnerViewWithTitle) findViewById(R.id.spinner_type);
        typeSpinner.setTitle(R.string.file_type);
        typeSpinner.setSpinnerItems(p.b(this));
        typeSpinner.setValue(request.type);
        typeSpinner.setOnItemSelectedListener(new GallatorSpinnerView.OnSpinnerItemSelectedListener() {
            @Override
            public void onItemSelected(GallatorSpinnerView spinner, FilterOption item, int position, long id) {
                request.type = item.value;
                // The available quality, duration and stream type options depend on the type, so
                // they are rebuilt on each type change.
                updateSpinners();
            }

            @Override
            public void onNothingSelected(GallatorSpinnerView spinner) {

            }
        });


        orderSpinner = (GallatorSpinnerViewWithTitle) findViewById(R.id.spinner_order);
        orderSpinner.setTitle(R.string.sort_by);
        orderSpinner.setSpinnerItems(p.a((Context) this));
        orderSpinner.setValue(request.order);
        orderSpinner.setOnItemSelectedListener(new GallatorSpinnerView.OnSpinnerItemSelectedListener() {
            @Override
            public void onItemSelected(GallatorSpinnerView spinner, FilterOption item, int position, long id) {
                request.order = item.value;
            }

            @Override
            public void onNothingSelected(GallatorSpinnerView spinner) {

            }
        });
        // No items are set here; updateSpinners, called at the end of onCreate, supplies them for
        // the current type.
        qualitySpinner = (GallatorSpinnerViewWithTitle) findViewById(R.id.spinner_quality);
        qualitySpinner.setTitle(R.string.quality);
        qualitySpinner.setOnItemSelectedListener(new GallatorSpinnerView.OnSpinnerItemSelectedListener() {
            @Override
            public void onItemSelected(GallatorSpinnerView spinner, FilterOption item, int position, long id) {
                // These filters hold a single value; a selection replaces the whole list, e.g.
                // ["low"] becomes ["high"], and "All" stores "".
                replaceSingleItem(request.getQualityFilters(), item.value);
            }

            @Override
            public void onNothingSelected(GallatorSpinnerView spinner) {

            }
        });
        durationSpinner = (GallatorSpinnerViewWithTitle) findViewById(R.id.spinner_duration);
        durationSpinner.setTitle(R.string.duration);
        durationSpinner.setOnItemSelectedListener(new GallatorSpinnerView.OnSpinnerItemSelectedListener() {
            @Override
            public void onItemSelected(GallatorSpinnerView spinner, FilterOption item, int position, long id) {
                replaceSingleItem(request.getDurationFilters(), item.value);
            }

            @Override
            public void onNothingSelected(GallatorSpinnerView spinner) {

            }
        });

        streamTypeSpinner = (GallatorSpinnerViewWithTitle) findViewById(R.id.spinner_stream_type);
        streamTypeSpinner.setTitle(R.string.video_type);
        streamTypeSpinner.setOnItemSelectedListener(new GallatorSpinnerView.OnSpinnerItemSelectedListener() {
            @Override
            public void onItemSelected(GallatorSpinnerView spinner, FilterOption item, int position, long id) {
                // Same single-value replacement as replaceSingleItem, done inline for the stream
                // type list.
                List<String> streamTypes = request.streamTypes;
                String value = item.value;
                streamTypes.clear();
                streamTypes.add(value);
            }

            @Override
            public void onNothingSelected(GallatorSpinnerView spinner) {

            }
        });

        findViewById(R.id.search).setOnClickListener(v -> {
            // The query is taken from the field at submit time, and offset 0 makes the caller
            // treat this as a new search and clear old results.
            request.query = searchInput.getText().toString();
            request.offset = 0;

            Intent returnIntent = new Intent();
            returnIntent.putExtra("request", request);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        });

        // Must run after all spinners are looked up, since updateSpinners fills the quality,
        // duration and stream type spinners.
        updateSpinners();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_advanced_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.clear_all_filters) {
            // Clears the request's filters, moves type and order back to their first option, then
            // rebuilds the dependent spinners for the reset type.
            request.clearFilters();
            typeSpinner.setSelection(0);
            orderSpinner.setSelection(0);
            updateSpinners();
        }
        // The base class still handles every item, including the one handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance().logScreen(this, "search_filters");
    }

    /**
     * Builds option arrays for the current type; the first option of each has value "", so "All"
     * can be chosen. Image and audio share a four-step quality scale and video has five steps,
     * durations exist for audio and video, and stream types only for video.
     */
    public final void updateSpinners() {
        String type = request.type;
        FilterOption[] qualities = null;
        // Any other type, e.g. "all", leaves the array null, so setupSpinner hides the quality
        // spinner.
        switch (type) {
            case "image":
                qualities = new FilterOption[]{
                        new FilterOption(this, "", R.string.category_all),
                        new FilterOption(this, "low", R.string.low_quality),
                        new FilterOption(this, "middle", R.string.medium_quality),
                        new FilterOption(this, "high", R.string.high_quality)};
                break;
            case "audio":
                qualities = new FilterOption[]{
                        new FilterOption(this, "", R.string.category_all),
                        new FilterOption(this, "low", R.string.low_quality),
                        new FilterOption(this, "middle", R.string.medium_quality),
                        new FilterOption(this, "high", R.string.high_quality)};
                break;
            case "video":
                qualities = new FilterOption[]{
                        new FilterOption(this, "", R.string.category_all),
                        new FilterOption(this, "r4k", R.string.video_r4k_quality),
                        new FilterOption(this, "high", R.string.video_full_hd_quality),
                        new FilterOption(this, "middle", R.string.video_hd_quality),
                        new FilterOption(this, "low", R.string.video_lq_quality)};
                break;
        }
        setupSpinner(qualitySpinner, qualities, request.getQualityFilters());

        FilterOption[] durations = null;
        switch (type) {
            case "audio":
                durations = new FilterOption[]{
                        new FilterOption(this, "", R.string.category_all),
                        new FilterOption(this, "short", R.string.audio_short_length),
                        new FilterOption(this, "middle", R.string.audio_middle_length),
                        new FilterOption(this, "long", R.string.audio_long_length)};
                break;
            case "video":
                durations = new FilterOption[]{
                        new FilterOption(this, "", R.string.category_all),
                        new FilterOption(this, "shortest", R.string.video_shortest_duration),
                        new FilterOption(this, "short", R.string.video_short_duration),
                        new FilterOption(this, "middle", R.string.video_middle_duration),
                        new FilterOption(this, "long", R.string.video_long_duration),
                        new FilterOption(this, "longest", R.string.video_longest_duration)};
                break;
        }
        setupSpinner(durationSpinner, durations, request.getDurationFilters());
        FilterOption[] videoTypes = null;
        if ("video".equals(type)) {
            videoTypes = new FilterOption[]{
                    new FilterOption(this, "", R.string.category_all),
                    new FilterOption(this, "live", R.string.video_stream_live),
                    new FilterOption(this, "stream", R.string.video_streamable),
                    new FilterOption(this, "download", R.string.video_stream_download)};
        }
        setupSpinner(streamTypeSpinner, videoTypes, request.streamTypes);
    }

    /**
     * Keeps the list at exactly one entry, the new value.
     */
    public final void replaceSingleItem(List<String> items, String newItem) {
        items.clear();
        items.add(newItem);
    }

    public static void launch(final Activity fromActivity, final SearchRequest request) {
        if (fromActivity == null)
            return;
        Intent intent = new Intent(fromActivity, AdvancedSearchActivity.class);
        intent.putExtra("request", request);
        // Request code 28 is the one PublicFilesListActivity.onActivityResult checks before
        // reading the "request" extra.
        fromActivity.startActivityForResult(intent, 28);
    }
}
