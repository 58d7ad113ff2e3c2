/*
 * Shows short toasts in default, centered, right-aligned or custom animated styles. For the custom
 * styles, hook uses reflection to replace the handler inside Toast's private mTN field with a
 * SafelyHandlerWarpper built around the original. The fields are looked up once, in the static
 * block. If that lookup fails the fields stay null, hook's exception is swallowed, and the toast
 * shows without the wrapper.
 */
package com.android.util;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import com.android.widgets.MyToast;
import com.jaldalio.lite.R;

import java.lang.reflect.Field;

import org.apache.commons.lang.StringUtils;

public class ToastUtil {

    private static long oneTime;
    private static long twoTime;
    private static String oldMsg = "";
    private static Toast toast;

    private static Field sField_TN;
    private static Field sField_TN_Handler;

    static {
        try {
            sField_TN = Toast.class.getDeclaredField("mTN");
            sField_TN.setAccessible(true);
            sField_TN_Handler = sField_TN.getType().getDeclaredField("mHandler");
            sField_TN_Handler.setAccessible(true);
        } catch (Exception e) {
        }
    }

    private static void hook(Toast toast) {
        try {
            Object tn = sField_TN.get(toast);
            Handler preHandler = (Handler) sField_TN_Handler.get(tn);
            sField_TN_Handler.set(tn, new SafelyHandlerWarpper(preHandler));
        } catch (Exception e) {
        }
    }

    public static void defaultToast(Context context, String content) {
        Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
    }

    public static void centerToast(Context context, String content) {
        Toast toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void rightToast(Context context, String content) {
        Toast toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.RIGHT, 0, 0);
        toast.show();
    }

    public static void customToast(Context context, String content) {
        if (StringUtils.isBlank(content)) {
            return;
        }

        // Text longer than 50 characters uses LENGTH_LONG and shorter text uses LENGTH_SHORT;
        // blank or null text shows nothing. If MyToast returns null, nothing is shown.
        Toast toast = MyToast.makeTextAnim(context, content, content.length() > 50 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT, R.style.AnimToast);
        if (toast != null) {
            hook(toast);
            toast.show();
        }
    }

    public static void customToast2(Context context, String content, int line) {
        // Unlike customToast there is no blank check, so null content throws at content.length().
        // line is passed through unchanged to makeTextAnim2.
        Toast toast = MyToast.makeTextAnim2(context, content, content.length() > 50 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT, R.style.AnimToast, line);
        if (toast != null) {
            hook(toast);
            toast.show();
        }
    }

}
