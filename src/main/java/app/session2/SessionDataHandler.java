/*
 * Contract for a handler that can report whether it is enabled and receives session details.
 * SessionDetails is an immutable value that wraps a non-null session id and compares by that id.
 */
package app.session2;

import util.Preconditions;

public interface SessionDataHandler {

    boolean isEnabled();

    void setSessionDetails(SessionDetails details);

    enum SessionType {
        CRASHLYTICS,
        PERFORMANCE,
        MATT_SAYS_HI;
    }

    final class SessionDetails {


        public final String sessionId;

        public SessionDetails(String sessionId) {
            // Null ids are rejected here, which lets hashCode call sessionId.hashCode without a
            // null check.
            Preconditions.checkNotNull(sessionId, "sessionId");
            this.sessionId = sessionId;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof SessionDetails)) return false;

            SessionDetails other = (SessionDetails) obj;

            if (!Preconditions.areEqual(this.sessionId, other.sessionId))
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            return this.sessionId.hashCode();
        }

        @Override
        public String toString() {
            return "SessionDetails(" +
                    "sessionId=" + this.sessionId +
                    ')';
        }

    }

}
