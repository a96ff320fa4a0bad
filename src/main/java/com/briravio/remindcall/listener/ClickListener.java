package com.briravio.remindcall.listener;

import android.view.View;

/**
 * Row clicks of a RecyclerView, reported by RecyclerTouchListener with the adapter position.
 */
public interface ClickListener {
    void onClick(View view, int position);

    void onLongClick(View view, int position);
}
