/*
 * Declares the session settings a source supplies, plus awaitReady, which takes a d_2
 * continuation.
 */
package app.sessions.config;

import ce.d_2;
import zd.h_2;

/**
 * Source of session configuration values.
 */
public interface SessionConfigSource {
    Boolean getSessionEnabled();
    Double getSamplingRate();
    se.a_2 getRestartTimeout();
    Object awaitReady(d_2<? super h_2> continuation);
}
