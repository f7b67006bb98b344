/*
 * Decodes the login reply from a lock, and builds the seven-value login request from a uid. decode
 * reads the login type, a 16-value token and the login status. It then reads either a serial
 * number or a password and user name, depending on the login type. Last, it reads a device name
 * and id whose offsets depend on the reply length and the current device model. The text getters
 * convert the stored ints through ByteUtils, and all except getSerialNumber drop the final
 * character. getErrorRes maps login error codes to string resources.
 */
package com.bravitor.c01.c.command;

import com.bravitor.c01.R;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.c01.util.ByteUtils;
import com.bravitor.c01.util.Logger2;

/**
 * @desc 登录指令解析
 */

public class LoginCommand extends BaseCommand {

    private int loginType;
    private int[] token = new int[16];
    private int loginStatus;
    private int[] serialNumber = new int[8];

    private int[] password = new int[8];
    private int[] userName = new int[12];

    private int deviceId;
    private int[] deviceName;

    private int[] uid;

    @Override
    public boolean decode(){//解析返回的指令

        boolean result = super.decode();

        if (!result)
            return result;

        try {

            if (status == 1){

                loginType = data[2];
                // The token spans values 3 to 18, and the login status follows at 19.
                System.arraycopy(data,3,token,0,16);

                loginStatus = data[19];

                // Type 1 carries an eight-value serial number at 20. Type 2 carries an eight-value
                // password at 20 and a 12-value user name at 28. Other types carry neither.
                if (loginType == 0x01){

                    System.arraycopy(data,20,serialNumber,0,8);
                } else if (loginType == 0x02){
                    System.arraycopy(data,20,password,0,8);
                    System.arraycopy(data,28,userName,0,12);
                }

                // Replies longer than 40 values add an eight-value device name at 40 to 47. Such
                // replies need at least 48 values, or 49 when the model is E20; a shorter one
                // throws and decode returns false.
                if (data.length > 40) {
                    deviceName = new int[8];

                    System.arraycopy(data,40,deviceName,0,8);

                    if ("E20".equals(BaseApplication.getDeviceModel())){
                        deviceId = data[48];
                    }

                } else {

                    // Without a device name, E20 models take the device id straight from value 40;
                    // other models leave deviceId unchanged.
                    if ("E20".equals(BaseApplication.getDeviceModel())){
                        deviceId = data[40];
                    }

                }

            }

            return true;
        }catch (Exception e){

            Logger2.error("LoginCommand Parsing error" + e.toString());
            return false;
        }

    }

    public void setUid(int[] uid){
        this.uid = uid;
    }

    public int[] encode(){

        // Without setUid the request cannot be built and null is returned, so callers must set the
        // uid first.
        if (uid == null){

            Logger2.error("LoginCommand uid = null");
            return null;
        }

        // The uid follows the header from data[1], so at most six values fit.
        data = new int[7];
        data[0] = (type<<5) | opCode;
        System.arraycopy(uid,0,data,1,uid.length);//System.arraycopy 数组复制

        return data;
    }

    // returns a string resource id
    public static int getErrorRes(int errorCode){
        // Codes 2, 3, 4, 5 and 8 have their own messages; anything else uses the generic failure
        // text.
        switch (errorCode){
            case 2:
                return R.string.lock_login_reset;
            case 3:
                return R.string.lock_login_removed;
            case 4:
                return R.string.lock_login_error_4;
            case 5:
                return R.string.lock_login_error_5;
            case 8:
                return R.string.sync_fail;
            default:
                return R.string.msg_failed;
        }
    }

    public int getLoginStatus(){
        return loginStatus;
    }

    public int getDeviceId(){
        return deviceId;
    }

    public String getDeviceName(){

        if (deviceName == null){

            return "";
        } else {

            String name = ByteUtils.bytesToHex(ByteUtils.intsToBytes(deviceName));

            // Drops the last character of the hex text that bytesToHex returns.
            return name.substring(0,name.length()-1);
        }
    }

    public int getLoginType(){
        return loginType;
    }

    public String getPassword(){
        if (password == null){
            return "";
        } else {

            String password_string = ByteUtils.bytesToHex(ByteUtils.intsToBytes(password));

            return password_string.substring(0,password_string.length()-1);
        }
    }

    public String getUserName(){
        if (userName == null){
            return "";
        } else {
            String user_name_string = ByteUtils.bytesToHex(ByteUtils.intsToBytes(userName));

            return user_name_string.substring(0,user_name_string.length()-1);
        }
    }

    public String getSerialNumber(){
        // Unlike the other text getters, the serial number keeps its full hex text.
        return ByteUtils.bytesToHex(ByteUtils.intsToBytes(serialNumber));
    }
}
