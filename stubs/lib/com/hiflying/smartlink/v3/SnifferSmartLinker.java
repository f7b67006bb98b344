package com.hiflying.smartlink.v3;

import com.hiflying.smartlink.SmartLinker;

/**
 * Stand-in for HiFlying SmartLink v3's SnifferSmartLinker: broadcast only.
 */
public class SnifferSmartLinker extends SmartLinker {

    private static SnifferSmartLinker instance;

    public static synchronized SnifferSmartLinker getInstance() {
        if (instance == null) {
            instance = new SnifferSmartLinker();
        }
        return instance;
    }
}
