/*
 * Declares an empty package-private class with no members or behaviour.
 */
package com.bravitor.c01.wechatshare;

class WechatShareUtil {
}
