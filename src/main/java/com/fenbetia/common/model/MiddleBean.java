package com.fenbetia.common.model;

/**
 * The middle-size cover of YoYoCover; nothing reads its content.
 */
public class MiddleBean {
}
