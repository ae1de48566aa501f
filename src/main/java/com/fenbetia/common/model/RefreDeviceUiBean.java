/*
 * Has only an empty constructor, so an instance carries just its type.
 */
package com.fenbetia.common.model;

public class RefreDeviceUiBean {
	
	public RefreDeviceUiBean(){
		
	}
}
