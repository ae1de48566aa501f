/*
 * Empty class with no fields, so an instance carries only its type.
 */
package com.fenbetia.common.model;

public class CloseMusicEvent {

}
