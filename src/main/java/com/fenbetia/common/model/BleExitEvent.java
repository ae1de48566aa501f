/*
 * Carries two boolean flags, both false until set.
 */
package com.fenbetia.common.model;

public class BleExitEvent {
	public boolean wifi4wifi1exist;
	public boolean wifi4wifi2exist;
}
