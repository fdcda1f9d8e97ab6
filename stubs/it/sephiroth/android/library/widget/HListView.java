// Stand-in for it.sephiroth.android.library.widget.HListView (not served by any registry): a
// small horizontal list. It holds one child view per adapter item in a row; a tap on a child
// checks it (single choice) and calls the item click listener with its position.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HListView extends AdapterView<ListAdapter> {

    public static final int CHOICE_MODE_NONE = 0;
    public static final int CHOICE_MODE_SINGLE = 1;

    private final LinearLayout row;
    private ListAdapter adapter;
    private int choiceMode = CHOICE_MODE_NONE;

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        addView(row);
    }

    public void setChoiceMode(int choiceMode) {
        this.choiceMode = choiceMode;
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        row.removeAllViews();
        // A null adapter throws, and later data changes never show; the library accepts null and
        // observes the adapter.
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final View child = adapter.getView(position, null, row);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (choiceMode == CHOICE_MODE_SINGLE) {
                        for (int j = 0; j < row.getChildCount(); j++) {
                            row.getChildAt(j).setActivated(j == position);
                        }
                    }
                    performItemClick(child, position, HListView.this.adapter.getItemId(position));
                }
            });
            row.addView(child);
        }
    }

    /** Scrolls so that the item at position starts offset pixels from the left edge. */
    public void smoothScrollToPositionFromLeft(int position, int offset) {
        smoothScrollTo(row.getChildAt(position).getLeft() - offset, 0);
    }
}
