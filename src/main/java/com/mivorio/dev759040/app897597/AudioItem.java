/*
 * A Parcelable that holds no state; the private constructor means new instances come only from
 * CREATOR.
 */
package com.mivorio.dev759040.app897597;

import android.os.Parcel;
import android.os.Parcelable;

public final class AudioItem implements Parcelable {
    private AudioItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Creator() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // Reads nothing back, matching writeToParcel, which writes nothing, so the parcel's
            // position stays aligned.
            return new AudioItem();
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
