/*
 * addRInfo reads a static int by reflection from the nested class named type inside R, throwing
 * IllegalArgumentException when either name is missing; getScreenWidth returns pixels for the
 * current orientation.
 */
package com.fendatro.sdk.utils;

import android.app.Activity;

import com.fendatro.sdk.R;

/**
 * 按名字查资源 id
 */
public class RUtils {

    public static int addRInfo(String type, String name) {
        try {
            return Class.forName(R.class.getName() + "$" + type).getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no resource " + type + "/" + name, e);
        }
    }

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }
}
