package com.drarolin.net.library.phone.bean;

import com.drarolin.net.library.device.bean.GetDeviceStatusEntity;
import java.io.Serializable;

/**
 * A bound device as the app keeps it: its binding from the device list, whether it answered
 * lately and its last reported status.
 */
public class DeviceEntity implements Serializable {
    private AppQueryDeviceListEntity.BindDeviceData bindDeviceData;
    private boolean deviceOnline;
    private GetDeviceStatusEntity statusEntity;

    public AppQueryDeviceListEntity.BindDeviceData getBindDeviceData() {
        return bindDeviceData;
    }

    public void setBindDeviceData(AppQueryDeviceListEntity.BindDeviceData bindDeviceData) {
        this.bindDeviceData = bindDeviceData;
    }

    public boolean isDeviceOnline() {
        return deviceOnline;
    }

    public void setDeviceOnline(boolean deviceOnline) {
        this.deviceOnline = deviceOnline;
    }

    public GetDeviceStatusEntity getStatusEntity() {
        return statusEntity;
    }

    public void setStatusEntity(GetDeviceStatusEntity statusEntity) {
        this.statusEntity = statusEntity;
    }
}
