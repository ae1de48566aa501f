package com.fenbetia.common.model;

/**
 * One entry of HomeBean.data; nothing reads its content.
 */
public class HomeDataBean {
}
