package com.google.android.gms.cast.framework.media;

/**
 * Stand-in for the Cast SDK (a device link, not served by any registry): only what the app calls.
 */
public class CastMediaOptions {
    private NotificationOptions notificationOptions;
    private String mediaIntentReceiverClassName;
    private String expandedControllerActivityClassName;

    public String getExpandedControllerActivityClassName() {
        return expandedControllerActivityClassName;
    }

    public static class Builder {
        private final CastMediaOptions options = new CastMediaOptions();

        public Builder setNotificationOptions(NotificationOptions notificationOptions) {
            options.notificationOptions = notificationOptions;
            return this;
        }

        public Builder setMediaIntentReceiverClassName(String className) {
            options.mediaIntentReceiverClassName = className;
            return this;
        }

        public Builder setExpandedControllerActivityClassName(String className) {
            options.expandedControllerActivityClassName = className;
            return this;
        }

        /**
         * Returns the builder's own object, so later setters alter it; the Cast SDK builds a new
         * one.
         */
        public CastMediaOptions build() {
            return options;
        }
    }
}
