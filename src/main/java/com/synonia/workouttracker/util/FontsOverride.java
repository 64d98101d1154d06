package com.synonia.workouttracker.util;

import java.lang.reflect.Field;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Replaces one of Typeface's static default fonts (DEFAULT, MONOSPACE, SANS_SERIF...) with a
 * font from the assets, so that every view without its own typeface uses it.
 */
public final class FontsOverride {

	public static void setDefaultFont(Context context, String staticTypefaceFieldName,
			String fontAssetName) {
		final Typeface regular = Typeface.createFromAsset(context.getAssets(), fontAssetName);
		try {
			final Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
			staticField.setAccessible(true);
			staticField.set(null, regular);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
}
