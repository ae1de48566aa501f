/*
 * Generic list response with an int code, a total, a message and an ArrayList of typed items.
 */
package com.fenbetia.common.model;

import java.util.ArrayList;

public class AIBaseResult<T> {
    public int code;
    public int total;
    public ArrayList<T> data;
    public String msg;
}
