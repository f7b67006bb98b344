package com.hiflying.smartlink.v3;

import com.hiflying.smartlink.SmartLinker;

/**
 * Stand-in for HiFlying SmartLink v3 (SnifferSmartLinker, obfuscated names kept): broadcast only.
 */
public class a_2 extends SmartLinker {

    private static a_2 instance;

    public static synchronized a_2 g() {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }
}
