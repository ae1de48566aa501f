package com.fenbetia.common.autosize.unit;

/**
 * A subclass unit of physical category units {@link android.util.TypedValue}
 *
 */
public enum Subunits {
    /**
     * NONE selects no subunit; PT, IN and MM are the physical subunits.
     */
    NONE,
    PT,
    IN,
    MM
}
