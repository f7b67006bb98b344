/*
 * Decodes one event log record from a device reply, and builds the one-value request frame for it.
 * After the shared header, decode reads an index, an event type and a four-value time. It then
 * passes the rest of the array to one of two private parsers, chosen by event type. Card events
 * fill open type, user, id and remark; status events fill status type and value. getMessageRes
 * maps an event sync error code to a string resource.
 */
package com.bravitor.c01.c.command;

import com.bravitor.c01.R;
import com.bravitor.c01.util.ByteUtils;
import com.bravitor.c01.util.HexUtils;
import com.bravitor.c01.util.Logger2;

import java.util.Arrays;

public class EventCommand extends BaseCommand {

    private int index;
    private int eventType;
    private int openType;

    private int[] time = new int[4];
    private int[] user = new int[6];

    private int eventId;
    private int statusType;

    private int value;

    private int[] remark = new int[20];

    @Override
    public boolean decode(){

        boolean result = super.decode();

        if (!result)
            return result;

        try {

            if (status == 1){

                // Big-endian index: data[2]=0 and data[3]=7 give 7.
                index = data[2] << 8 | data[3];
                eventType = data[4];

                System.arraycopy(data,5,time,0,time.length);

                // Event types other than 0 and 1 keep only index, type and time.
                if (eventType == 0){
                    parseCardEvent();
                } else if (eventType == 1){
                    parseStatusEvent();
                }

            }

            return true;

        }catch (Exception e){
            Logger2.error("GetEventCommand parsing error" + e.toString());
            return false;
        }

    }

    private void parseCardEvent(){
        openType = data[9];

        // Open types 0 to 3 read six user values at 10 to 15 and the event id at 16; other open
        // types leave these fields untouched.
        if (openType == 0 || openType == 1 || openType == 2 || openType == 3){

            System.arraycopy(data,10,user,0,user.length);

            eventId = data[10 + user.length];
        }

        if (openType == 0 || openType == 3){

            // The remark spans from 17 to the end of the reply. A 30-value reply copies 13 values
            // and leaves the last 7 at zero. More than 20 remark values, or a reply shorter than
            // 17, throws and decode returns false.
            System.arraycopy(data,(11 + user.length),remark,0,(data.length - (11 + user.length)));
        }
    }

    private void parseStatusEvent(){
        // Status events use value 9 as the status type and value 10 as its value.
        statusType = data[9];
        value = data[10];
    }

    public int[] encode(){

        data = new int[1];
        data[0] = (type<<5) | opCode;

        return data;
    }



    public int getEventId(){
        return eventId;
    }

    public int getIndex(){
        return index;
    }

    public int getOpenType(){
        return this.openType;
    }

    public String getRemark(){
        if (remark == null){
            return null;
        } else {
            // The remark ints go through intsToBytes, then bytesToHex, then hexToString, including
            // any trailing zero slots.
            return HexUtils.hexToString(ByteUtils.bytesToHex(ByteUtils.intsToBytes(remark)));
        }
    }

    public int getStatusType() {
        return statusType;
    }

    public int[] getTime(){
        return time;
    }

    public int getEventType(){
        return eventType;
    }

    public int[] getUser(){
        return user;
    }

    public int getValue(){
        return value;
    }

    @Override
    public String toString(){
        return "GetEventCommand{" +
                "index=" + index +
                 ", type=" + eventType +
                 ", time=" + Arrays.toString(time) +
                 ", openType=" + openType +
                 ", user=" + Arrays.toString(user) +
                 ", id=" + eventId +
                 ", statusType=" + statusType +
                 ", value=" + value +
                 ", remark=" + Arrays.toString(remark) +
                 '}';
    }

    // returns a string resource id
    public static int getMessageRes(int errorCode) {
        // Only code 7 has its own message; any other code uses the generic failure text.
        switch (errorCode){
            case 7:
                return R.string.event_sync_error_7;
            default:
                return R.string.msg_failed;
        }

    }
}
