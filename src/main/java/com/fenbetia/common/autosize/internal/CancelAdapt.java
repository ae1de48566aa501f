package com.fenbetia.common.autosize.internal;

/**
 * Cancel the adaptation of objects
 */
public interface CancelAdapt {}
