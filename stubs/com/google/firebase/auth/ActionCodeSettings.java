// Stand-in for Firebase Auth's com.google.firebase.auth.ActionCodeSettings: where an emailed sign-in link leads.
package com.google.firebase.auth;

public class ActionCodeSettings {
    private final String url;
    private final boolean handleCodeInApp;
    private final String androidPackageName;
    private final boolean androidInstallApp;
    private final String androidMinimumVersion;
    private final String iOSBundle;

    private ActionCodeSettings(Builder b) {
        this.url = b.url;
        this.handleCodeInApp = b.handleCodeInApp;
        this.androidPackageName = b.androidPackageName;
        this.androidInstallApp = b.androidInstallApp;
        this.androidMinimumVersion = b.androidMinimumVersion;
        this.iOSBundle = b.iOSBundle;
    }

    public static Builder newBuilder() { return new Builder(); }

    public String getUrl() { return url; }

    public boolean canHandleCodeInApp() { return handleCodeInApp; }

    public String getAndroidPackageName() { return androidPackageName; }

    public boolean getAndroidInstallApp() { return androidInstallApp; }

    public String getAndroidMinimumVersion() { return androidMinimumVersion; }

    public String getIOSBundle() { return iOSBundle; }

    /**
     * Unlike Firebase Auth's builder, this stub's builder has no setDynamicLinkDomain, so no link
     * domain is kept.
     */
    public static class Builder {
        private String url;
        private boolean handleCodeInApp;
        private String androidPackageName;
        private boolean androidInstallApp;
        private String androidMinimumVersion;
        private String iOSBundle;

        public Builder setUrl(String url) { this.url = url; return this; }

        public Builder setHandleCodeInApp(boolean status) { this.handleCodeInApp = status; return this; }

        public Builder setAndroidPackageName(String packageName, boolean installIfNotAvailable, String minimumVersion) {
            this.androidPackageName = packageName;
            this.androidInstallApp = installIfNotAvailable;
            this.androidMinimumVersion = minimumVersion;
            return this;
        }

        public Builder setIOSBundleId(String bundleId) { this.iOSBundle = bundleId; return this; }

        public ActionCodeSettings build() {
            if (url == null) throw new IllegalArgumentException("Cannot build ActionCodeSettings with null URL. Call #setUrl(String) before calling build()");
            return new ActionCodeSettings(this);
        }
    }
}
