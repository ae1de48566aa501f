/*
 * Holds one MiddleBean, reachable as a public field or through the getter and setter.
 */
package com.fenbetia.common.model;

public class YoYoCover {
    
    public MiddleBean middle;

    public MiddleBean getMiddle() {
        return middle;
    }

    public void setMiddle(MiddleBean middle) {
        this.middle = middle;
    }

}
