// Stand-in for the Squint library's DiagonalView (not served): an ImageView whose image is cut along a diagonal.
package com.intrusoft.squint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DiagonalView extends ImageView {

    private final Path diagonal = new Path();

    public DiagonalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        diagonal.rewind();
        diagonal.lineTo(getWidth(), 0);
        // The cut is fixed at 70% of the height on the right edge. Squint's DiagonalView reads its
        // angle from layout attributes.
        diagonal.lineTo(getWidth(), getHeight() * 0.7f);
        diagonal.lineTo(0, getHeight());
        diagonal.close();
        canvas.clipPath(diagonal);
        super.onDraw(canvas);
    }
}
