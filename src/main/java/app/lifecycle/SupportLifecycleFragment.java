/*
 * Performs the same callback fan-out as FrameworkLifecycleFragment for an AndroidX Fragment, with
 * a string-keyed callback map, the same state codes and per-key saved-state bundles. The overrides
 * f0, m0, o0 and p0 each set Q, store state 5, 3, 2 or 4 and then walk the callbacks. c0 and n0
 * carry the restore and save paths.
 */
package app.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.internal.LifecycleCallback;


import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

public final class SupportLifecycleFragment extends Fragment implements LifecycleFragment {
    public static final WeakHashMap activityFragments = new WeakHashMap();
    public Bundle savedState;
    public final Map callbacks;
    // 0 initial, 1 created, 2 started, 3 resumed, 4 stopped, 5 destroyed
    public int state;

    public SupportLifecycleFragment() {
        Map synchronizedMap = Collections.synchronizedMap(new ArrayMap<>());
        this.callbacks = synchronizedMap;
        state = 0;
    }

    @Override
    public final void f0() {
        Q = true;
        state = 5;
        for (LifecycleCallback lifecycleCallback : (Collection<LifecycleCallback>) callbacks.values()) {
            Objects.requireNonNull(lifecycleCallback);
        }
    }

    @Override
    public final void m0() {
        // Sets Q itself rather than calling a super method, then records state 3 before calling d
        // on each callback.
        Q = true;
        state = 3;
        for (LifecycleCallback lifecycleCallback : (Collection<LifecycleCallback>) callbacks.values()) {
            lifecycleCallback.d();
        }
    }

    @Override
    public final void o0() {
        Q = true;
        state = 2;
        for (LifecycleCallback lifecycleCallback : (Collection<LifecycleCallback>) callbacks.values()) {
            lifecycleCallback.f();
        }
    }

    @Override
    public final void p0() {
        Q = true;
        state = 4;
        for (LifecycleCallback lifecycleCallback : (Collection<LifecycleCallback>) callbacks.values()) {
            lifecycleCallback.g();
        }
    }

    @Override
    public final Activity getHostActivity() {
        return I();
    }

    @Override
    public final void dump(String str, FileDescriptor fileDescriptor, PrintWriter printWriter, String[] strArr) {
        super.dump(str, fileDescriptor, printWriter, strArr);
        for (LifecycleCallback lifecycleCallback : (Collection<LifecycleCallback>) callbacks.values()) {
            Objects.requireNonNull(lifecycleCallback);
        }
    }

    @Override
    public final void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        for (LifecycleCallback lifecycleCallback : (Collection<LifecycleCallback>) callbacks.values()) {
            lifecycleCallback.onActivityResult(i, i2, intent);
        }
    }

    @Override
    public final void c0(Bundle bundle) {
        // Super runs first; the stage and raw bundle are recorded before any callback is notified.
        super.c0(bundle);
        state = 1;
        this.savedState = bundle;
        // Key "k" with saved {"k": B} gives its callback B; with no bundle or no "k" entry it gets
        // null.
        for (Map.Entry entry : (Set<Map.Entry>) callbacks.entrySet()) {
            ((LifecycleCallback) entry.getValue()).c(bundle != null ? bundle.getBundle((String) entry.getKey()) : null);
        }
    }

    @Override
    public final void n0(Bundle bundle) {
        // Unlike onSaveInstanceState in the platform variant, no super method is called; a null
        // bundle skips saving altogether.
        if (bundle != null) {
            for (Map.Entry entry : (Set<Map.Entry>) callbacks.entrySet()) {
                // Each callback fills its own new Bundle, stored under its key so c0 can hand it
                // back on recreation.
                Bundle bundle2 = new Bundle();
                ((LifecycleCallback) entry.getValue()).e(bundle2);
                bundle.putBundle((String) entry.getKey(), bundle2);
            }
        }
    }
}
