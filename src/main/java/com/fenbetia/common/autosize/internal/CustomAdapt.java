package com.fenbetia.common.autosize.internal;

/**
 * Implemented by a page that supplies its own design size and base axis.
 */
public interface CustomAdapt {

    /**
     * Customize the design drawing size
     *
     * @return design drawing size in dp
     */
    float getSizeInDp();


    /**
     * Whether to adapt based on width
     *
     * @return Base on width
     */
    boolean isBaseOnWidth();

}
