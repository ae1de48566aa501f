/*
 * Caches child views in a SparseArray kept as the row's tag, so each id is found once; any other
 * tag type fails the cast.
 */
package com.fenbetia.common.adpter;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder
{
	@SuppressWarnings("unchecked")
	public static <T extends View> T getView(View cView, int viewId)
	{
		SparseArray<View> holder = (SparseArray<View>) cView.getTag();
		if (holder == null)
		{
			holder = new SparseArray<View>();
			cView.setTag(holder);
		}
		View childView = holder.get(viewId);
		if (childView == null)
		{
			childView = cView.findViewById(viewId);
			holder.put(viewId, childView);
		}
		return (T) childView;
	}
}
