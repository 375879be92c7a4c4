/*
 * Wraps an array of Parcelable items so the whole array can travel as one Parcelable.
 * writeToParcel stores it with writeParcelableArray, and the parcel constructor, reached through
 * CREATOR, reads it back.
 */
package com.rallenex.installstatus.parcel;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableArrayHolder<T extends Parcelable> implements Parcelable {
    /**
     * Android looks up this static CREATOR field to rebuild instances, and its two overrides
     * forward to create and newArrayOf.
     */
    public static final Creator<ParcelableArrayHolder> CREATOR = new Creator<ParcelableArrayHolder>() {
        public ParcelableArrayHolder create(Parcel in) {
            return new ParcelableArrayHolder(in);
        }

        public ParcelableArrayHolder[] newArrayOf(int size) {
            return new ParcelableArrayHolder[size];
        }

        @Override
        public ParcelableArrayHolder createFromParcel(Parcel in) {
            return create(in);
        }

        @Override
        public ParcelableArrayHolder[] newArray(int size) {
            return newArrayOf(size);
        }
    };
    private T[] items;

    public ParcelableArrayHolder(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        // Items are resolved with ParcelableItem's class loader, so their classes must be loadable
        // by it; this single read mirrors the single write in writeToParcel.
        this.items = (T[]) in.readParcelableArray(ParcelableItem.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are flagged in the contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelableArray(this.items, flags);
    }
}
