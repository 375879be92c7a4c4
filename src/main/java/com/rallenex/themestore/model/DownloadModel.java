/*
 * Mutable, Parcelable record of one download: package name, download path, URL, md5, campId,
 * appsList and an int jobId. Instances can cross Android component boundaries inside a Parcel.
 * Parcel data is positional, so writeToParcel and the Parcel constructor must keep the same field
 * order: the six strings, then jobId. Adding a field means adding it at the same position in both
 * places.
 */
package com.rallenex.themestore.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Model Class to get and set all the download attributes
 *
 */
public class DownloadModel implements Parcelable {
    /**
     * Android uses CREATOR to rebuild instances from a Parcel; it delegates to the protected
     * Parcel constructor.
     */
    public static final Creator<DownloadModel> CREATOR = new Creator<DownloadModel>() {
        @Override
        public DownloadModel createFromParcel(Parcel parcel) {
            return new DownloadModel(parcel);
        }

        @Override
        public DownloadModel[] newArray(int i) {
            return new DownloadModel[i];
        }
    };
    private String packageName;
    private String downloadPath;
    private String url;
    private String md5;
    private String campId;
    private String appsList;
    private int jobId;

    /**
     * Leaves every string null and jobId 0 for the setters to fill.
     */
    public DownloadModel() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; any mismatch would put values in the wrong
     * fields.
     */
    protected DownloadModel(Parcel parcel) {
        packageName = parcel.readString();
        downloadPath = parcel.readString();
        url = parcel.readString();
        md5 = parcel.readString();
        campId = parcel.readString();
        appsList = parcel.readString();
        jobId = parcel.readInt();
    }

    /**
     * Zero means the parcel holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(downloadPath);
        dest.writeString(url);
        dest.writeString(md5);
        dest.writeString(campId);
        dest.writeString(appsList);
        dest.writeInt(jobId);
    }

    public String getAppsList() {
        return appsList;
    }

    public void setAppsList(String appsList) {
        this.appsList = appsList;
    }

    public String getCampId() {
        return campId;
    }

    public void setCampId(String campId) {
        this.campId = campId;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public int getJobId() {
        return jobId;
    }

    public void setJobId(int jobId) {
        this.jobId = jobId;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
