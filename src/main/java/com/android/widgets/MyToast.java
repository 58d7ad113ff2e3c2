/*
 * Builds and shows toasts with an inflated custom layout, the app's typeface, a centred or bottom
 * gravity and a window animation style. showToast and showToast2 pick LENGTH_LONG for messages
 * over 50 characters and LENGTH_SHORT otherwise, then get the toast from makeTextAnim or
 * makeTextAnim2. Both builders reach the toast's window parameters by reflection through getField
 * to set windowAnimations. Two static fields hold the last toast from each builder so cancelToast
 * can cancel them; makeTextAnim makes a new toast per call, while makeTextAnim2 reuses one
 * instance until cancelToast clears it.
 */
package com.android.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldalio.lite.R;
import com.jaldalio.lite.core.AppService;

import java.lang.reflect.Field;

public class MyToast extends Toast {
    /**
     * Static, so both outlive the calling screen; toast is replaced by every makeTextAnim call,
     * mViewToast is created once and reused by makeTextAnim2.
     */
    private static Toast toast,mViewToast;
    /**
     * Construct an empty Toast object.  You must call {@link #setView} before you
     * can call {@link #show}.
     *
     * @param context The context to use.  Usually your {@link Application}
     *                or {@link Activity} object.
     */
    public MyToast(Context context) {
        super(context);
    }

