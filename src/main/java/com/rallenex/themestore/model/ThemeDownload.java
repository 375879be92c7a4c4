/*
 * Record of one theme download: package, id, title and the time the download was initiated. The
 * class has no setters, so its fields are filled only by Builder.build. Builder setters return the
 * builder for chaining. A field never set keeps its default of null or 0.
 */
package com.rallenex.themestore.model;

public class ThemeDownload {

    private String mPackage;
    private int mId;
    private String mTitle;
    private long mDownloadInitiatedTime;

    public long getDownloadInitiatedTime() {
        return mDownloadInitiatedTime;
    }

    public int getId() {
        return mId;
    }

    public String getPackage() {
        return mPackage;
    }

    public String getTitle() {
        return mTitle;
    }


    /**
     * Collects values and copies them into a new ThemeDownload on each build call. Later setter
     * calls do not affect objects already built, so one builder can produce several independent
     * instances.
     */
    public static class Builder {

        private String mPackage;
        private int mId;
        private String mTitle;
        long mDownloadInitiatedTime;

        public ThemeDownload build() {
            ThemeDownload themeDownload = new ThemeDownload();
            themeDownload.mPackage = mPackage;
            themeDownload.mId = mId;
            themeDownload.mTitle = mTitle;
            themeDownload.mDownloadInitiatedTime = mDownloadInitiatedTime;
            return themeDownload;
        }

        public Builder setDownloadInitiatedTime(long mDownloadInitiatedTime) {
            this.mDownloadInitiatedTime = mDownloadInitiatedTime;
            return this;
        }

        public Builder setId(int mId) {
            this.mId = mId;
            return this;
        }

        public Builder setPackage(String mPackage) {
            this.mPackage = mPackage;
            return this;
        }

        public Builder setTitle(String mTitle) {
            this.mTitle = mTitle;
            return this;
        }
    }
}
