package com.mivorio.dev759040.app897597;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView
{
    private final boolean matchWidthRatio;
    private final boolean matchHeightRatio;
    private final double widthRatio;
    private final double heightRatio;
    private final int parentId;

    public AspectRatioImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, defStyle, 0);
        // adjustRatio is a bit set: bit 1 fixes the height from the width, bit 2 fixes the width
        // from the height, and both together fit the drawable inside both bounds.
        matchWidthRatio  = (a.getInt(R.styleable.AspectRatioImageView_adjustRatio, 0) & 1) == 1;
        matchHeightRatio = (a.getInt(R.styleable.AspectRatioImageView_adjustRatio, 0) & 2) == 2;
        // -1 means no reference ancestor; both ratios default to 1, which also turns the reference
        // limit off.
        parentId = a.getResourceId(R.styleable.AspectRatioImageView_referenceView, -1);
        widthRatio = a.getFloat(R.styleable.AspectRatioImageView_widthRatio, 1f);
        heightRatio = a.getFloat(R.styleable.AspectRatioImageView_heightRatio, 1f);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int specModeWidth = View.MeasureSpec.getMode(widthMeasureSpec);
        int specModeHeight = View.MeasureSpec.getMode(heightMeasureSpec);
        int specSizeWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int specSizeHeight = View.MeasureSpec.getSize(heightMeasureSpec);

        int hPadding = getPaddingLeft() + getPaddingRight();
        int vPadding = getPaddingTop() + getPaddingBottom();
        double computedMaxWidth = View.MeasureSpec.getSize(widthMeasureSpec) - hPadding;
        double computedMaxHeight = View.MeasureSpec.getSize(heightMeasureSpec) - vPadding;

        // The reference ancestor only limits the size when a ratio other than 1 is set.
        if (parentId != -1 && (widthRatio != 1 || heightRatio != 1))
        {
            View referenceView = findReferenceView();
            if (referenceView != null)
            {
                ViewGroup.LayoutParams lp = referenceView.getLayoutParams();
                if (lp != null)
                {
                    double displayWidth = referenceView.getMeasuredWidth();
                    // A positive layout width is an explicit pixel size and is preferred over the
                    // measured width; MATCH_PARENT and WRAP_CONTENT are negative and fall through.
                    if (lp.width > 0)
                    {
                        displayWidth = lp.width;
                    }
                    // Example: reference width 1000, widthRatio 0.5, hPadding 20 gives 480. A
                    // result of zero or less is ignored below.
                    double referenceMaxWidth = (displayWidth * widthRatio) - hPadding;

                    double displayHeight = referenceView.getMeasuredHeight();
                    if (lp.height > 0)
                    {
                        displayHeight = lp.height;
                    }
                    double referenceMaxHeight = (displayHeight * heightRatio) - vPadding;
                    if (referenceMaxWidth > 0 && computedMaxWidth > referenceMaxWidth)
                    {
                        // If we have a valid reference image dimension and our computed width is greater, let's limit it.
                        computedMaxWidth = referenceMaxWidth;
                    }
                    if (referenceMaxHeight > 0 && computedMaxHeight > referenceMaxHeight)
                    {
                        // If we have a valid reference image dimension and our computed height is greater, let's limit it.
                        computedMaxHeight = referenceMaxHeight;
                    }
                }
            }
        }

        Drawable d = getDrawable();
        if (d != null)
        {
            if (matchWidthRatio && matchHeightRatio)
            {
                // Complex case, need to satisfy constraints for both matching width and height

                double zoom;
                int originalWidth = d.getIntrinsicWidth();
                int originalHeight = d.getIntrinsicHeight();

                if (originalWidth <= 0 || originalHeight <= 0)
                {
                    // If we don't have valid drawable dimensions, we can't zoom to match ratio, let's leave and move on.
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    return;
                }

                // If the padding exceeds the spec size, the maximum is negative; abs keeps the
                // zoom non-negative.
                double xZoom = Math.abs(computedMaxWidth / originalWidth);
                double yZoom = Math.abs(computedMaxHeight / originalHeight);

                // The smaller zoom keeps both sides inside their limits. Example: drawable
                // 400x200, limits 300x300: xZoom 0.75, yZoom 1.5, zoom 0.75, giving 300x150 before
                // padding.
                zoom = Math.min(xZoom, yZoom);

                // Adding 0.5 before the int cast rounds half up for non-negative sizes.
                int measuredWidth = (int) ((originalWidth * zoom) + 0.5);
                int measuredHeight = (int) ((originalHeight * zoom) + 0.5);

                // Make sure there's space for our drawable dimensions, and for padding added back
                measuredWidth  += hPadding;
                measuredHeight += vPadding;

                super.onMeasure(MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(measuredHeight, View.MeasureSpec.EXACTLY));
            } else if (matchWidthRatio)
            {
                // Simpler case, keep the width from the measureSpec and derive the height from the drawable's ratio

                int originalWidth = d.getIntrinsicWidth();

                if (originalWidth <= 0)
                {
                    // If we don't have a valid drawable width, we can't match the ratio, let's leave and move on.
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    return;
                }

                // The height follows computedMaxWidth, which may have been clamped to the
                // reference view, while the width spec is passed on unchanged. Example: width 300,
                // drawable 400x200 gives 150.
                int measuredHeight = (int) (0.5 + computedMaxWidth * d.getIntrinsicHeight() / originalWidth);

                // Make sure there's space for padding added back
                measuredHeight += vPadding;

                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(measuredHeight, View.MeasureSpec.EXACTLY));
            } else if (matchHeightRatio)
            {
                // Simpler case, keep the height from the measureSpec and derive the width from the drawable's ratio

                int originalHeight = d.getIntrinsicHeight();

                if (originalHeight <= 0)
                {
                    // If we don't have a valid drawable height, we can't match the ratio, let's leave and move on.
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    return;
                }

                // Mirror of the width case. Example: height 300, drawable 400x200 gives 600.
                int measuredWidth = (int) (0.5 + computedMaxHeight * d.getIntrinsicWidth() / originalHeight);

                // Make sure there's space for padding added back
                measuredWidth += hPadding;

                super.onMeasure(MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.EXACTLY), heightMeasureSpec);
            } else
            {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Returns the nearest ancestor whose id equals parentId, or null when none matches; siblings
     * and children are never searched.
     */
    private View findReferenceView()
    {
        // Walk up the ancestors until the one with the reference ID is found
        ViewParent parentViewParent = getParent();
        while (parentViewParent instanceof View)
        {
            View parentView = (View) parentViewParent;
            if (parentView.getId() == parentId)
            {
                return parentView;
            }
            parentViewParent = parentView.getParent();
        }
        return null;
    }
}
