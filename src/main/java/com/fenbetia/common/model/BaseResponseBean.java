package com.fenbetia.common.model;

/**
 * Common part of every server reply: a status code ("success"/"ok" on success) and a message.
 */
public class BaseResponseBean {
    public String code;

    public String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
