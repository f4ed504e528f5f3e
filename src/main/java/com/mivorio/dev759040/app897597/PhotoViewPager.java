/*
 * A ViewPager with both standard constructors, so it can be built in code or inflated from layout
 * XML, plus one package-visible field.
 */
package com.mivorio.dev759040.app897597;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class PhotoViewPager extends ViewPager {
    /**
     * Cleared by Gallery186381_Content when a page is selected.
     */
    Object e;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
