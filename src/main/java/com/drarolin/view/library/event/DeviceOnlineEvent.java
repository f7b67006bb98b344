/*
 * Immutable event wrapping one DeviceEntity, returned by getmEntity and embedded through the
 * entity's own toString.
 */
package com.drarolin.view.library.event;

import com.drarolin.net.library.phone.bean.DeviceEntity;

public class DeviceOnlineEvent {

    private final DeviceEntity mEntity;

    public DeviceOnlineEvent(DeviceEntity entity) {
        mEntity = entity;
    }

    public DeviceEntity getmEntity() {
        return mEntity;
    }

    @Override
    public String toString() {
        return "DeviceOnlineEvent{" +
                "mEntity=" + mEntity +
                '}';
    }
}
