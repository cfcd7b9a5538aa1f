/*
 * Converts density-independent units to pixels and sizes views and images relative to the screen.
 * As a Guice singleton, it measures the screen once and keeps the shorter side in DisplayWidth.
 * scaleImage uses that width to make a view square and to scale a bitmap to the same size.
 */
package com.solrerix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

@Singleton
public class Pixels
{
    Provider<Context> _contextProvider;
    /**
     * The value -1 means the screen has not been measured yet, and getScreenWidth fills it in on
     * its first call.
     */
    private int DisplayWidth = -1;

    @Inject
    public Pixels(Provider<Context> contextProvider)
    {
        _contextProvider = contextProvider;
    }

    public int GetPixelsFromDPI(Context context, float dps)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating, which rounds to the nearest pixel. For example, 3 dp at
        // density 1.5 is 4.5, plus 0.5 gives 5.
        int pixels = (int) (dps * scale + 0.5f);
        return pixels;
    }

    public Bitmap scaleImage (Context context, int id, View view)
    {
        // The image side is one eighth of the shorter screen side, so a 720-pixel side gives 90.
        // This value is used for both the width and the height of the view.
        int imageViewWidth = getScreenWidth() / 8;
        view.getLayoutParams().width = imageViewWidth;
        view.getLayoutParams().height = imageViewWidth;

        Drawable drawable = context.getResources().getDrawable(id);
        // The cast needs the resource to be a bitmap drawable, and any other kind of drawable
        // throws ClassCastException.
        Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();

        return Bitmap.createScaledBitmap(bitmap, imageViewWidth, imageViewWidth, true);
    }

    public void scaleView(View view)
    {
        int extra = 20;
        // The height is set from the already enlarged width, so the view becomes square: a width
        // of 100 becomes 120 by 120.
        view.getLayoutParams().width = view.getLayoutParams().width + extra;
        view.getLayoutParams().height = view.getLayoutParams().width;
    }

    public int getScreenWidth()
    {
        if (DisplayWidth == -1)
        {
            WindowManager wm = (WindowManager) _contextProvider.get().getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();
            //check for orientation
            if (width > height)
            {
                DisplayWidth = height;
            }
            else
            {
                DisplayWidth = width;
            }
        }
        return DisplayWidth;
    }
}
