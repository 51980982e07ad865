// Stand-in for the host's running process entity, as its process cleaner (plug-in 147) lists it.
package com.tencent.qqpimsecure.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RunningProcessEntity implements Parcelable {

    public String packageName;

    public RunningProcessEntity(String packageName) {
        this.packageName = packageName;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
    }

    public static final Parcelable.Creator<RunningProcessEntity> CREATOR = new Parcelable.Creator<RunningProcessEntity>() {
        public RunningProcessEntity createFromParcel(Parcel in) {
            return new RunningProcessEntity(in.readString());
        }

        public RunningProcessEntity[] newArray(int size) {
            return new RunningProcessEntity[size];
        }
    };
}
