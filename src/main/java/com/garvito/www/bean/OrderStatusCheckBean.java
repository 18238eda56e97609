/*
 * Holds a Gson-parsed event check: a flag saying whether events exist, and their count; both
 * default to false and 0 when absent.
 */
package com.garvito.www.bean;

import com.google.gson.annotations.SerializedName;

public class OrderStatusCheckBean {
    @SerializedName("HAS_EVENT")
    boolean hasEvent;
    @SerializedName("EVENT_COUNT")
    int eventCount;

    public boolean isHasEvent() {
        return hasEvent;
    }

    public void setHasEvent(boolean hasEvent) {
        this.hasEvent = hasEvent;
    }

    public int getEventCount() {
        return eventCount;
    }

    public void setEventCount(int eventCount) {
        this.eventCount = eventCount;
    }
}
