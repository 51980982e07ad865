// Stand-in for the host account plug-in's main account info.
package com.tencent.qqpimsecure.account;

import android.os.Parcel;
import android.os.Parcelable;

public class MainAccountInfo implements Parcelable {
    public String linkedAccount;

    public MainAccountInfo(String linkedAccount) {
        this.linkedAccount = linkedAccount;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(linkedAccount);
    }

    public static final Creator<MainAccountInfo> CREATOR = new Creator<MainAccountInfo>() {
        public MainAccountInfo createFromParcel(Parcel in) {
            return new MainAccountInfo(in.readString());
        }

        public MainAccountInfo[] newArray(int size) {
            return new MainAccountInfo[size];
        }
    };
}
