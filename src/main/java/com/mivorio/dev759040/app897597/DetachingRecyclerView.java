/*
 * A RecyclerView that lets go of its adapter each time it leaves the window; its three
 * constructors only forward to the base class.
 */
package com.mivorio.dev759040.app897597;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * This view intercepts detachFromWindow to clean-up its adapter.
 */
public class DetachingRecyclerView extends RecyclerView
{
	public DetachingRecyclerView(Context context)
	{
		super(context);
	}

	public DetachingRecyclerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Runs after the base detach; passing null with true removes the adapter and recycles the
		// views it had bound.
		swapAdapter(null, true);
	}
}
