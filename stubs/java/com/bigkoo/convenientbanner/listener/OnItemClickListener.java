// Stand-in for ConvenientBanner 2.0.5 (com.bigkoo:convenientbanner), not served by any registry here.
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {

    void onItemClick(int position);
}
