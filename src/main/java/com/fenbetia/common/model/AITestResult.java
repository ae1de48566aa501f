/*
 * Response holder with a boolean code, a message and a list of AIHomeBean categories.
 */
package com.fenbetia.common.model;

import java.util.ArrayList;

public class AITestResult {

    public boolean code;

    public String message;

    public ArrayList<AIHomeBean> data;

}
