package com.d6.lib.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class GalleryViewPager extends ViewPager {
    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll (View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof ImageViewTouch) {
            return imageViewTouchCanScroll((ImageViewTouch) v, dx);
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

    /**
     * True while a zoomed image still has room to pan in the drag direction. For dx < 0 the image
     * must reach past the right edge, otherwise past the left edge, by more than 1px. No bitmap
     * rect means no scrolling.
     */
    private boolean imageViewTouchCanScroll(ImageViewTouch imageTouch, int dx) {
        RectF r = imageTouch.getBitmapRect();
        Rect globalRect = new Rect();
        getGlobalVisibleRect(globalRect);

        if (r == null) {
            return false;
        }

        // left
        if(dx < 0)
        {
            if (r.right - globalRect.right > 1) {
                return true;
            }
        }
        else // right
        {
            if (globalRect.left - r.left > 1) {
                return true;
            }
        }

        return false;
    }
}
