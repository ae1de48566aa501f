/*
 * Generic response holder pairing a boolean code and a message with one typed data value.
 */
package com.fenbetia.common.model;

public class AIBaseHomeResult<T> {
    public boolean code;
    public T data;
    public String message;
}
