/*
 * Wraps one YoYoCover, which callers reach either directly or through the getter and setter.
 */
package com.fenbetia.common.model;

public class YoYoAlbum {

	public YoYoCover cover;

	public YoYoCover getCover() {
		return cover;
	}

	public void setCover(YoYoCover cover) {
		this.cover = cover;
	}

}
