/*
 * Base for the login guide pages: each subclass only names a layout resource, and onCreateView
 * inflates it, without a parent view, as the page.
 */
package app.dalnelio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class BaseDalneLioFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), null);
    }

    public abstract int getLayoutResId();
}
