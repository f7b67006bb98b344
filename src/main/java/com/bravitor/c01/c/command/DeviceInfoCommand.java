/*
 * Parses the device information reply into modes and three-part version numbers, and builds the
 * one-value request frame for it. decode picks the layout from the reply length. Exactly 35 values
 * gives the basic layout; any other length is treated as extended and adds device type, subtype
 * and two more versions. The version getters join each three-value array with dots, so they return
 * "0.0.0" until a successful decode fills the array.
 */
package com.bravitor.c01.c.command;

import com.bravitor.c01.util.Logger2;

public class DeviceInfoCommand extends BaseCommand {

    private int index;//0x02
    private int channel;//0x06
    private int timerMode;//0x0A
    private int ledMode;//0x0E
    private int sensorMode;//0x12
    private int lockMode;//0x16
    private int relayMode;//0x1A
    private int alarmMode;//0x1E
    private int volume;//0x22
    /**
     * Each version array is filled from three consecutive reply values that follow a single mode
     * value.
     */
    private int[] serialNo = new int[3];
    private int[] hardwareVersion = new int[3];
    private int[] firmwareVersion = new int[3];
    private int[] kernelVersion = new int[3];
    private int[] appVersion = new int[3];
    private int[] lockVersion = new int[3];
    private int[] systemVersion = new int[3];
    private int[] bootVersion = new int[3];
    private int[] modelVersion = new int[3];

    private int deviceType;
    private int deviceSubtype;
    private int[] mcuVersion = new int[3];

    private int[] bleVersion = new int[3];

    /**
     * Set to true once decode takes the extended branch; later decodes do not reset it.
     */
    public boolean extended = false;

    @Override
    public boolean decode(){

        boolean result = super.decode();
        if (!result){
            return result;
        }

        try {

            if (status == 1){

                // The basic layout alternates one mode value and one three-value version from
                // offset 2 to offset 34; the serial number takes the slot right after index.
                if (data.length == 35){

                    index = data[2];
                    System.arraycopy(data, 3, serialNo, 0, 3);
                    channel = data[6];
                    System.arraycopy(data, 7, hardwareVersion, 0, 3);
                    timerMode = data[10];
                    System.arraycopy(data, 11, firmwareVersion, 0, 3);
                    ledMode = data[14];
                    System.arraycopy(data, 15, kernelVersion, 0, 3);
                    sensorMode = data[18];
                    System.arraycopy(data, 19, appVersion, 0, 3);
                    lockMode = data[22];
                    System.arraycopy(data, 23, lockVersion, 0, 3);
                    relayMode = data[26];
                    System.arraycopy(data, 27, systemVersion, 0, 3);
                    alarmMode = data[30];
                    System.arraycopy(data, 31, modelVersion, 0, 3);
                    volume = data[34];

                } else {
                    // Set before any copy, so it stays true even when a reply shorter than 43
                    // values throws partway and decode returns false.
                    extended = true;

                    index = data[2];
                    System.arraycopy(data, 3, serialNo, 0, 3);
                    channel = data[6];
                    System.arraycopy(data, 7, hardwareVersion, 0, 3);
                    timerMode = data[10];
                    System.arraycopy(data, 11, firmwareVersion, 0, 3);
                    ledMode = data[14];
                    System.arraycopy(data, 15, kernelVersion, 0, 3);
                    sensorMode = data[18];
                    System.arraycopy(data, 19, appVersion, 0, 3);
                    lockMode = data[22];
                    System.arraycopy(data, 23, lockVersion, 0, 3);
                    relayMode = data[26];
                    System.arraycopy(data, 27, systemVersion, 0, 3);
                    alarmMode = data[30];
                    System.arraycopy(data, 31, modelVersion, 0, 3);
                    volume = data[34];

                    // Extended fields start right after volume: type at 35, subtype at 36,
                    // mcuVersion at 37 to 39 and bleVersion at 40 to 42.
                    deviceType = data[35];
                    deviceSubtype = data[36];
                    System.arraycopy(data, 37, mcuVersion, 0, 3);
                    System.arraycopy(data, 40, bleVersion, 0, 3);
                }

            }

            // Any status other than 1 reaches here without parsing, so the fields keep their
            // previous values.
            return true;
        }catch (Exception e){
            Logger2.error("GetDeviceInfoCommand parsing data error");
        }
        return false;
    }

    /**
     * The request carries only the header: (type<<5)|opCode.
     */
    public int[] encode(){
        data = new int[1];
        data[0] =(type<<5) | opCode;

        return data;
    }

    public int getDeviceType(){
        return deviceType;
    }

    public int getDeviceSubtype(){
        return deviceSubtype;
    }

    public String getAppVersion(){
        if (appVersion == null){
            return "unkonw";
        }

        // The three values {1, 4, 2} become "1.4.2"; no zero padding is added.
        return appVersion[0] + "." + appVersion[1] + "." + appVersion[2];
    }

    public String getSystemVersion(){
        if (systemVersion == null){
            return "unkonw";
        }

        return systemVersion[0] + "." + systemVersion[1] + "." + systemVersion[2];
    }

    public int getChannel(){
        return channel;
    }

    public String getFirmwareVersion(){
        if (firmwareVersion == null){
            return "unkonw";
        }

        return firmwareVersion[0] + "." + firmwareVersion[1] + "." + firmwareVersion[2];
    }

    public String getSerialNo(){
        if (serialNo == null){
            return "unkonw";
        }

        // The serial number uses the same dotted form as the versions.
        return serialNo[0] + "." + serialNo[1] + "." + serialNo[2];
    }

    public String getKernelVersion(){
        if (kernelVersion == null){
            return "unkonw";
        }

        return kernelVersion[0] + "." + kernelVersion[1] + "." + kernelVersion[2];
    }

    public String getBleVersion(){

        if (bleVersion == null){
            return "unkonw";
        }

        return bleVersion[0] + "." + bleVersion[1] + "." + bleVersion[2];
    }


    public String getMcuVersion(){
        if (mcuVersion == null){
            return "unkonw";
        }

        return mcuVersion[0] + "." + mcuVersion[1] + "." + mcuVersion[2];
    }


    public String getModelVersion(){
        if (modelVersion == null){
            return "unkonw";
        }

        return modelVersion[0] + "." + modelVersion[1] + "." + modelVersion[2];
    }

    public String getHardwareVersion(){
        if (hardwareVersion == null){
            return "unkonw";
        }

        return hardwareVersion[0] + "." + hardwareVersion[1] + "." + hardwareVersion[2];
    }
}
