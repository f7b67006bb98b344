/*
 * Decodes a device reply that describes one alarm record, and builds the one-value request frame
 * that asks for it. A caller passes the raw reply to setData, calls decode, and then reads index,
 * type, time and value through the getters. When status is not 1, decode still returns true but
 * leaves these fields as they were. getTitleRes maps an alarm sync error code to a string
 * resource.
 */
package com.bravitor.c01.c.command;

import com.bravitor.c01.R;
import com.bravitor.c01.util.Logger2;

import java.util.Arrays;

public class AlarmCommand extends BaseCommand {

    private int index;
    private int alarmType;
    private int[] time = new int[4];

    private int value;

    @Override
    public boolean decode(){

        boolean result = super.decode();
        if (!result){
            return result;
        }

        try {

            if (status == 1){

                // Two values form a big-endian index: data[2]=1 and data[3]=44 give 256+44=300.
                index = data[2] << 8 | data[3];
                alarmType = data[4];

                // Values 5 to 8 hold the time; a reply shorter than 10 values throws here or
                // below, and decode returns false.
                System.arraycopy(data, 5, time, 0, time.length);

                // Both known types read the value from position 9; any other type leaves value
                // unchanged.
                if (alarmType == 0) {

                    value = data[5 + time.length];
                    
                } else if (alarmType == 1){

                    value = data[5 + time.length];
                }
            }

            return true;
        } catch (Exception e){
            Logger2.error("GetAlarmCommand parsing error" + e.toString());
        }

        return false;
    }

    public int[] encode(){
        // The request is the header value alone: type 2 with opCode 3 gives (2<<5)|3 = 67.
        data = new int[1];
        data[0] =(type<<5) | opCode;

        return data;
    }

    public int getIndex(){
        return index;
    }

    public int[] getTime(){
        return time;
    }

    public int getAlarmType(){
        return alarmType;
    }

    public int getValue(){
        return value;
    }

    @Override
    public String toString(){
        return "GetAlarmCommand{" +
                "index=" + index +
                ", type=" + alarmType +
                ", time=" + Arrays.toString(time) +
                ", value=" + value +
                '}';
    }

    // returns a string resource id
    public static int getTitleRes(int alarmType){
        // Only code 7 has its own message; every other code falls back to the generic failure
        // text.
        switch (alarmType){
            case 7:
                return R.string.alarm_sync_error_7;
            default:
                return R.string.msg_failed;
        }
    }
}
