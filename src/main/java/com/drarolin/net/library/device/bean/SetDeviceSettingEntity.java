package com.drarolin.net.library.device.bean;

/**
 * set_device_setting: the settings the app publishes to the device (built from the saved ones by
 * SPreferences.getSettingsInfo), and the device's echo of them.
 */
public class SetDeviceSettingEntity extends CmdInfo {
    private Ring ring;
    private GetDeviceStatusEntity.Person_Check person_check;
    private String deviceNickName;

    public Ring getRing() {
        return ring;
    }

    public void setRing(Ring ring) {
        this.ring = ring;
    }

    public GetDeviceStatusEntity.Person_Check getPerson_check() {
        return person_check;
    }

    public void setPerson_check(GetDeviceStatusEntity.Person_Check person_check) {
        this.person_check = person_check;
    }

    public String getDeviceNickName() {
        return deviceNickName;
    }

    public void setDeviceNickName(String deviceNickName) {
        this.deviceNickName = deviceNickName;
    }

    /**
     * Ring tone index and volume.
     */
    public static class Ring {
        private int index;
        private int sound;

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public int getSound() {
            return sound;
        }

        public void setSound(int sound) {
            this.sound = sound;
        }
    }
}
