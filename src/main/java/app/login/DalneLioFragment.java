/*
 * Hosts the intro guide: a ViewPager filled by GuidePagerAdapter, with a dots indicator bound to
 * the same pager and a continue button driven by GuideClickListener. It logs intro_started each
 * time its view is built.
 */
package app.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import analytics.Analytics;
import cz.gallator.app.R;
import app.dalnelio.GuidePagerAdapter;

public class DalneLioFragment extends Fragment {

	public static final int START_INDEX = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null parent, the layout_* attributes on the layout's root are not applied; the
		// fragment host attaches the returned view itself.
		View view = inflater.inflate(R.layout.fragment_login_guide, null);
		ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
		GuidePagerAdapter adapter = new GuidePagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(adapter);
		view.findViewById(R.id.continue_btn).setOnClickListener(new GuideClickListener(this, viewPager, adapter));
		((DotsIndicator) view.findViewById(R.id.dots)).setViewPager(viewPager);
		Analytics.getInstance().logEvent(getActivity(), "intro_started");
		return view;
	}
}
