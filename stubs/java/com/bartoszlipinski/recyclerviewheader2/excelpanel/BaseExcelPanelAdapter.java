// Stand-in for ExcelPanel (zhouchaoyuan's, vendored by the app under
// com.bartoszlipinski.recyclerviewheader2.excelpanel), not served by any registry here.
package com.bartoszlipinski.recyclerviewheader2.excelpanel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The data of an ExcelPanel and the views for it: a top row of T, a left column of L and a grid
 * of M (majorData.get(row).get(column)), each made and bound through view holders.
 *
 * @param <T> top header items
 * @param <L> left header items
 * @param <M> cells
 */
public abstract class BaseExcelPanelAdapter<T, L, M> {

    protected Context context;

    protected List<T> topData;

    protected List<L> leftData;

    protected List<List<M>> majorData;

    private ExcelPanel mPanel;

    public BaseExcelPanelAdapter(Context context) {
        this.context = context;
    }

    public void setAllData(List<L> leftData, List<T> topData, List<List<M>> majorData) {
        this.leftData = leftData;
        this.topData = topData;
        this.majorData = majorData;
        if (mPanel != null) {
            mPanel.rebuild();
        }
    }

    public T getTopItem(int position) {
        return topData == null || position < 0 || position >= topData.size() ? null : topData.get(position);
    }

    public L getLeftItem(int position) {
        return leftData == null || position < 0 || position >= leftData.size() ? null : leftData.get(position);
    }

    public M getMajorItem(int verticalPosition, int horizontalPosition) {
        if (majorData == null || verticalPosition < 0 || verticalPosition >= majorData.size()) {
            return null;
        }
        List<M> row = majorData.get(verticalPosition);
        return row == null || horizontalPosition < 0 || horizontalPosition >= row.size() ? null : row.get(horizontalPosition);
    }

    int getTopCount() {
        return topData == null ? 0 : topData.size();
    }

    int getLeftCount() {
        return leftData == null ? 0 : leftData.size();
    }

    void setExcelPanel(ExcelPanel panel) {
        mPanel = panel;
    }

    public abstract RecyclerView.ViewHolder onCreateCellViewHolder(ViewGroup parent, int itemType);

    public abstract void onBindCellViewHolder(RecyclerView.ViewHolder holder, int verticalPosition, int horizontalPosition);

    public abstract RecyclerView.ViewHolder onCreateTopViewHolder(ViewGroup parent, int itemType);

    public abstract void onBindTopViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract RecyclerView.ViewHolder onCreateLeftViewHolder(ViewGroup parent, int itemType);

    public abstract void onBindLeftViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract View onCreateTopLeftView();
}