    /**
     * 自定义toast
     * @param context
     * @param msg
     */
    public static void showToast(Context context, String msg) {
        // msg must not be null. Over 50 characters uses LENGTH_LONG, otherwise LENGTH_SHORT.
        if(msg.length()>50){//长内容
            // The builder runs twice: the first result is only tested for null and the second is
            // shown, and each run inflates a new view and replaces the static toast.
            if (makeTextAnim(context, msg, Toast.LENGTH_LONG, R.style.AnimToast) != null) {
                makeTextAnim(context, msg,Toast.LENGTH_LONG, R.style.AnimToast).show();
            }
        }else{//短内容
            if (makeTextAnim(context, msg, Toast.LENGTH_SHORT, R.style.AnimToast) != null) {
                makeTextAnim(context, msg, Toast.LENGTH_SHORT, R.style.AnimToast).show();
            }
        }
    }
    public static void showToast2(Context context, String msg,int toastType) {
        // A 51-character message gets LENGTH_LONG and one of exactly 50 gets LENGTH_SHORT; a null
        // msg throws here.
        if(msg.length()>50){//长内容
            // Both calls configure the same shared mViewToast with the same arguments, so one
            // toast is shown.
            if (makeTextAnim2(context, msg, Toast.LENGTH_LONG, R.style.AnimToast, toastType) != null) {
                makeTextAnim2(context, msg,Toast.LENGTH_LONG, R.style.AnimToast,toastType).show();
            }
        }else{//短内容
            if (makeTextAnim2(context, msg, Toast.LENGTH_SHORT, R.style.AnimToast, toastType) != null) {
                makeTextAnim2(context, msg, Toast.LENGTH_SHORT, R.style.AnimToast,toastType).show();
            }
        }
    }
    /**
     * 带动画效果
     *
     * @param context  activity 上下文对象
     * @param text     显示内容
     * @param duration Toast显示时长，Toast.LENGTH_SHORT和Toast.LENGTH_LONG
     * @param anim     要载入的动画在values的style中定义
     * @return
     */
    public static Toast makeTextAnim(Context context, CharSequence text, int duration, int anim) {
        View view= LayoutInflater.from(context).inflate(R.layout.mytoast, null);
        TextView mytoast_txt=(TextView)view.findViewById(R.id.toast_txt);
        mytoast_txt.setTypeface(AppService.gFontFace(context));
        // setFlags replaces all paint flags with anti-aliasing alone.
        mytoast_txt.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
        mytoast_txt.setText(text);
        // makeText supplies the duration; its own text view is replaced by setView, so the text
        // shown comes from the inflated layout.
        toast = makeText(context, text, duration);//用的引用处的上下文
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(view); // 设置视图
        try {
            // If either field name is absent, getField throws, the catch logs it and the toast is
            // still returned, just without the custom animation.
            Object mTN = getField(toast, "mTN");
            if (mTN != null) {
                Object mParams = getField(mTN, "mParams");
                if (mParams != null
                        && mParams instanceof WindowManager.LayoutParams) {
                    WindowManager.LayoutParams params = (WindowManager.LayoutParams) mParams;
                    params.windowAnimations = anim;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toast;
    }

    /**
     * 带动画效果
     *
     * @param context  activity 上下文对象
     * @param text     显示内容
     * @param duration Toast显示时长，Toast.LENGTH_SHORT和Toast.LENGTH_LONG
     * @param anim     要载入的动画在values的style中定义
     * @return
     */
    public static Toast makeTextAnim2(Context context, CharSequence text, int duration, int anim, int toastType) {
        View view= LayoutInflater.from(context).inflate(R.layout.custom_toast_layout, null);
        View customToast = view.findViewById(R.id.ll_custom_toast);
        TextView mytoast_txt=(TextView)view.findViewById(R.id.toast_txt);
        ImageView toast_img=(ImageView)view.findViewById(R.id.toast_img);
        mytoast_txt.setTypeface(AppService.gFontFace(context));
        mytoast_txt.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
        mytoast_txt.setText(text);
        // toastType 1 uses toast_shape2 with no image, 2 shows the image on toast_shape1, and any
        // other value, including 3, uses round_color_ff9e1f without the image.
        if(1==toastType){
            customToast.setBackgroundResource(R.drawable.toast_shape2);
            toast_img.setVisibility(View.GONE);
        }else if(2==toastType){
            toast_img.setVisibility(View.VISIBLE);
            customToast.setBackgroundResource(R.drawable.toast_shape1);
        }else{
            toast_img.setVisibility(View.GONE);
            customToast.setBackgroundResource(R.drawable.round_color_ff9e1f);
        }
        // Reused until cancelToast nulls it, so duration and context come from the first call
        // after creation or cancel; durations passed later are not applied.
        if (mViewToast == null) {
            mViewToast= makeText(context, text, duration);//用的引用处的上下文
        }
        // Only type 3 sits at the bottom, offset 300 pixels up; all other types are centred.
        if(3==toastType)
            mViewToast.setGravity(Gravity.BOTTOM, 0, 300);
        else
            mViewToast.setGravity(Gravity.CENTER, 0, 0);
        mViewToast.setView(view); // 设置视图
        try {
            Object mTN = getField(mViewToast, "mTN");
            if (mTN != null) {
                Object mParams = getField(mTN, "mParams");
                if (mParams != null
                        && mParams instanceof WindowManager.LayoutParams) {
                    WindowManager.LayoutParams params = (WindowManager.LayoutParams) mParams;
                    params.windowAnimations = anim;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mViewToast;
    }

    /**
     * 进行反射
     * @param object
     * @param name
     * @return
     * @throws NoSuchFieldException
     * @throws IllegalAccessException
     */
    private static Object getField(Object object, String name)
            throws NoSuchFieldException, IllegalAccessException {
        // getDeclaredField looks only at the object's own runtime class, not its superclasses, and
        // throws NoSuchFieldException when the name is absent.
        Field field = object.getClass().getDeclaredField(name);
        if (field != null) {
            // Lets field.get read a private field; if the platform refuses, the runtime exception
            // reaches the callers' catch.
            field.setAccessible(true);
            Object o = field.get(object);
            return o;
        }
        return null;
    }
    /**
     * Cancels and forgets both held toasts; with nothing held it does nothing, and the next
     * makeTextAnim2 call creates a fresh toast.
     */
    public static void cancelToast(){
        if(toast!=null){
            toast.cancel();
            toast=null;
        }
        if(mViewToast!=null){
            mViewToast.cancel();
            mViewToast=null;
        }
    }
}
