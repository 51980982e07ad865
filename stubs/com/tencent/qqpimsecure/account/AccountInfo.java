// Stand-in for the host account plug-in's account info of an authorisation.
package com.tencent.qqpimsecure.account;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountInfo implements Parcelable {
    public String accountName;

    public AccountInfo(String accountName) {
        this.accountName = accountName;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accountName);
    }

    public static final Creator<AccountInfo> CREATOR = new Creator<AccountInfo>() {
        public AccountInfo createFromParcel(Parcel in) {
            return new AccountInfo(in.readString());
        }

        public AccountInfo[] newArray(int size) {
            return new AccountInfo[size];
        }
    };
}
