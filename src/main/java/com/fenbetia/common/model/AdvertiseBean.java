/*
 * Response holder with a string code and a list of TagContentDB entries.
 */
package com.fenbetia.common.model;

import java.util.ArrayList;

public class AdvertiseBean {
    public String code;
    public ArrayList<TagContentDB> data;
}
