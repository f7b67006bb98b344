/*
 * Maps numeric result codes to Android string resource IDs so a code can be turned into display
 * text, and names three of those codes as constants. getMessage covers 0, 1, -1, 10000 through
 * 10035 and 20003 through 20009; any other code gets R.string.msg_unknown. Callers must resolve
 * the returned ID against resources themselves, since the method hands back only the int.
 */
package com.bravitor.c01.net;

import com.bravitor.c01.R;

public class ErrorMessages {

    /**
     * ModelRequestTask treats this code as a logout: it clears the stored session instead of delivering a
     * failure.
     */
    public static final int LOGIN_OUT = 10002;
    /**
     * Code 10008; getMessage maps it to R.string.msg_10008, so this constant and the switch must
     * stay in step if the value changes.
     */
    public static final int ACCOUNT_EXITED = 10008;
    /**
     * Code 10016; getMessage maps it to R.string.msg_10016.
     */
    public static final int PERMISSION_ACTIVED = 10016;

    // 错误信息码
    public static int getMessage(int code) {

        // Each listed case returns the resource named after its own code, so adding a code needs
        // both a new case and a matching msg_ string resource. For example, 10035 gives
        // R.string.msg_10035, while 10036 has no case and falls to default.
        switch (code) {
            case 0:
                return R.string.msg_0;
            case 1:
                return R.string.msg_1;
            case 10000:
                return R.string.msg_10000;
            case 10001:
                return R.string.msg_10001;
            case 10002:
                return R.string.msg_10002;
            case 10003:
                return R.string.msg_10003;
            case 10004:
                return R.string.msg_10004;
            case 10005:
                return R.string.msg_10005;
            case 10006:
                return R.string.msg_10006;
            case 10007:
                return R.string.msg_10007;
            case 10008:
                return R.string.msg_10008;
            case 10009:
                return R.string.msg_10009;
            case 10010:
                return R.string.msg_10010;
            case 10011:
                return R.string.msg_10011;
            case 10012:
                return R.string.msg_10012;
            case 10013:
                return R.string.msg_10013;
            case 10014:
                return R.string.msg_10014;
            case 10015:
                return R.string.msg_10015;
            case 10016:
                return R.string.msg_10016;
            case 10017:
                return R.string.msg_10017;
            case 10018:
                return R.string.msg_10018;
            case 10019:
                return R.string.msg_10019;
            case 10020:
                return R.string.msg_10020;
            case 10021:
                return R.string.msg_10021;
            case 10022:
                return R.string.msg_10022;
            case 10023:
                return R.string.msg_10023;
            case 10024:
                return R.string.msg_10024;
            case 10025:
                return R.string.msg_10025;
            case 10026:
                return R.string.msg_10026;
            case 10027:
                return R.string.msg_10027;
            case 10028:
                return R.string.msg_10028;
            case 10029:
                return R.string.msg_10029;
            case 10030:
                return R.string.msg_10030;
            case 10031:
                return R.string.msg_10031;
            case 10032:
                return R.string.msg_10032;
            case 10033:
                return R.string.msg_10033;
            case 10034:
                return R.string.msg_10034;
            case 10035:
                return R.string.msg_10035;
            // Resource names cannot hold a minus sign, so -1 maps to msg__1, with a second
            // underscore where the sign would be.
            case -1:
                return R.string.msg__1;

            // The 20000 range starts at 20003, so 20000, 20001 and 20002 have no case and return
            // msg_unknown.
            case 20003:
                return R.string.msg_20003;
            case 20004:
                return R.string.msg_20004;
            case 20005:
                return R.string.msg_20005;
            case 20006:
                return R.string.msg_20006;
            case 20007:
                return R.string.msg_20007;
            case 20008:
                return R.string.msg_20008;
            case 20009:
                return R.string.msg_20009;

            // Unlisted codes such as 2 or 10036 still get a usable resource rather than an error,
            // so callers can pass any server code straight in.
            default:
                return R.string.msg_unknown;
        }
    }


}
