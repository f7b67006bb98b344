/*
 * Immutable event pairing a url string with a long creation time. Both values are fixed in the
 * constructor, and toString prints both.
 */
package com.drarolin.view.library.event;

public class RingEvent {

    private final String url;
    /**
     * A long value passed in by the sender and stored without conversion.
     */
    private final long createTime;  //创建时间

    public RingEvent(String url, long createTime){
        this.url = url;
        this.createTime = createTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getUrl(){
        return url;
    }

    @Override
    public String toString() {
        return "RingEvent{" +
                "url='" + url + '\'' +
                ", createTime=" + createTime +
                '}';
    }
}
