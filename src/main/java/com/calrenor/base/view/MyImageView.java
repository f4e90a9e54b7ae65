/*
 * Adds nothing to ImageView: all three constructors only pass their arguments on, so inflating it
 * from XML with attributes or a style works exactly as for ImageView.
 */
package com.calrenor.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The ImageView of a PictureGalleryActivity page (sdk_picture_gallery_item).
 */
public class MyImageView extends ImageView {

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
