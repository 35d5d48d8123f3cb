/*
 * Shows header views above a grid's items, each header spanning a full row. addHeaderView wraps
 * every header in a full-width container and appends it to a list. setAdapter hands that same list
 * to a HeaderGridWrapper when any header exists. onMeasure then passes the measured column count
 * to the wrapper, which maps positions so each header fills one row of numColumns cells ahead of
 * the wrapped items. Headers must come before setAdapter; later additions work only when a wrapper
 * is already installed.
 */
package com.gallador.caresnet.util;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView that shows header views above its items, each header spanning a whole row.
 */
public class HeaderGridView extends GridView {

    /**
     * Per-header record: the wrapping container, the object getItem returns for the header's first
     * cell, and whether isEnabled reports that cell as clickable.
     */
    private static class FixedViewInfo {
        ViewGroup viewContainer;
        Object data;
        boolean isSelectable;
    }

    /**
     * The wrapper holds this same list object, not a copy, so a header added after setAdapter
     * appears in the wrapper once it is notified.
     */
    private final List<FixedViewInfo> headerViewInfos = new ArrayList<>();

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addHeaderView(View v) {
        addHeaderView(v, null, true);
    }

    /**
     * Headers must be added before setAdapter, as with ListView.
     */
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        ListAdapter adapter = getAdapter();
        // A plain adapter means setAdapter ran with no headers, so there is no wrapper to show a
        // new header.
        if (adapter != null && !(adapter instanceof HeaderGridWrapper)) {
            throw new IllegalStateException("Cannot add header view to grid -- setAdapter has already been called.");
        }

        FixedViewInfo info = new FixedViewInfo();
        // Wrapping lets the header be measured to the whole grid width instead of one column's
        // width.
        FrameLayout container = new FullWidthFixedViewLayout(getContext());
        container.addView(v);
        info.viewContainer = container;
        info.data = data;
        info.isSelectable = isSelectable;
        headerViewInfos.add(info);

        // Makes the grid re-read getCount, which now includes one more row of header cells.
        if (adapter != null) {
            ((HeaderGridWrapper) adapter).notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // With no headers the adapter is set unwrapped, so any later addHeaderView throws.
        if (headerViewInfos.isEmpty()) {
            super.setAdapter(adapter);
            return;
        }

        HeaderGridWrapper wrapper = new HeaderGridWrapper(headerViewInfos, adapter);
        // Initial count only; onMeasure corrects it once the real column count is known.
        wrapper.setNumColumns(getNumColumns());
        super.setAdapter(wrapper);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The column count is only known for sure after measuring (auto_fit).
        ListAdapter adapter = getAdapter();
        // setNumColumns ignores an unchanged count, so re-measuring does not raise a change
        // notification every pass.
        if (adapter instanceof HeaderGridWrapper) {
            ((HeaderGridWrapper) adapter).setNumColumns(getNumColumns());
        }
    }

    /**
     * Holds a header and measures it to the full width of the grid rather than one column.
     */
    private class FullWidthFixedViewLayout extends FrameLayout {

        FullWidthFixedViewLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Example: a grid measured at 1080 px with 16 px padding on each side gives 1048 px;
            // the parent's measure mode is kept.
            int targetWidth = HeaderGridView.this.getMeasuredWidth()
                    - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(targetWidth, MeasureSpec.getMode(widthMeasureSpec));
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * The adapter the grid really holds once it has headers: each header takes a whole row of
     * cells, its first cell showing the header and the others left blank, followed by the items
     * of the wrapped adapter.
     */
    public static class HeaderGridWrapper implements WrapperListAdapter {

        private final DataSetObservable dataSetObservable = new DataSetObservable();
        private final List<FixedViewInfo> headerViewInfos;
        private final ListAdapter adapter;
        /**
         * Stays 1 until setNumColumns receives a valid count.
         */
        private int numColumns = 1;

