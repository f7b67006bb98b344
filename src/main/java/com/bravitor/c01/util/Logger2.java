package com.bravitor.c01.util;

import b.c.a.e_2;

/**
 * info, error and warn forward the message unchanged, with no tag.
 */
public class Logger2 {

    public static void info(String logMsg) {
        e_2.a(logMsg);
    }

    public static void infoWithTag(String tag, String logMsg) {
    }

    public static void error(String logMsg) {
        e_2.b(logMsg);
    }

    public static void errorWithTag(String tag, String logMsg) {
    }

    public static void warn(String logMsg) {
        e_2.c(logMsg);
    }

    public static void warnWithTag(String tag, String logMsg) {
    }
}
