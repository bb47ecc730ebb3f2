/*
 * Stand-in for the cache web view library, which no package registry serves: only the members this
 * project calls, written from its callers.
 */
package ren.yale.android.cachewebviewlib.utils;

import android.webkit.MimeTypeMap;

public class MimeTypeMapUtils {

    /**
     * The MIME type of the URL's file extension, or null when it is unknown.
     */
    public static String getMimeTypeFromUrl(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }
}
