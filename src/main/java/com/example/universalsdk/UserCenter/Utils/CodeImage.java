/*
 * Makes a 4-character image captcha. createBitmap draws a new random code as tilted, coloured
 * letters on a white bitmap with three noise lines, and stores that code. getCode returns the code
 * from the latest createBitmap, or an empty string before the first one. The image on screen and
 * the code checked only match if createBitmap is not called again in between.
 */
package com.example.universalsdk.UserCenter.Utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图形验证码：每次createBitmap生成新的4位验证码并画出来，getCode返回当前验证码
 */
public class CodeImage {

    private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();
    private static final int WIDTH = 200;
    private static final int HEIGHT = 80;
    private static final int CODE_LENGTH = 4;

    private static CodeImage instance;
    private final Random random = new Random();
    private String code = "";

    public static CodeImage getInstance(){
        if (instance == null){
            instance = new CodeImage();
        }
        return instance;
    }

    public Bitmap createBitmap(){
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++){
            builder.append(CHARS[random.nextInt(CHARS.length)]);
        }
        code = builder.toString();

        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(HEIGHT * 0.6f);
        paint.setFakeBoldText(true);
        // step is 200 / 4 = 50, so letter i starts at x = 50*i + 10 on the baseline y = 56. With a
        // text size of 48, each letter stays inside its own 50-pixel slot.
        int step = WIDTH / CODE_LENGTH;
        for (int i = 0; i < CODE_LENGTH; i++){
            paint.setColor(randomColor());
            // save and restore keep each rotation to a single letter. nextInt(30) - 15 tilts it
            // between -15 and 14 degrees around its own start point.
            canvas.save();
            float x = step * i + step * 0.2f;
            float y = HEIGHT * 0.7f;
            canvas.rotate(random.nextInt(30) - 15, x, y);
            canvas.drawText(String.valueOf(code.charAt(i)), x, y, paint);
            canvas.restore();
        }
        //干扰线
        paint.setStrokeWidth(2);
        // The three lines use random end points anywhere on the bitmap, so they may cross the
        // letters.
        for (int i = 0; i < 3; i++){
            paint.setColor(randomColor());
            canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
        }
        return bitmap;
    }

    public String getCode(){
        return code;
    }

    /**
     * Each channel is kept in 0..159, so every colour stays dark enough to show on the white
     * background.
     */
    private int randomColor(){
        return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
    }
}
