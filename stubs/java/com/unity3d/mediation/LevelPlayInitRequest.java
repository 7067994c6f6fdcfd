// Stand-in for LevelPlay's init request.
package com.unity3d.mediation;

import java.util.List;

public class LevelPlayInitRequest {
    final String appKey;
    final String userId;

    private LevelPlayInitRequest(String appKey, String userId) {
        this.appKey = appKey;
        this.userId = userId;
    }

    public static class Builder {
        private final String appKey;
        private String userId;

        public Builder(String appKey) {
            this.appKey = appKey;
        }

        public Builder withLegacyAdFormats(List<LevelPlay.AdFormat> adFormats) {
            // The formats are ignored.
            return this;
        }

        public Builder withUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public LevelPlayInitRequest build() {
            return new LevelPlayInitRequest(appKey, userId);
        }
    }
}
