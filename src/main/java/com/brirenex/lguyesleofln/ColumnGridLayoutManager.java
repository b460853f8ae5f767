package com.brirenex.lguyesleofln;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * Calculates the number of columns to display the recycler view contents
 * based on the size of the screen
 */

public class ColumnGridLayoutManager extends GridLayoutManager {
	
	/**
	 * Weak so this manager never keeps a detached view alive. While empty, calculateSpanCount
	 * returns its input unchanged.
	 */
	protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);

	/**
	 * Calculates the span count from the width of the attached recycler view.
	 * Returns the given span count if it cannot be calculated yet.
	 */
	protected final int calculateSpanCount(int calculatedSpanCount) {
		RecyclerView recyclerView = recyclerViewRef.get();
		if (recyclerView == null) {
			return calculatedSpanCount;
		}
		// Width is 0 before the first layout. The listener removes itself and recalculates once a
		// width exists.
		if (recyclerView.getWidth() == 0) {
			// Not laid out yet: recalculate once it is
			recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutSpanUpdater(recyclerView));
			return calculatedSpanCount;
		}

		Context context = recyclerView.getContext();
		
		if (DisplayUtils.isLargeScreen(context)){
			// Calculate max number of columns
			final int maxRecyclerWidth = recyclerView.getWidth();
			// Target column width. calculatedSpanCount must be above 0 or this divides by zero.
			// Example: a 1200px screen at 3 spans gives 400px. A 1000px view then gives 333 (diff
			// 67) at 3 spans and 250 (diff 150) at 4, so the search stops and keeps 3.
			final int columnWidthPixels = DisplayUtils.getScreenWidth(context) / calculatedSpanCount;

			// Determine span count
			int bestSpanCount = calculatedSpanCount;
			int priorDif = Integer.MAX_VALUE;
			int bestDif = Integer.MAX_VALUE;
			// Start at the given span count; try up to 8 more spans
			for (int i=0; i<9; i++){
				final int candidateSpanCount = calculatedSpanCount + i;
				int dif = Math.abs((maxRecyclerWidth / candidateSpanCount) - columnWidthPixels);

				if (dif < bestDif){
					bestDif = dif;
					bestSpanCount = candidateSpanCount;
				}
				// Stops at the first increase in difference, assuming the differences only fall
				// and then rise.
				if (dif > priorDif){
					break; // If dif gets worse, finish with this count
				}
				priorDif = dif;
			}

			calculatedSpanCount = bestSpanCount;
		}

		return calculatedSpanCount;
	}

	/**
	 * The span count given at construction; the target column width is taken from it.
	 */
	private final int requestedSpanCount;

	public ColumnGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
		requestedSpanCount = spanCount;
	}

	@Override
	public void onAttachedToWindow(RecyclerView view) {
		super.onAttachedToWindow(view);

		// Attach to window: new weak reference
		recyclerViewRef = new WeakReference<>(view);

		// Set the span count
		setSpanCount(calculateSpanCount(requestedSpanCount));
	}

	/**
	 * Last span count set on this layout manager
	 */
	protected int spanCount;

	@Override
	public void setSpanCount(int spanCount) {
		super.setSpanCount(spanCount);
		this.spanCount = spanCount;
	}

	@Override
	public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
		super.onDetachedFromWindow(view, recycler);
		// Detach from window: remove weak reference
		recyclerViewRef = new WeakReference<>(null);
	}


	protected final class GlobalLayoutSpanUpdater implements ViewTreeObserver.OnGlobalLayoutListener {

		private RecyclerView recyclerView;

		public GlobalLayoutSpanUpdater(RecyclerView recyclerView) {
			this.recyclerView = recyclerView;
		}

		@SuppressLint("ObsoleteSdkIntTest")
		@SuppressWarnings("deprecation")
		@Override
		public final void onGlobalLayout() {
			// removeOnGlobalLayoutListener only exists from Jelly Bean. Removing the listener
			// first makes it fire once.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			} else {
				recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
			setSpanCount(calculateSpanCount(requestedSpanCount));
		}
	}

}
