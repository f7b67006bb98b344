/*
 * Rates a numeric PIN as too simple through three checks on its digits: a long run of one digit,
 * several groups of equal neighbours, and a long stretch of equal small steps. It returns true at
 * the first check that fires.
 */
package com.bravitor.c01.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class PinPatternChecker {
    /**
     * 判断数字密码是否过于简单（空或非纯数字也视为简单）
     */
    public static boolean isSimplePattern(String pin) {
        if (TextUtils.isEmpty(pin)){
            return true;
        }
        if (!pin.matches("^[0-9]*$")){
            return true;
        }
        int[] array = new int[pin.length()];
        for (int i = 0; i < array.length; ++i) {
            array[i] = Integer.valueOf(pin.substring(i, i + 1));
        }
        int cs;
        int min;
        int repeatCount;
        List<Integer> diffRecord = new ArrayList<>();
        {
            //连续相同的数字达到一半
            cs = array[0];
            min = 1;
            // Fires when one run covers at least half the PIN: in "111234" the run reaches 3, and
            // 3*2 >= 6. A one-digit PIN enters none of the loops and returns false.
            for (int i = 0; i < array.length - 1; ++i) {
                if (cs == array[i + 1]) {
                    min++;
                } else {
                    cs = array[i + 1];
                    min = 1;
                }
                if (min * 2 >= array.length) {
                    return true;
                }
            }
            //相邻的数有大于等于1/4相同的
            repeatCount = 0;
            boolean inRepeatSection = false;
            // Counts separate groups of equal neighbours; a differing pair outside a group resets
            // the count. In "112233" the second group appears at i=2, and 2*4 >= 6.
            for (int i = 0; i < array.length - 1; ++i) {
                if (array[i] == array[i + 1]) {
                    if (!inRepeatSection) {
                        repeatCount++;
                    }
                    inRepeatSection = true;
                } else {
                    if (inRepeatSection) {
                        inRepeatSection = false;
                    } else {
                        repeatCount = 0;
                    }
                }
                if(repeatCount * 4 >= array.length){
                    return true;
                }
                // Also records each neighbour difference for the third check; the list is complete
                // only when this loop runs to the end.
                diffRecord.add(array[i]-array[i+1]);
            }
            //相邻的差值为1、-1或0的数字大于等于1/2（如1,2,3或3,2,1）
            cs = 0;
            // A repeat of the same difference of 1, -1 or 0 raises cs, and anything else lowers
            // it; intValue avoids comparing boxed Integers by identity. For "123456" the
            // differences are all -1 and the size is 5, so cs=1 at i=0 meets 5/2-1=1.
            for(int i=0;i<diffRecord.size()-1;++i){
                if((1 == diffRecord.get(i)
                        || -1 == diffRecord.get(i)
                        || 0 == diffRecord.get(i))
                        && diffRecord.get(i).intValue() == diffRecord.get(i+1).intValue()){
                    cs++;
                }else{
                    if(cs>0){
                        cs--;
                    }
                }
                if(cs > 0 && cs >= (diffRecord.size()/2 -1)){
                    return true;
                }
            }
        }
        return false;
    }
}
