/*
 * Stand-in for the Aliyun push SDK's CPushMessage (not served by any public registry): id, title
 * and content of a push message, parcelable so that it can travel in an Intent.
 */
package com.alibaba.sdk.android.push.notification;

import android.os.Parcel;
import android.os.Parcelable;

public class CPushMessage implements Parcelable {

    private String messageId;
    private String title;
    private String content;

    public CPushMessage() {
    }

    protected CPushMessage(Parcel in) {
        messageId = in.readString();
        title = in.readString();
        content = in.readString();
    }

    public static final Creator<CPushMessage> CREATOR = new Creator<CPushMessage>() {
        @Override
        public CPushMessage createFromParcel(Parcel in) {
            return new CPushMessage(in);
        }

        @Override
        public CPushMessage[] newArray(int size) {
            return new CPushMessage[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(messageId);
        dest.writeString(title);
        dest.writeString(content);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
