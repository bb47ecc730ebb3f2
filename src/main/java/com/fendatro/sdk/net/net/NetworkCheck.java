/*
 * True when a connected active network exists; whether any server can be reached is not tested.
 */
package com.fendatro.sdk.net.net;

import android.content.Context;

import com.fendatro.reporter.util.ReportUtil;

public class NetworkCheck {

    public static boolean isNetworkAvailable(Context context) {
        return ReportUtil.getNetWordType(context) != -1;
    }
}
