/*
 * Wraps a ConversationRecord so it can travel in a Parcel and be sorted. One constructor copies
 * fields from an existing record. writeToParcel and the package-private Parcel constructor turn
 * the same fields into a fixed sequence of primitives and back, so both must list them in the same
 * order with the same types. Sorting uses the private sortOrder field through compareTo.
 */
package com.tencent.qqpimsecure.plugin.paysecure.common.object;

import android.os.Parcel;
import android.os.Parcelable;

import tcs.ConversationRecord;

public class QQConversation extends ConversationRecord implements Parcelable, Comparable {
    public static long defaultId = -1000L;
    public static long invalidId = -1001L;
    /**
     * Required by the Parcelable contract. createFromParcel hands the parcel to the Parcel
     * constructor, which reads the fields in the order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<QQConversation> CREATOR = new Parcelable.Creator<QQConversation>() {
        @Override
        public QQConversation createFromParcel(Parcel parcel) {
            return new QQConversation(parcel);
        }

        @Override
        public QQConversation[] newArray(int i) {
            return new QQConversation[i];
        }
    };
    private int sortOrder;

    /**
     * The argument is cast to QQConversation, so comparing with an object of any other type throws
     * ClassCastException.
     */
    public int compareTo(Object obj) {
        return compareSortOrder((QQConversation) obj);
    }

    public QQConversation() {
    }

    /**
     * Copies each field one by one through the ConversationRecord getters and this object's
     * setters.
     */
    public QQConversation(ConversationRecord record) {
        setId(record.getId());
        setDate(record.getDate());
        setError(record.getError());
        setRead(record.isRead());
        setThreadId(record.getThreadId());
        setMessageCount(record.getMessageCount());
        setAddress(record.getAddress());
        setUnreadCount(record.getUnreadCount());
        setBody(record.getBody());
        setProtocol(record.getProtocol());
        setStatus(record.getStatus());
        setSimSlot(record.getSimSlot());
        setType(record.getType());
        setRecipientIds(record.getRecipientIds());
    }

    /**
     * Ascending by sortOrder, with 0 for equal orders: orders 2 against 5 give -1, and 5 against 2
     * give 1.
     */
    public int compareSortOrder(QQConversation qQConversation) {
        if (this.sortOrder < qQConversation.sortOrder) {
            return -1;
        }
        return this.sortOrder > qQConversation.sortOrder ? 1 : 0;
    }

    public int describeContents() {
        return 0;
    }

    QQConversation(Parcel parcel) {
        setId(parcel.readLong());
        setDate(parcel.readLong());
        setError(parcel.readInt());
        // The read flag travels as a single byte. toByte writes 1 for true and 0 for false, and
        // toBoolean treats any nonzero byte as true.
        setRead(toBoolean(parcel.readByte()));
        setThreadId(parcel.readInt());
        setMessageCount(parcel.readInt());
        setAddress(parcel.readString());
        setUnreadCount(parcel.readInt());
        setBody(parcel.readString());
        setProtocol(parcel.readInt());
        setStatus(parcel.readInt());
        setSimSlot(parcel.readInt());
        setType(parcel.readInt());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(getId());
        parcel.writeLong(getDate());
        parcel.writeInt(getError());
        parcel.writeByte(toByte(isRead()));
        parcel.writeInt(getThreadId());
        parcel.writeInt(getMessageCount());
        parcel.writeString(getAddress());
        parcel.writeInt(getUnreadCount());
        parcel.writeString(getBody());
        parcel.writeInt(getProtocol());
        parcel.writeInt(getStatus());
        parcel.writeInt(getSimSlot());
        parcel.writeInt(getType());
    }

    private byte toByte(boolean z) {
        return z ? (byte) 1 : 0;
    }

    private boolean toBoolean(byte b2) {
        return b2 != 0;
    }
}
