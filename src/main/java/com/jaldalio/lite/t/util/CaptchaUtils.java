/*
 * Draws captcha bitmaps in which each character gets a random colour and is followed by a random
 * interference line. It also builds random alphanumeric text. The length overload draws its
 * characters straight on one baseline over white. The string overload fills a random-colour
 * rounded background and rotates and vertically jitters each character.
 */
package com.jaldalio.lite.t.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.Random;

public class CaptchaUtils {

    public static Bitmap generateCaptcha(int width, int height, int codeLength) {
        String captchaText = generateCaptchaText(codeLength);

        // Non-positive width or height fails here; once both are positive, the
        // random.nextInt(width) and nextInt(height) calls below also get valid bounds.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);

        Paint paint = new Paint();
        paint.setTextSize(40);
        paint.setAntiAlias(true);

        Random random = new Random();

        float y = height / 2.0f;
        // Characters start 50px in and advance by their own measured width; nothing wraps, so long
        // text runs past the right edge and is clipped.
        float x = 50;

        for (int i = 0; i < captchaText.length(); i++) {
            paint.setColor(Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
            canvas.drawText(String.valueOf(captchaText.charAt(i)), x, y, paint);
            x += paint.measureText(String.valueOf(captchaText.charAt(i)));

            // 绘制干扰线
            int lineX = random.nextInt(width);
            int lineY = random.nextInt(height);
            int endX = random.nextInt(width);
            int endY = random.nextInt(height);
            paint.setColor(Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
            canvas.drawLine(lineX, lineY, endX, endY, paint);
        }

        return bitmap;
    }

    /**
     * 生成指定大小和验证码的Bitmap
     *
     * @param width   宽度
     * @param height  高度
     * @param captcha 验证码
     * @return Bitmap
     */
    public static Bitmap generateCaptcha(int width, int height, String captcha) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);

        Random random = new Random();

        // 绘制背景圆角矩形
        Paint bgPaint = new Paint();
        bgPaint.setColor(Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setAntiAlias(true);
        RectF bgRect = new RectF(0, 0, width, height);
        // A corner radius of 20 leaves the white base showing only in the four corners.
        canvas.drawRoundRect(bgRect, 20, 20, bgPaint);

        // 绘制验证码文本
        Paint textPaint = new Paint();
        textPaint.setTextSize(80);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // Centres the text box vertically, with ascent negative; for example, with height 120,
        // ascent -74 and descent 20 the box is 94 high, giving (120 - 94) / 2 + 74 = 87.
        float baselineY = (height - (textPaint.descent() - textPaint.ascent())) / 2 - textPaint.ascent();
        // With centre alignment, x is the middle of each glyph; it steps by the glyph width plus a
        // 20px gap, and nothing wraps.
        float x = 60;

        for (int i = 0; i < captcha.length(); i++) {
            // 设置字符颜色
            textPaint.setColor(Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));

            // 设置字符位置
            float y = baselineY + (random.nextFloat() - 0.5f) * baselineY / 2;

            // 绘制字符，添加旋转效果
            canvas.save();
            // Rotation lies within plus or minus 15 degrees about the glyph's anchor; save and
            // restore limit it to this character, so the line drawn next is not rotated.
            canvas.rotate((random.nextFloat() - 0.5f) * 30, x, y);
            canvas.drawText(String.valueOf(captcha.charAt(i)), x, y, textPaint);
            x += textPaint.measureText(String.valueOf(captcha.charAt(i))) + 20; // 字符之间的间距
            canvas.restore();

            // 绘制干扰线
            int lineX = random.nextInt(width);
            int lineY = random.nextInt(height);
            int endX = random.nextInt(width);
            int endY = random.nextInt(height);
            textPaint.setColor(Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
            canvas.drawLine(lineX, lineY, endX, endY, textPaint);
        }

        return bitmap;
    }

    /**
     * 生成验证码文本
     *
     * @param length 验证码长度
     * @return String
     */
    public static String generateCaptchaText(int length) {
        // Picks from these 62 symbols uniformly and with repeats; a length of zero or less returns
        // an empty string.
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        Random random = new Random();
        while (sb.length() < length) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
