/*
 * An ImageView that keeps its drawable's aspect ratio: it takes the width from the measure spec
 * and derives the height from the drawable's intrinsic size. The intrinsic size is read again at
 * every measure, so a drawable set after construction is used on the next layout.
 */
package com.galvetor.jfr;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AdjustImageView extends ImageView {

    private int imageWidth;
    private int imageHeight;

    public AdjustImageView(Context context) {
        this(context, null);
    }

    public AdjustImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        getImageSize();
    }

    /**
     * Stores the current drawable's intrinsic width and height, or zero for both when there is no
     * drawable.
     */
    private void getImageSize() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            imageWidth = drawable.getIntrinsicWidth();
            imageHeight = drawable.getIntrinsicHeight();
        } else {
            imageWidth = imageHeight = 0;
        }
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        getImageSize();
        if (imageWidth != 0 && imageWidth != 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // For example, a 400×300 drawable measured at width 800 gets height 800*300/400 = 600.
            // The integer division rounds down.
            int height = width * imageHeight / imageWidth;
            setMeasuredDimension(width, height);
        } else {
            // With no drawable size the view takes the sizes that the measure specs give.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        }
    }
}
