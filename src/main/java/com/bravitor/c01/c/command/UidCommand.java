/*
 * Builds a seven-value request that carries a uid after the header, and maps door-opening error
 * codes to string resources.
 */
package com.bravitor.c01.c.command;

import com.bravitor.c01.R;
import com.bravitor.c01.util.Logger2;

public class UidCommand extends BaseCommand {
    private int[] uid;

    public UidCommand(){

    }

    public void setUid(int[] uid){
        this.uid = uid;
    }

    public int[] encode(){

        // setUid must come first; otherwise an error is logged and null is returned.
        if (uid == null){

            Logger2.error("LoginCommand uid = null");
            return null;
        }

        data = new int[7];
        data[0] =(type<<5) | opCode;

        // The uid fills data[1] onward, so at most six values fit.
        System.arraycopy(uid,0,data,1,uid.length);

        return data;
    }

    // returns a string resource id
    public static int getErrorRes(int errorCode){
        // Codes 2 and 3 have their own messages; any other code uses the generic open-door failure
        // text.
        switch (errorCode){
            case 2:
                return R.string.lock_double_locked;
            case 3:
                return R.string.open_door_error_3;
            default:
                return R.string.open_door_failed;
        }
    }
}