        HeaderGridWrapper(List<FixedViewInfo> headerViewInfos, ListAdapter adapter) {
            this.headerViewInfos = headerViewInfos;
            this.adapter = adapter;
        }

        void setNumColumns(int numColumns) {
            // Counts below 1 are ignored and the previous count is kept; an unchanged count skips
            // a redundant notification.
            if (numColumns < 1 || this.numColumns == numColumns) {
                return;
            }
            this.numColumns = numColumns;
            notifyDataSetChanged();
        }

        void notifyDataSetChanged() {
            dataSetObservable.notifyChanged();
        }

        private int getHeaderCellCount() {
            // Example: 2 headers in 3 columns take 6 cells, so item 0 of the wrapped adapter sits
            // at position 6.
            return headerViewInfos.size() * numColumns;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public int getCount() {
            return getHeaderCellCount() + (adapter != null ? adapter.getCount() : 0);
        }

        @Override
        public boolean isEmpty() {
            // True only when there are no headers and the wrapped adapter is absent or empty.
            return (adapter == null || adapter.isEmpty()) && headerViewInfos.isEmpty();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Filler cells are always disabled, so not every item is enabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int headerCells = getHeaderCellCount();
            if (position < headerCells) {
                // Example with 3 columns: position 3 is header 1's first cell, enabled only if
                // that header is selectable; positions 4 and 5 are fillers and always disabled.
                return position % numColumns == 0 && headerViewInfos.get(position / numColumns).isSelectable;
            }
            return adapter != null && adapter.isEnabled(position - headerCells);
        }

        @Override
        public Object getItem(int position) {
            int headerCells = getHeaderCellCount();
            if (position < headerCells) {
                return position % numColumns == 0 ? headerViewInfos.get(position / numColumns).data : null;
            }
            return adapter != null ? adapter.getItem(position - headerCells) : null;
        }

        @Override
        public long getItemId(int position) {
            int headerCells = getHeaderCellCount();
            // Header cells have no id of their own, so they report -1.
            if (position < headerCells || adapter == null) {
                return -1;
            }
            return adapter.getItemId(position - headerCells);
        }

        @Override
        public boolean hasStableIds() {
            return adapter != null && adapter.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int headerCells = getHeaderCellCount();
            if (position < headerCells) {
                ViewGroup headerContainer = headerViewInfos.get(position / numColumns).viewContainer;
                if (position % numColumns == 0) {
                    return headerContainer;
                }
                // The other cells of a header row are invisible fillers of the header's height.
                View filler = convertView != null ? convertView : new View(parent.getContext());
                filler.setVisibility(View.INVISIBLE);
                // Uses the header's current laid-out height, which is 0 before the header has been
                // laid out.
                filler.setMinimumHeight(headerContainer.getHeight());
                return filler;
            }
            // A position past the header cells exists only when the adapter is non-null, because
            // getCount adds items only in that case.
            return adapter.getView(position - headerCells, convertView, parent);
        }

        @Override
        public int getItemViewType(int position) {
            int headerCells = getHeaderCellCount();
            if (position < headerCells) {
                // Header cells are never recycled.
                return AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
            }
            return adapter != null ? adapter.getItemViewType(position - headerCells) : AdapterView.ITEM_VIEW_TYPE_IGNORE;
        }

        @Override
        public int getViewTypeCount() {
            // Header cells use ITEM_VIEW_TYPE_HEADER_OR_FOOTER, which lies outside the counted
            // types, so the wrapped adapter's count is enough.
            return adapter != null ? adapter.getViewTypeCount() : 1;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // The grid's observer listens to both sources: this wrapper's own notifications for
            // new headers and column changes, and the wrapped adapter's item changes.
            dataSetObservable.registerObserver(observer);
            if (adapter != null) {
                adapter.registerDataSetObserver(observer);
            }
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            dataSetObservable.unregisterObserver(observer);
            if (adapter != null) {
                adapter.unregisterDataSetObserver(observer);
            }
        }
    }
}
