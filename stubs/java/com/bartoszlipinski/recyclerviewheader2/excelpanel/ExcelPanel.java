// Stand-in for ExcelPanel (zhouchaoyuan's, vendored by the app under
// com.bartoszlipinski.recyclerviewheader2.excelpanel), not served by any registry here.
package com.bartoszlipinski.recyclerviewheader2.excelpanel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

/**
 * A plain grid of the adapter's views: the top-left view and the top items in the first row, then
 * for each left item a row of it and its cells. A TableLayout lines up column widths and row
 * heights; the grid scrolls both ways. Every data change rebuilds it.
 */
public class ExcelPanel extends FrameLayout {

    private final TableLayout mTable;

    private BaseExcelPanelAdapter mAdapter;

    public ExcelPanel(Context context) {
        this(context, null);
    }

    public ExcelPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        ScrollView vertical = new ScrollView(context);
        HorizontalScrollView horizontal = new HorizontalScrollView(context);
        mTable = new TableLayout(context);
        horizontal.addView(mTable, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        vertical.addView(horizontal, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(vertical, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(BaseExcelPanelAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.setExcelPanel(null);
        }
        mAdapter = adapter;
        adapter.setExcelPanel(this);
        rebuild();
    }

    @SuppressWarnings("unchecked")
    void rebuild() {
        mTable.removeAllViews();
        if (mAdapter == null) {
            return;
        }
        int columns = mAdapter.getTopCount();
        TableRow top = new TableRow(getContext());
        addCell(top, mAdapter.onCreateTopLeftView());
        for (int i = 0; i < columns; i++) {
            RecyclerView.ViewHolder holder = mAdapter.onCreateTopViewHolder(top, 0);
            mAdapter.onBindTopViewHolder(holder, i);
            addCell(top, holder.itemView);
        }
        mTable.addView(top);
        for (int row = 0; row < mAdapter.getLeftCount(); row++) {
            TableRow tableRow = new TableRow(getContext());
            RecyclerView.ViewHolder left = mAdapter.onCreateLeftViewHolder(tableRow, 0);
            mAdapter.onBindLeftViewHolder(left, row);
            addCell(tableRow, left.itemView);
            for (int column = 0; column < columns; column++) {
                RecyclerView.ViewHolder cell = mAdapter.onCreateCellViewHolder(tableRow, 0);
                mAdapter.onBindCellViewHolder(cell, row, column);
                addCell(tableRow, cell.itemView);
            }
            mTable.addView(tableRow);
        }
    }

    /**
     * A view made with other layout params keeps its size and margins in the row. (TableRow's own
     * conversion leaves the view spanning no column.)
     */
    private static void addCell(TableRow row, View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null || params instanceof TableRow.LayoutParams) {
            row.addView(view);
            return;
        }
        TableRow.LayoutParams cellParams = new TableRow.LayoutParams(params.width, params.height);
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
            cellParams.setMargins(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin);
        }
        row.addView(view, cellParams);
    }
}
