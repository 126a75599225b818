package com.ixverio.maker.creators.tube.customui.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.TextView;

/**
 * The text being placed over the preview, a child of the preview's frame: it stands at its
 * TextPoint (the start of its baseline) and draws itself there into a picture the size of the
 * preview.
 */
public class PlacedTextView extends TextView {

    final TextPoint point;

    public PlacedTextView(Context context, TextPointHost host) {
        super(context);
        point = new TextPoint(host, 0, 0);
    }

    public void moveTo(float x, float y) {
        point.x = x;
        point.y = y;
        setTranslationX(x);
        setTranslationY(y + getPaint().ascent());
    }

    public Bitmap toBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        getPaint().setColor(getCurrentTextColor());
        new Canvas(bitmap).drawText(getText().toString(), point.x, point.y, getPaint());
        return bitmap;
    }
}
