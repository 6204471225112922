/*
 * Behaves as a plain ViewPager. Only the layout-inflation constructor is declared, so it can be
 * created from XML but not from code with a Context alone.
 */
package com.melvevia.lasipay.Util.LoopingPager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class LoopingViewPager extends ViewPager {

    public LoopingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
