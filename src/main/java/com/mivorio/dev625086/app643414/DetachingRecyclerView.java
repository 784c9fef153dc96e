/*
 * A RecyclerView that drops its adapter as soon as it leaves the window, so the adapter and its
 * views are not kept bound after detach.
 */
package com.mivorio.dev625086.app643414;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {

    public DetachingRecyclerView(final Context context) {
        super(context);
    }

    public DetachingRecyclerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A null adapter unbinds the current one, and true asks RecyclerView to remove and recycle
        // the existing child views.
        swapAdapter(null, true);
    }

}
