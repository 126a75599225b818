package com.ixverio.maker.creators.tube.customui.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.TextView;

/**
 * The text being placed over the preview: it stands at its TextPoint (preview coordinates, the
 * text's baseline start) and draws itself there into a picture the size of the preview.
 */
public class PlacedTextView extends TextView {

    final TextPoint point;

    public PlacedTextView(Context context, TextPointHost host) {
        super(context);
        point = new TextPoint(host, 0, 0);
    }

    /**
     * top is where the preview starts on the screen, below the toolbar.
     */
    public void moveTo(float x, float y, float top) {
        point.x = x;
        point.y = y;
        setTranslationX(x);
        setTranslationY(top + y + getPaint().ascent());
    }

    public Bitmap toBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        getPaint().setColor(getCurrentTextColor());
        new Canvas(bitmap).drawText(getText().toString(), point.x, point.y, getPaint());
        return bitmap;
    }
}
