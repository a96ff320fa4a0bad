/*
 * Loads the bundled Roboto Regular font from assets, building a new Typeface each call.
 */
package com.briravio.remindcall.utils;

import android.content.Context;
import android.graphics.Typeface;

public class CustomTypeface {
    public Typeface getRegularTypeface(Context context){
        return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
    }
}
