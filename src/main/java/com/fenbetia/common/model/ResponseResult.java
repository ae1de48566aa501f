package com.fenbetia.common.model;

/**
 * The "result" object of a ResponseBean; nothing reads its content.
 */
public class ResponseResult {
}
