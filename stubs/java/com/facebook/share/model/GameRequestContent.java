// Stand-in for the Facebook SDK's game request content.
package com.facebook.share.model;

import java.util.List;

public class GameRequestContent {
    public static class Builder {
        /**
         * Setters drop values here; the SDK keeps them.
         */
        public Builder setTitle(String title) {
            return this;
        }

        public Builder setMessage(String message) {
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent();
        }
    }
}
