/*
 * Reads session settings from the app's manifest meta-data. The meta-data is loaded once in the
 * constructor, and the three getters then read from it. Each getter returns null when its key is
 * absent, so callers can tell an unset value from a stored false or zero.
 */
package app.sessions.config;

import android.content.Context;
import android.os.Bundle;
import ce.d_2;
import zd.h_2;

/**
 * Configuration options from AndroidManifest.xml.
 */
public final class ManifestSessionConfigs implements SessionConfigSource {
    public final Bundle metadata;

    /**
     * Returns h_2.a straight away, because the metadata was already read when the object was
     * built.
     */
    @Override
    public Object awaitReady(d_2<? super h_2> continuation) {
        return h_2.a;
    }

    @Override
    public Boolean getSessionEnabled() {
        Boolean b;
        // The containsKey check is needed because Bundle.getBoolean would yield false for a
        // missing key.
        if (this.metadata.containsKey("firebase_sessions_enabled")) {
            b = Boolean.valueOf(this.metadata.getBoolean("firebase_sessions_enabled"));
        } else {
            b = null;
        }
        return b;
    }

    @Override
    public Double getSamplingRate() {
        Double d;
        if (this.metadata.containsKey("firebase_sessions_sampling_rate")) {
            d = Double.valueOf(this.metadata.getDouble("firebase_sessions_sampling_rate"));
        } else {
            d = null;
        }
        return d;
    }

    @Override
    public se.a_2 getRestartTimeout() {
        se.a_2 duration;
        if (this.metadata.containsKey("firebase_sessions_sessions_restart_timeout")) {
            // The stored whole number is passed to l8.a_2.y together with se.c_2.SECONDS, and the
            // result is wrapped in se.a_2.
            long j = l8.a_2.y(this.metadata.getInt("firebase_sessions_sessions_restart_timeout"), se.c_2.SECONDS);
            duration = new se.a_2(j);
        } else {
            duration = null;
        }
        return duration;
    }

    public ManifestSessionConfigs(Context context) {
        try {
            // Flag 128 is PackageManager.GET_META_DATA, which makes metaData get filled in. An app
            // without meta-data still leaves it null, so Bundle.EMPTY is used instead.
            Bundle it = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128).metaData;
            if (it == null) {
                it = Bundle.EMPTY;
            }
            this.metadata = it;
        } catch (Throwable thrown) {
            // A failed lookup, such as NameNotFoundException, is rethrown unchanged through
            // sneakyThrow rather than wrapped.
            throw sneakyThrow(thrown);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
