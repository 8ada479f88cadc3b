/*
 * Draws a progress bar with an optional text label centred on top. When inflated, the text,
 * colour, size and visibility come from the styled attributes. Bars created in code keep the "HP"
 * default in black; mTextVisible then stays 0, which equals View.VISIBLE, so their label is drawn.
 * The setters update the text or the shared paint and ask for a redraw.
 */
package com.zaltadex.cds.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.zaltadex.cds.R;

/**
 * TextProgressBar extends the standard ProgressBar view and adds optional text support. The text can be set or
 * hidden. The text color and size can also be set.
 */
public class TextProgressBar extends ProgressBar {

    private Paint mTextPaint;
    private String mText;
    private int mTextVisible;
    
    public TextProgressBar( Context context ) {
        super(context);
        initView();
    }

    public TextProgressBar( Context context, AttributeSet attrs ) {
        super(context, attrs);
        initView();
        initAttrs(context, attrs);
    }

    public TextProgressBar( Context context, AttributeSet attrs, int defStyle ) {
        super(context, attrs, defStyle);
        initView();
        initAttrs(context, attrs);
    }

    private final void initView() {
        mText = "HP";
        mTextPaint = new Paint();
        mTextPaint.setColor(Color.BLACK);
    }

    private final void initAttrs( Context context, AttributeSet attrs ) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextProgressBar);

        // Indices follow the order of the TextProgressBar styleable; unset text keeps the "HP"
        // default.
        CharSequence s = a.getString(0);
        if (s != null) {
            setText(s.toString());
        }

        setTextColor(a.getColor(1, Color.BLACK));
        
        // Falls back to 16 pixels; a zero or negative value leaves the paint's size unchanged.
        int textSize = a.getDimensionPixelOffset(2, 16); 
        if (textSize > 0) {
        	setTextSize(textSize);
        }
        
        // Inflated bars hide the label by default; any value other than View.VISIBLE keeps it
        // hidden.
        mTextVisible = a.getInt(3, View.GONE);

        // Recycling returns the TypedArray for reuse, so it must not be read afterwards.
        a.recycle();
    }

    @Override
    protected synchronized void onDraw( Canvas canvas ) {
        super.onDraw(canvas);

        if (mTextVisible == View.VISIBLE) {
            Rect bounds = new Rect();

            mTextPaint.getTextBounds(mText, 0, mText.length(), bounds);
            mTextPaint.setAntiAlias(true);

            // Centres the text's measured bounds on the view, with the bounds taken relative to
            // the baseline. For example, width 200 with bounds 0..40 gives x = 100 - 20 = 80.
            // Height 40 with bounds -12..0 gives y = 20 + 6 = 26, which puts the baseline below
            // the middle.
            final int x = (getWidth() / 2) - bounds.centerX();
            final int y = (getHeight() / 2) - bounds.centerY();
            canvas.drawText(mText, x, y, mTextPaint);
        }
    }

    public synchronized void setText( String text ) {
        mText = text;
        requestLayout();
        invalidate();
    }

    public void setTextColor( int color ) {
        mTextPaint.setColor(color);
        invalidate();
    }

    public void setTextSize( int size ) {
        mTextPaint.setTextSize(size);
        requestLayout();
        invalidate();
    }

}
