/*
 * Static helpers that read screen metrics and build a rounded button background that reacts to
 * presses. createButtonDrawable passes both of its colours to roundRect, which sizes the corners
 * through getDensity.
 */
package com.jalnotra.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与密度
 */
public final class DisplayUtil {

	public static double getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static double getActivityDensity(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.density;
	}

	/**
	 * 返回{宽, 高}像素；portrait为true时短边在前
	 */
	public static int[] getScreenSize(Context context, boolean portrait) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Swaps only when portrait is asked for and the display is wider than tall: 1920x1080
		// gives {1080, 1920}. Any other case returns the metrics as reported.
		if (portrait && dm.widthPixels > dm.heightPixels) {
			return new int[] { dm.heightPixels, dm.widthPixels };
		}
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	public static int getStatusBarHeight(Context context) {
		Resources res = context.getResources();
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the platform has no such dimension, so the height falls
		// back to 0.
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}

	/**
	 * 圆角按钮背景，按下时颜色加深
	 */
	public static Drawable createButtonDrawable(Context context, String color) {
		int normal = Color.parseColor(color);
		// Darkens each colour channel to three quarters using integer division and keeps alpha:
		// #FF8040 becomes red 191, green 96, blue 48.
		int pressed = Color.argb(Color.alpha(normal), Color.red(normal) * 3 / 4,
				Color.green(normal) * 3 / 4, Color.blue(normal) * 3 / 4);
		StateListDrawable drawable = new StateListDrawable();
		// The pressed entry must be added first, because StateListDrawable uses the first entry
		// that matches and the empty state set matches every state.
		drawable.addState(new int[] { android.R.attr.state_pressed },
				roundRect(context, pressed));
		drawable.addState(new int[0], roundRect(context, normal));
		return drawable;
	}

	private static GradientDrawable roundRect(Context context, int color) {
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(color);
		// The corner radius is 6 dp converted to pixels: at density 2.0 it is 12.
		shape.setCornerRadius((float) (6 * getDensity(context)));
		return shape;
	}
}
