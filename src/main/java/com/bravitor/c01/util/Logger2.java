/*
 * Thin static wrapper over XLog. Info, warn and error each come plain and with a tag, and debug
 * only plain. The short aliases i, w, e, log, logInfo and logInfoWithTag forward to these, so each
 * call ends in a single XLog call at the matching level.
 */
package com.bravitor.c01.util;

import com.elvishew.xlog.XLog;

public class Logger2 {

    public static void info(String logMsg) {
        XLog.i(logMsg);
    }

    public static void infoWithTag(String tag, String logMsg) {
        XLog.tag(tag).i(logMsg);
    }

    public static void error(String logMsg) {
        XLog.e(logMsg);
    }

    public static void errorWithTag(String tag, String logMsg) {
        XLog.tag(tag).e(logMsg);
    }

    public static void warn(String logMsg) {
        XLog.w(logMsg);
    }

    public static void warnWithTag(String tag, String logMsg) {
        XLog.tag(tag).w(logMsg);
    }

    public static void debug(String logMsg) {
        XLog.d(logMsg);
    }

    public static void logInfo(String logMsg) {
        info(logMsg);
    }

    public static void logInfoWithTag(String tag, String logMsg) {
        infoWithTag(tag, logMsg);
    }

    public static void log(String logMsg) {
        info(logMsg);
    }

    public static void i(String logMsg) {
        info(logMsg);
    }

    public static void w(String logMsg) {
        warn(logMsg);
    }

    public static void e(String logMsg) {
        error(logMsg);
    }
}
