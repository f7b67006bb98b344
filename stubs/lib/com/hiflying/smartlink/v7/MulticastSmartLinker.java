package com.hiflying.smartlink.v7;

import com.hiflying.smartlink.SmartLinker;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Stand-in for HiFlying SmartLink v7's MulticastSmartLinker: mix type 2 also sends each frame to a
 * multicast group, unless "smartlink.host" names the one target.
 */
public class MulticastSmartLinker extends SmartLinker {

    private static MulticastSmartLinker instance;
    private int mixType = 1;

    public static synchronized MulticastSmartLinker getInstance() {
        if (instance == null) {
            instance = new MulticastSmartLinker();
        }
        return instance;
    }

    public void setMixType(int mixType) {
        this.mixType = mixType;
    }

    @Override
    protected InetAddress[] targets() throws IOException {
        InetAddress[] base = super.targets();
        if (mixType != 2 || System.getProperty("smartlink.host") != null) { // a set host is the only target
            return base;
        }
        return new InetAddress[]{base[0], InetAddress.getByName("239.0.1.1")};
    }
}
