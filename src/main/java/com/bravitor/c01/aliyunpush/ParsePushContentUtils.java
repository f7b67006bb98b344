package com.bravitor.c01.aliyunpush;

import androidx.annotation.Keep;

/**
 * 后台透传内容解析工具类
 */
@Keep
public class ParsePushContentUtils {

}
