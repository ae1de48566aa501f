/*
 * Empty class with no fields or methods, so it adds nothing beyond Object.
 */
package com.fenbetia.common.model;

public class YoYoBaseResponseBean {
}
