/*
 * Robolectric tests that fix the span count ColumnGridLayoutManager reports, starting from a
 * constructor count of 3. With large-screen qualifiers the count follows the RecyclerView's
 * laid-out width. A zero width keeps the count until a global-layout event, and a manager swapped
 * in before then is left alone. With small-screen qualifiers the count stays at 3 whatever the
 * width.
 */
package com.brirenex.lguyesleofln;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ColumnGridLayoutManagerTest {

	private final RecyclerView view = new RecyclerView(RuntimeEnvironment.getApplication());
	private final ColumnGridLayoutManager manager = new ColumnGridLayoutManager(RuntimeEnvironment.getApplication(), 3);

	/**
	 * Sets the manager, lays the view out at the given width and then calls onAttachedToWindow
	 * directly; each test reads the span count only after this sequence.
	 */
	private int spanCountAtWidth(int width) {
		view.setLayoutManager(manager);
		view.layout(0, 0, width, 500);
		manager.onAttachedToWindow(view);
		return manager.getSpanCount();
	}

	/** A 1200px screen at 3 spans aims at 400px columns. */
	@Test
	@Config(qualifiers = "w1200dp-h800dp-large-mdpi")
	public void largeScreenFollowsTheViewWidth() {
		assertEquals(3, spanCountAtWidth(1000));
		assertEquals(4, spanCountAtWidth(1600));
	}

	@Test
	@Config(qualifiers = "w1200dp-h800dp-large-mdpi")
	public void beforeLayoutKeepsTheCountUntilLaidOut() {
		// A zero width leaves the count at 3. The count becomes 4 only after the view is laid out
		// at 1600 and the global-layout callback is dispatched.
		assertEquals(3, spanCountAtWidth(0));
		view.layout(0, 0, 1600, 500);
		view.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(4, manager.getSpanCount());
	}

	/** The update waiting for the first layout leaves a manager set in the meantime alone. */
	@Test
	@Config(qualifiers = "w1200dp-h800dp-large-mdpi")
	public void aManagerSetBeforeLayoutKeepsItsCount() {
		assertEquals(3, spanCountAtWidth(0));
		GridLayoutManager other = new GridLayoutManager(RuntimeEnvironment.getApplication(), 3);
		view.setLayoutManager(other);
		view.layout(0, 0, 1600, 500);
		view.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(3, other.getSpanCount());
	}

	@Test
	@Config(qualifiers = "w1200dp-h800dp-small-mdpi")
	public void smallScreenKeepsTheGivenCount() {
		// At 1600, the width that gives 4 under the large qualifier, the small qualifier still
		// reports 3.
		assertEquals(3, spanCountAtWidth(1600));
	}
}
