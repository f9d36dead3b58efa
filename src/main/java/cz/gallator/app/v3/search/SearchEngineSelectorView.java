package cz.gallator.app.v3.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import cz.gallator.app.R;
import listeners.SearchEngineClickListener;

/**
 * Displays a static list of search engine buttons that can be clicked on. The view hides itself when it holds at most
 * one button.
 */
public class SearchEngineSelectorView extends LinearLayout
{

  public SearchEngineSelectorView(Context context, AttributeSet attrs)
  {
    super(context, attrs);

    // Inflating with this as root attaches the layout to this view, so the result is this view
    // itself and the container is found inside it.
    View parent = inflate(context, R.layout.v3_search_engine_selector_view, this);
    buttonContainer = (ViewGroup) parent.findViewById(R.id.button_container);

    // The order of these calls is the left-to-right or top-to-bottom order of the buttons.
    addEngineButton(SearchEngine.GOZO);
    addEngineButton(SearchEngine.GOOGLE);
    addEngineButton(SearchEngine.SEZNAM);
    addEngineButton(SearchEngine.BING);
    addEngineButton(SearchEngine.DUCKDUCKGO);

    // With all five engines added above, the count is always five here, so this only hides the
    // view if addEngineButton adds nothing; buttons added later do not re-show it.
    if (buttonContainer.getChildCount() <= 1)
    {
      setVisibility(GONE);
    }
  }

  public ViewGroup buttonContainer;
  public OnSearchEngineSelectedListener listener;

  /**
   * Adds a button for the given search engine.
   *
   * @param engine Engine to add to the selector
   */
  public final void addEngineButton(final SearchEngine engine)
  {
    // Inflated with no parent, so layout params from the button layout are not applied; addView
    // then gives it the container's default params.
    AppCompatImageView b = (AppCompatImageView) LayoutInflater.from(getContext()).inflate(R.layout.v3_search_engine_selector_button_view, null, false);
    b.setImageResource(engine.iconResource);
    b.setOnClickListener(new SearchEngineClickListener(this, engine));

    buttonContainer.addView(b);
  }

  /**
   * Sets the listener that is notified when a search engine is selected.
   *
   * @param listener to set
   */
  public void setOnSearchEngineSelected(OnSearchEngineSelectedListener listener)
  {
    this.listener = listener;
  }

  public interface OnSearchEngineSelectedListener
  {

  }
}
