package com.mivorio.dev625086.app643414;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * A {@link android.support.v7.widget.GridLayoutManager} that dynamically calculates
 * and sets the number of columns on tablets so that each column is close to a
 * reference width; otherwise the given number of columns is used.
 */
public class ColumnGridLayoutManager extends GridLayoutManager {
  /**
   * Mirrors the last span count set. Each recompute stores its result here and starts its search
   * from it, so the column count never drops below an earlier result.
   */
  protected int spanCount;
  /**
   * Held weakly so the layout manager does not keep a RecyclerView alive. It is cleared on detach.
   */
  protected WeakReference<RecyclerView> recyclerView = new WeakReference<RecyclerView>(null);

  public ColumnGridLayoutManager(Context context, int columns) {
    super(context, columns);
  }

  @Override
  public void setSpanCount(int spanCount) {
    super.setSpanCount(spanCount);
    this.spanCount = spanCount;
  }

  /**
   * Called when LayoutManager is attached to a RecyclerView.
   *
   * @param view The RecyclerView instance to which LayoutManager is attached
   */
  @Override
  public void onAttachedToWindow(RecyclerView view) {
    super.onAttachedToWindow(view);
    recyclerView = new WeakReference<RecyclerView>(view);
    // Gives the base count until the view has a width, then the best tablet count.
    setSpanCount(computeColumnCount(spanCount));
  }

  /**
   * Called when LayoutManager is detached from a RecyclerView.
   *
   * @param view RecyclerView being detached
   * @param recycler Recycler instance of the RecyclerView
   */
  @Override
  public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
    super.onDetachedFromWindow(view, recycler);
    recyclerView = new WeakReference<RecyclerView>(null);
  }

  protected final int computeColumnCount(int minSpanCount) {
    // Return the minimum number of columns if something is wrong, otherwise
    // start looking for a better number.
    int newSpanCount = minSpanCount;
    RecyclerView view = recyclerView.get();
    if (view == null) {
      return newSpanCount;
    }
    int viewWidth = view.getWidth();
    // No width yet: the count stays unchanged, and a listener recomputes it after the first
    // layout.
    if (viewWidth == 0) {
      // The view hasn't been laid out yet, so the span count is computed
      // again once the view has been laid out.
      view.getViewTreeObserver().addOnGlobalLayoutListener(new SpanCountLayoutListener(view));
    } else if (ScreenUtils.isTablet(view.getContext())) {
      // Start at the minimum number of columns.
      newSpanCount = minSpanCount;
      Context context = view.getContext();
      // minSpanCount must be at least 1 or this divides by zero.
      int columnWidth = ScreenUtils.getReferenceWidth(context) / newSpanCount;
      int newColumnWidth;
      int columnWidthDiff;
      // The smallest difference found so far between a column width and the
      // reference width of one column.
      int columnWidthDiffMin = Integer.MAX_VALUE;
      // Tries at most nine counts, from minSpanCount to minSpanCount + 8. Example: reference 1200
      // and minimum 2 give a target of 600. A 2000-wide view gives 1000 (diff 400), 666 (diff 66)
      // and 500 (diff 100), so 3 is chosen.
      for (int i=minSpanCount; i<minSpanCount + 9; i++) {
        newColumnWidth = viewWidth / i;
        columnWidthDiff = Math.abs(newColumnWidth - columnWidth);
        // On an equal difference the smaller count is kept and the search continues.
        if (columnWidthDiff < columnWidthDiffMin) {
          // Record this as the working column width difference.
          columnWidthDiffMin = columnWidthDiff;
          newSpanCount = i;
        } else if (columnWidthDiff > columnWidthDiffMin) {
          // The column width difference has got bigger than with the previous
          // (smaller) span count, which is assumed to have the optimal column
          // width, so stop here.
          break;
        }
      }
    }
    return newSpanCount;
  }
  
  protected final class SpanCountLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private RecyclerView view;
    
    public SpanCountLayoutListener(RecyclerView view) {
      super();
      this.view = view;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @SuppressWarnings("deprecation")
    @Override
    public final void onGlobalLayout() {
      View view = this.view;
      // removeOnGlobalLayoutListener exists only from API 16. Earlier versions use the deprecated
      // name.
      if (Build.VERSION.SDK_INT < 16) {
        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
      } else {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
      }
      GridLayoutManager layoutManager = (GridLayoutManager) this.view.getLayoutManager();
      // Uses the view's current layout manager, which must still be a GridLayoutManager or the
      // cast throws.
      layoutManager.setSpanCount(computeColumnCount(spanCount));
    }
  }  
}
