/*
 * Decides whether a context can still take a request: false when it is, or directly wraps, an
 * Activity that is finishing or destroyed, and true otherwise.
 */
package com.jaldalio.lite.t.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ImageLoaderUtils {

    public static boolean assertValidRequest(Context context) {
        if (context instanceof Activity) {
            return !isDestroy((Activity) context);
        } else if (context instanceof ContextWrapper) {
            final ContextWrapper contextWrapper = ((ContextWrapper) context);
            if (contextWrapper.getBaseContext() instanceof Activity) {
                return !isDestroy((Activity) (contextWrapper.getBaseContext()));
            }
        }
        // Contexts that neither are nor directly wrap an Activity, such as an application context,
        // count as valid.
        return true;
    }

    private static boolean isDestroy(Activity activity) {
        if (activity == null) {
            return true;
        }

        return activity.isFinishing() || activity.isDestroyed();
    }

}
