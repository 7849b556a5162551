/*
 * Stateless static helpers for time conversion, null-tolerant string checks, dialogs, logging,
 * drawable tinting and colour maths. They share no state. The dialog helpers fall back to
 * AppLifecycle's foreground activity when given no context. log() is also the logging path that
 * AdFactory uses.
 */
package com.pelvilio.tripview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.text.format.Time;
import android.util.Log;

import com.pelvilio.tripview.lite.R;

import java.util.Formatter;

public class TripUtils {
    public static Time toTime(long seconds) {
        final Time time = new Time();
        // Time.set expects milliseconds, so the seconds are multiplied by 1000.
        time.set(seconds * 1000);
        return time;
    }

    public static boolean isEmpty(final String string) {
        return string == null || string.length() == 0;
    }

    public static boolean equalsSafe(String s, String s2) {
        if (s == null && s2 == null)
            return true;
        // Two nulls are equal, and exactly one null is unequal.
        return s == null || s2 == null ? false : s.equals(s2);
    }

    public static void showDialog(Context c,
                                  String title, String message) {
        if (c == null) {
            c = AppLifecycle.getForegroundActivity();
            // With no context and no foreground activity, no dialog is shown.
            if (c == null)
                return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setNegativeButton("Ok", (DialogInterface dialog, int which) -> dialog.dismiss());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.show();
    }

    public static void showError(Context c, String message) {
        showDialog(c, "Error", message);
    }

    public static void log(String message, Object... args) {
        Formatter f = new Formatter();
        // The message is used as a format string, so a literal % in it must be written as %%.
        f.format(message, args);
        Log.i("TripView", f.toString());
    }

    public static Drawable tintDrawable(Context context, int drawable, int color) {
        Drawable icon = context.getResources().getDrawable(drawable).mutate();
        // The zero coefficients discard the source RGB and keep its alpha, so the icon becomes a
        // flat colour. The division gives the channel value, for example green 0x80 becomes
        // 0x8000/255 = 128.
        float[] matrix = new float[]{
            0, 0, 0, 0, (color & 0x00ff0000) / 65535,
            0, 0, 0, 0, (color & 0x0000ff00) / 255,
            0, 0, 0, 0, (color & 0xff),
            0, 0, 0, 1, 0
        };
        icon.setColorFilter(new ColorMatrixColorFilter(matrix));
        return icon;
    }

    public static int iconResource(String iconPath) {
        switch (iconPath) {
            case "Train.png":
                return R.drawable.train;
            case "Suburb.png":
                return R.drawable.suburb;
            case "Ferry.png":
                return R.drawable.ferry;
            case "BusStop.png":
                return R.drawable.bus_stop;
            case "Tram.png":
                return R.drawable.tram;
            case "Bus.png":
                return R.drawable.bus;
        }
        // Unknown names fall back to the train icon.
        return R.drawable.train;
    }

    public static int halveColor(int color) {
        // Each channel is halved and alpha forced opaque, for example 0x FF8040 becomes
        // 0xFF7F4020.
        int blue = ((color &0xff) >> 1);
        int green = ((color & 0xff00) >> 8) >> 1;
        int red = (((color & 0xff0000) >> 16) >> 1);
        if (red < 0)
            red = 0;
        if (green < 0)
            green = 0;
        if (blue < 0)
            blue = 0;
        return 0xff000000 | (red << 16) | (green << 8) | blue;
    }

    public static int contrastTextColor(int color) {
        // Black is returned only when all three channels exceed 200, so 0xC8C8C8 (200 each) still
        // gets white.
        int red = (color >> 16) & 0xff;
        if (red > 200) {
            int green = (color >> 8) & 0xff;
            if (green > 200) {
                int blue = (color & 0xff);
                if (blue > 200)
                    return Color.BLACK;
            }
        }
        return Color.WHITE;
    }
}
