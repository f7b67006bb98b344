/*
 * Decodes a reply that carries two length-prefixed fields, a video uid and a password, and returns
 * them as strings. The request is the header alone.
 */
package com.bravitor.c01.c.command;

import com.bravitor.c01.util.ByteUtils;
import com.bravitor.c01.util.Logger2;

public class VideoInfoCommand extends BaseCommand {

    private int uidLength;
    private int[] videoUid;
    private int pwdLength;
    private int[] videoPwd;

    @Override
    public boolean decode(){

        boolean result = super.decode();

        if (!result){
            return result;
        }

        try {

            if (status == 0x01){

                // Value 2 gives the uid length n, and the uid fills 3 to n+2. Value n+3 gives the
                // password length m, and the password starts at n+4. For example, n=4 and m=6 need
                // 14 values. Any overrun or negative length throws, and decode returns false.
                uidLength = data[2];
                videoUid = new int[uidLength];

                System.arraycopy(data,3,videoUid,0,uidLength);

                pwdLength = data[uidLength + 3];
                videoPwd = new int[pwdLength];

                System.arraycopy(data,(uidLength + 4),videoPwd,0,pwdLength);
            }

            return true;

        } catch (Exception e){

            Logger2.error("GetDeviceInfoCommand 解析数据出错");
            return false;
        }

    }

    public int[] encode(){

        data = new int[1];
        data[0] =(type<<5) | opCode;

        return data;
    }

    public String getVideoPwd(){
        // new String(byte[]) decodes the bytes with the platform default charset.
        return new String(ByteUtils.intsToBytes(videoPwd));
    }

    public String getVideoUid(){
        return new String(ByteUtils.intsToBytes(videoUid));
    }

    @Override
    public String toString(){
        return "GetVideoInfoCommand{" +
                 "video_uid=" + new String(ByteUtils.intsToBytes(this.videoUid)) +
                 ", video_pwd=" + new String(ByteUtils.intsToBytes(this.videoPwd)) +
                 '}';
    }
}
