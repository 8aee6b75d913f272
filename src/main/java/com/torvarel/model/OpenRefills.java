/*
 * A Parcelable type with no fields: writeToParcel writes nothing and the Parcel constructor reads
 * nothing, so a round trip through a Parcel always yields a new empty instance.
 */
package com.torvarel.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OpenRefills implements Parcelable {

    protected OpenRefills(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild instances from a Parcel and to size arrays for typed lists.
     */
    public static final Creator<OpenRefills> CREATOR = new Creator<OpenRefills>() {
        @Override
        public OpenRefills createFromParcel(Parcel in) {
            return new OpenRefills(in);
        }

        @Override
        public OpenRefills[] newArray(int size) {
            return new OpenRefills[size];
        }
    };
}
