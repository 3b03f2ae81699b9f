// Stand-in for Play Integrity's com.google.android.play.core.integrity.StandardIntegrityManager and its
// request, provider and token types.
package com.google.android.play.core.integrity;

import com.google.android.gms.tasks.Task;

public interface StandardIntegrityManager {
    Task<StandardIntegrityTokenProvider> prepareIntegrityToken(PrepareIntegrityTokenRequest request);

    interface StandardIntegrityTokenProvider {
        Task<StandardIntegrityToken> request(StandardIntegrityTokenRequest request);
    }

    abstract class StandardIntegrityToken {
        public abstract String token();
    }

    final class PrepareIntegrityTokenRequest {
        final long cloudProjectNumber;

        private PrepareIntegrityTokenRequest(long n) { this.cloudProjectNumber = n; }

        public static Builder builder() { return new Builder(); }

        public static final class Builder {
            private long cloudProjectNumber;

            public Builder setCloudProjectNumber(long n) { this.cloudProjectNumber = n; return this; }

            public PrepareIntegrityTokenRequest build() { return new PrepareIntegrityTokenRequest(cloudProjectNumber); }
        }
    }

    final class StandardIntegrityTokenRequest {
        final String requestHash;

        private StandardIntegrityTokenRequest(String h) { this.requestHash = h; }

        public static Builder builder() { return new Builder(); }

        public static final class Builder {
            private String requestHash;

            public Builder setRequestHash(String h) { this.requestHash = h; return this; }

            public StandardIntegrityTokenRequest build() { return new StandardIntegrityTokenRequest(requestHash); }
        }
    }
}
