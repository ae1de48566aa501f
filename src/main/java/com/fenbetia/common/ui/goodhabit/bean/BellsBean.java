/*
 * One ring entry: its id, name, URL and a selection flag.
 */
package com.fenbetia.common.ui.goodhabit.bean;

public class BellsBean {
    public String ringid;
    public String ringname;
    public String ringurl;
    public boolean select;
}
