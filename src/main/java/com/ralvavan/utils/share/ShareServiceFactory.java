package com.ralvavan.utils.share;

/**
 * The sharing services a share can be sent through.
 */
public class ShareServiceFactory {

    /**
     * A sharing service and the package of its app.
     */
    public enum ShareServiceEnum {
        FACEBOOK("com.facebook.katana"),
        TWITTER("com.twitter.android"),
        GMAIL("com.google.android.gm");

        private final String packageName;

        ShareServiceEnum(String packageName) {
            this.packageName = packageName;
        }

        public String getPackageName() {
            return packageName;
        }
    }
}
