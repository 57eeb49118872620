/*
 * A LinearLayoutManager that measures itself as the sum of all of its items along the scroll axis,
 * so the RecyclerView can take the size of its whole content. onMeasure runs through every adapter
 * position and calls measureScrapChild, which gets a view from the Recycler, binds it, measures it
 * with its margins and hands it back. The cross-axis size is taken from the first item, and an
 * EXACTLY spec replaces the computed size.
 */
package com.alveren.habits.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class CustomLinearLayoutManager extends LinearLayoutManager {

  /**
   * Scratch output reused for each item: index 0 holds the width and index 1 the height, both
   * including margins.
   */
  private int[] mMeasuredDimension = new int[2];
  public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
    super(context, orientation, reverseLayout);
  }

  @Override
  public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {

    final int widthMode = View.MeasureSpec.getMode(widthSpec);
    final int heightMode = View.MeasureSpec.getMode(heightSpec);
    final int widthSize = View.MeasureSpec.getSize(widthSpec);
    final int heightSize = View.MeasureSpec.getSize(heightSpec);
    int width = 0;
    int height = 0;
    // Every item is bound and measured on each pass, so the work grows with the item count.
    for (int i = 0; i < getItemCount(); i++) {
      if (getOrientation() == HORIZONTAL) {
        // The scroll-axis spec is UNSPECIFIED, which lets each item take its own size along that
        // axis.
        measureScrapChild(recycler, i,
                View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                heightSpec,
                mMeasuredDimension);

        width = width + mMeasuredDimension[0];
        if (i == 0) {
          // The cross axis uses the first item only: items 40 and 60 tall give a height of 40.
          // With no items the result is 0 unless the spec is EXACTLY.
          height = mMeasuredDimension[1];
        }
      } else {
        measureScrapChild(recycler, i,
                widthSpec,
                View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                mMeasuredDimension);
        height = height + mMeasuredDimension[1];
        if (i == 0) {
          width = mMeasuredDimension[0];
        }
      }
    }
    // Only EXACTLY changes the result. AT_MOST and UNSPECIFIED keep the summed size, even when it
    // exceeds widthSize; the later cases have no statements, so falling through changes nothing.
    switch (widthMode) {
      case View.MeasureSpec.EXACTLY:
        width = widthSize;
      case View.MeasureSpec.AT_MOST:
      case View.MeasureSpec.UNSPECIFIED:
    }

    switch (heightMode) {
      case View.MeasureSpec.EXACTLY:
        height = heightSize;
      case View.MeasureSpec.AT_MOST:
      case View.MeasureSpec.UNSPECIFIED:
    }

    setMeasuredDimension(width, height);
  }
  private void measureScrapChild(RecyclerView.Recycler recycler, int position, int widthSpec,
                                 int heightSpec, int[] measuredDimension) {
    View view = recycler.getViewForPosition(position);
    // bind the item's data before measuring it
    recycler.bindViewToPosition(view, position);
    if (view != null) {
      RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
      // Combines the parent spec, this manager's padding and the item's layout-param width into
      // the child spec.
      int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
              getPaddingLeft() + getPaddingRight(), p.width);
      int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
              getPaddingTop() + getPaddingBottom(), p.height);
      view.measure(childWidthSpec, childHeightSpec);
      // Margins are added so that the sums include the space around each item.
      measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
      measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
      // Hands the measured view back to the Recycler so that layout can reuse it.
      recycler.recycleView(view);
    }
  }
}
