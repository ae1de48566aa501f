package com.fenbetia.common.util;

/**
 * Log output of the app: the same as the library's (one tag, e/w/d).
 */
public class LogUtils extends com.fenbetia.talkypenlibrary.util.LogUtils {
}
