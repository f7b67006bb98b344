/*
 * Static helpers: a random code made of lowercase letters and digits, a null-tolerant equality
 * check, a top-activity check, and request signing. sign sorts three strings, joins them and keeps
 * the first 12 uppercase hex characters of their MD5 digest, which it gets from md5.
 */
package drarolin.com.bravitor.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;

public class StringUtils {

    public final static String APP_ID_WX = "YOUR_WX_APP_ID";//微信ID

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * @param count 获取字符串的个数
     * @return 返回
     */
    public static String get_bit_string(int count) {
        boolean isNumberCountLess = true;//字符串随机数时候数字的个数是否小于2
        String code = "";

        // Each pass builds a whole new code, repeating until it holds at least two digits. count
        // must therefore be at least 2, or no pass can exit the loop.
        while (isNumberCountLess) {//循环直到字符串随机数中数字的个数大于等于2的时候
            code = "";
            int isNumberCount = 0;//数字的个数
            for (int i = 0; i < count; i++) {
                // nextInt(34) covers every index of the 34-character alphabet, which leaves out
                // 'l' and 'o'.
                int index = RANDOM.nextInt(34);
                char cha = "1234567890abcdefghijkmnpqrstuvwxyz".charAt(index);
                if (('0' <= cha) && (cha <= '9')) {
                    isNumberCount++;
                }
                code += "1234567890abcdefghijkmnpqrstuvwxyz".charAt(index);
            }

            if (isNumberCount >= 2)
                isNumberCountLess = false;
        }

        return code;
    }

    /**
     * @param Account1 字符串
     * @param Account2 字符串
     * @return true OR false
     * 判断主机是否与连接的一致
     */
    public static boolean isAccountMaster(String Account1, String Account2) {
        if (Account1 != null && Account2 != null) {
            return Account1.equals(Account2);
        } else {
            return false;
        }
    }

    /**
     * @param context
     * @param className
     * @return true OR false
     * 判断类名是否为顶部Activity
     */
    public static boolean isForeground(Context context, String className) {
        if (context == null || TextUtils.isEmpty(className)) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one task, the most recent, and compares its topActivity by full class
        // name.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            if (className.equals(cpn.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /*********************************************************签名****************************************************************/

    /**
     * MD5加密算法
     *
     * @param str 要加密的字符串
     * @return 加密后的字符串
     */
    public static String md5(String str) {
        String resultStr = "";
        try {
            // The bytes come from the platform default charset.
            byte[] temp = str.getBytes();
            MessageDigest md5 = null;
            md5 = MessageDigest.getInstance("MD5");
            md5.update(temp);
            byte[] res = md5.digest();
            for (byte re : res) {
                // re & 0xff maps the signed byte to 0..255. A one-digit result gets a leading
                // zero: byte 0x0a gives "a", then "0a", so the digest yields 32 hex characters.
                String item = Integer.toHexString(re & 0xff);
                if (item.length() == 1)
                    item = "0" + item;
                resultStr = resultStr + item;
            }
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the method returns the empty string it started with.
            e.printStackTrace();
        }
        return resultStr;
    }

    /**
     * 签名算法
     *
     * @param secret    产品密钥
     * @param timestamp 时间戳
     * @param weuiKey   wId密钥
     * @return 签名字符串
     */
    public static String sign(String secret, long timestamp, String weuiKey) {
        String[] array = new String[]{secret, String.valueOf(timestamp), weuiKey};
        // Natural string order makes the result independent of argument order. For example, secret
        // "b", timestamp 100 and key "a" sort and join as "100ab", since digits sort before
        // letters.
        Arrays.sort(array);
        String sortSign = "";
        for (String signs : array)
            sortSign += signs;
        // Keeps the first 12 of the 32 uppercase hex characters.
        String sign = md5(sortSign).toUpperCase().substring(0, 12);
        Log.i("Drarolin_Device", "sign = " + sign);
        return sign;
    }
}
