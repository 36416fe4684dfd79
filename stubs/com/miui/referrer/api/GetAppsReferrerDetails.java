// Stand-in for the GetApps install-referrer details (see GetAppsReferrerClient): the values a store would report.
package com.miui.referrer.api;

public class GetAppsReferrerDetails {
    private final String referrer;
    private final String version;
    private final long clickSeconds;
    private final long installSeconds;

    public GetAppsReferrerDetails(String referrer, String version, long clickSeconds, long installSeconds) {
        this.referrer = referrer;
        this.version = version;
        this.clickSeconds = clickSeconds;
        this.installSeconds = installSeconds;
    }

    public String getInstallReferrer() { return referrer; }
    public String getInstallVersion() { return version; }
    public long getReferrerClickTimestampSeconds() { return clickSeconds; }
    public long getInstallBeginTimestampSeconds() { return installSeconds; }
    /**
     * These repeat the device timestamps; the real store reports server time separately.
     */
    public long getReferrerClickTimestampServerSeconds() { return clickSeconds; }
    public long getInstallBeginTimestampServerSeconds() { return installSeconds; }
}
