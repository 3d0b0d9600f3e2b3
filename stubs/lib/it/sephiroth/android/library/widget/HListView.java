// Stand-in for the HListView library's it.sephiroth.android.library.widget.HListView, which is not
// served: a small horizontal list. It holds a HorizontalScrollView with a horizontal LinearLayout,
// fills it with all of the adapter's views side by side (no recycling) on setAdapter and whenever
// the adapter reports a change, and reports a tap on an item view with its position.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HListView extends AdapterView<ListAdapter> {
    private final HorizontalScrollView scrollView;
    private final LinearLayout itemsLayout;
    private ListAdapter adapter;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillItems();
        }
    };

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.HORIZONTAL);
        scrollView.addView(itemsLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }

        this.adapter = adapter;

        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }

        fillItems();
    }

    /**
     * Position of the first item that is at least partly visible at the current scroll.
     */
    public int getFirstVisiblePosition() {
        int scrollX = scrollView.getScrollX();

        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            if (itemsLayout.getChildAt(i).getRight() > scrollX) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Scrolls by the distance in pixels once the items are laid out. The stand-in jumps there at
     * once; duration and linear are not used.
     */
    public void forceSmoothScrollBy(int distance, int duration, boolean linear) {
        scrollView.post(() -> scrollView.scrollBy(distance, 0));
    }

    private void fillItems() {
        itemsLayout.removeAllViews();

        if (adapter == null) {
            return;
        }

        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final View itemView = adapter.getView(position, null, itemsLayout);
            itemView.setOnClickListener(v -> performItemClick(v, position, adapter.getItemId(position)));
            itemsLayout.addView(itemView);
        }
    }
}
