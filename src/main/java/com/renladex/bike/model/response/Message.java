/*
 * Message.Item makes one message Parcelable, writing its id, title, content, scheduled time and
 * read flag, and reading them back in the same order.
 */
package com.renladex.bike.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.DateTime;

/**
 * 消息中心的消息
 */
public class Message {

    public static class Item implements Parcelable {
        public String id;
        public String title;
        /**
         * HTML text.
         */
        public String content;
        public DateTime scheduledAt;
        public boolean isRead;

        protected Item(Parcel in) {
            id = in.readString();
            title = in.readString();
            content = in.readString();
            // Joda's DateTime is Serializable, so it travels through the Parcel by Java
            // serialization rather than as a primitive.
            scheduledAt = (DateTime) in.readSerializable();
            // The boolean travels as one byte, 1 for true and 0 for false, matching writeToParcel.
            isRead = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(title);
            dest.writeString(content);
            dest.writeSerializable(scheduledAt);
            dest.writeByte((byte) (isRead ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Parcel readers use CREATOR to rebuild single Items and to size arrays of them.
         */
        public static final Creator<Item> CREATOR = new Creator<Item>() {
            @Override
            public Item createFromParcel(Parcel in) {
                return new Item(in);
            }

            @Override
            public Item[] newArray(int size) {
                return new Item[size];
            }
        };
    }
}
