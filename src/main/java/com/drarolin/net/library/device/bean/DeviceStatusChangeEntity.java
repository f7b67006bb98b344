package com.drarolin.net.library.device.bean;

/**
 * device_status_changed: the device reports a low battery, a new status or a ring change.
 */
public class DeviceStatusChangeEntity extends CmdInfo {
    private GetDeviceStatusEntity device_status;
    private Battery battery;
    private Ring ring;
    private String wifi;

    public GetDeviceStatusEntity getDevice_status() {
        return device_status;
    }

    public Battery getBattery() {
        return battery;
    }

    public Ring getRing() {
        return ring;
    }

    public String getWifi() {
        return wifi;
    }

    /**
     * Battery report of one device.
     */
    public static class Battery {
        private int device_battery;
        private boolean battery_low;
        private String device;
        private String deviceId;

        public int getDevice_battery() {
            return device_battery;
        }

        public boolean isBattery_low() {
            return battery_low;
        }

        public String getDevice() {
            return device;
        }

        public String getDeviceId() {
            return deviceId;
        }
    }

    /**
     * Ring settings changed on the device.
     */
    public static class Ring {
    }
}
