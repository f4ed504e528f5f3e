package com.mivorio.dev759040.app897597;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * Handles the layout for an {@link android.support.v7.widget.RecyclerView}.
 */
public class ColumnGridLayoutManager extends GridLayoutManager
{
	/**
	 * The last span count set. When attaching to a {@link android.support.v7.widget.RecyclerView}, its width
	 * is used to re-adjust the span count so columns get closer to the ideal column width.
	 */
	protected int spanCount;
	/**
	 * The span count given at construction, which every adjustment starts from.
	 */
	private final int baseSpanCount;
	/**
	 * Weak, so the manager never keeps a detached RecyclerView alive; a cleared reference makes
	 * calculateSpanCount return its input.
	 */
	protected WeakReference<RecyclerView> attachedRecyclerView = new WeakReference<RecyclerView>(null);

	/**
	 * Construct with given {@link android.content.Context} and number of grid spans ("columns").
	 * 
	 * @param context Current context, will be used to access resources.
	 * @param spanCount The number of columns in the grid.
	 */
	public ColumnGridLayoutManager(Context context, int spanCount)
	{
		super(context, spanCount);
		baseSpanCount = spanCount;
	}

	/**
	 * Calculate the span count, starting from the given one, whose column width is closest to the ideal column width.
	 */
	protected final int calculateSpanCount(int spanCount)
	{
		RecyclerView recyclerView = attachedRecyclerView.get();
		if (recyclerView == null)
		{
			// Adjustments can only start once attached to a RecyclerView
			return spanCount;
		}
		else if (recyclerView.getWidth() == 0)
		{
			// The width can't be retrieved yet, adjust once the width is available
			recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new SpanCountUpdater(recyclerView));
			return spanCount;
		}
		else
		{
			Context context = recyclerView.getContext();
			if (ScreenInfo.shouldAdjustColumns(context))
			{
				// Never go below the original span count
				int bestSpanCount = spanCount;

				// Find the column width that's closest to ideal value
				int recyclerWidth = recyclerView.getWidth();
				// The input span count must be positive, since it is a divisor here and below.
				int desiredColumnWidth = ScreenInfo.getReferenceWidth(context) / spanCount;
				int minDiff = Integer.MAX_VALUE;
				int lastDiff = Integer.MAX_VALUE;
				int tmpSpanCount;
				int actualColumnWidth;
				int thisDiff;
				// Tries at most 9 counts, spanCount to spanCount + 8. Example: reference width
				// 1200, spanCount 2, so the desired width is 600; with a width of 1800, 2 gives a
				// diff of 300, 3 gives 0, and 4 gives 150, which stops the loop with 3.
				for (int spanCountDelta = 0; spanCountDelta < 9; spanCountDelta++)
				{
					tmpSpanCount = spanCount + spanCountDelta;
					actualColumnWidth = recyclerWidth / tmpSpanCount;
					thisDiff = Math.abs(actualColumnWidth - desiredColumnWidth);
					if (thisDiff < minDiff)
					{
						minDiff = thisDiff;
						bestSpanCount = tmpSpanCount;
					}
					else if (thisDiff > lastDiff)
					{
						// After the minimum is reached, the diff will keep climbing, no need to try any further
						break;
					}
					lastDiff = thisDiff;
				}
				return bestSpanCount;
			}
			else
			{
				return spanCount;
			}
		}
	}

	@Override
	public void onAttachedToWindow(RecyclerView recyclerView)
	{
		super.onAttachedToWindow(recyclerView);
		attachedRecyclerView = new WeakReference<RecyclerView>(recyclerView);
		// Recalculation starts from the count given at construction, so attaching again gives the same count.
		setSpanCount(calculateSpanCount(baseSpanCount));
	}

	@Override
	public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler)
	{
		super.onDetachedFromWindow(view, recycler);
		attachedRecyclerView = new WeakReference<RecyclerView>(null);
	}

	@Override
	public void setSpanCount(int spanCount)
	{
		super.setSpanCount(spanCount);
		// Keeps the field equal to the count the grid actually uses.
		this.spanCount = spanCount;
	}

	@SuppressWarnings("deprecation")
	protected final class SpanCountUpdater implements ViewTreeObserver.OnGlobalLayoutListener
	{
		private RecyclerView recyclerView;

		public SpanCountUpdater(RecyclerView recyclerView)
		{
			this.recyclerView = recyclerView;
		}

		@Override
		public final void onGlobalLayout()
		{
			// We no longer need the listener, once we got the width and adjusted the span count we're done
			// removeOnGlobalLayoutListener exists only from Jelly Bean on; older releases have
			// only the deprecated name.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			{
				recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
			else
			{
				recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}

			// Adjust span count
			((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(calculateSpanCount(spanCount));
		}
	}
}
