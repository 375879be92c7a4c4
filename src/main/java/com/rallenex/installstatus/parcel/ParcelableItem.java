package com.rallenex.installstatus.parcel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One item of a ParcelableArrayHolder crossing the CoreUpdater binder: a single string value.
 */
public class ParcelableItem implements Parcelable {
    public static final Creator<ParcelableItem> CREATOR = new Creator<ParcelableItem>() {
        @Override
        public ParcelableItem createFromParcel(Parcel in) {
            return new ParcelableItem(in);
        }

        @Override
        public ParcelableItem[] newArray(int size) {
            return new ParcelableItem[size];
        }
    };
    private final String value;

    public ParcelableItem(Parcel in) {
        this.value = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.value);
    }
}
