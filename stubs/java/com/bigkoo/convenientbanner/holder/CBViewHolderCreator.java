// Stand-in for ConvenientBanner 2.0.5 (com.bigkoo:convenientbanner), not served by any registry here.
package com.bigkoo.convenientbanner.holder;

/**
 * Gives a new Holder for each banner page.
 */
public interface CBViewHolderCreator<VH extends Holder> {

    VH createHolder();
}
