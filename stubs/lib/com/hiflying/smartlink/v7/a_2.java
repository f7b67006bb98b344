package com.hiflying.smartlink.v7;

import com.hiflying.smartlink.SmartLinker;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Stand-in for HiFlying SmartLink v7 (MulticastSmartLinker, obfuscated names kept): mix type 2
 * also sends each frame to a multicast group, unless "smartlink.host" names the one target.
 */
public class a_2 extends SmartLinker {

    private static a_2 instance;
    private int mixType = 1;

    public static synchronized a_2 g() {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    public void a(int mixType) {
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
