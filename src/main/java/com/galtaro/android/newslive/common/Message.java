/*
 * A feed message of title, description, link and date, with a copy that shares the same Date
 * object. The parcel form holds the three strings, then the date as epoch milliseconds, with
 * Long.MIN_VALUE standing for no date. The private constructor reads them back in that same order.
 * compareTo sorts newest first and puts undated messages last.
 */
package com.galtaro.android.newslive.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * One news message of a feed. Parcelable, so it can be kept in saved state; ordered newest first,
 * with undated messages last.
 */
public class Message implements Comparable<Message>, Parcelable {
    private String title;
    private String description;
    private String link;
    private Date date;

    public Message() {
    }

    /**
     * Must read the fields in exactly the order writeToParcel writes them; any mismatch shifts
     * every later value.
     */
    private Message(Parcel in) {
        title = in.readString();
        description = in.readString();
        link = in.readString();
        long time = in.readLong();
        date = (time == Long.MIN_VALUE) ? null : new Date(time);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Message copy() {
        Message copy = new Message();
        copy.title = title;
        copy.description = description;
        copy.link = link;
        copy.date = date;
        return copy;
    }

    @Override
    public int compareTo(Message another) {
        if (date == null || another.date == null) {
            // Reached only when one or both dates are null. This undated and another dated gives 1
            // - 0 = 1, so this sorts after it; the reverse gives -1; both undated give 0.
            return (date == null ? 1 : 0) - (another.date == null ? 1 : 0);
        }
        // The arguments are swapped to get descending order: if another is later, the result is
        // positive and this sorts after it.
        return another.date.compareTo(date);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(link);
        dest.writeLong(date == null ? Long.MIN_VALUE : date.getTime());
    }

    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
