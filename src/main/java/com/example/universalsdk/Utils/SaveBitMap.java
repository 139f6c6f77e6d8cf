/*
 * Draws a view into a bitmap and stores it as an image in the device gallery through MediaStore.
 * Before Android Q it uses insertImage. From Q on it inserts a pending PNG entry under Pictures,
 * writes the bytes, and then clears IS_PENDING so the image shows up. Every failure returns false.
 */
package com.example.universalsdk.Utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.example.universalsdk.Common.CommonStatus;

import java.io.OutputStream;

public class SaveBitMap {

    /**
     * 把view画成图片保存到相册，保存成功返回true
     */
    public boolean SaveBitmapFromView(View view, Activity activity){
        if (view == null || activity == null){
            return false;
        }
        try {
            //view还没有大小时按悬浮框大小测量布局
            if (view.getWidth() <= 0 || view.getHeight() <= 0){
                // A view that has not been laid out has zero size, and creating a zero-size bitmap
                // throws. So the view is measured and laid out to exactly universalFloat in both
                // directions before it is drawn.
                int size = CommonStatus.getInstance().universalFloat;
                view.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            }
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
            // The timestamp keeps each name different between calls, e.g. universal_ followed by
            // the current milliseconds.
            String name = "universal_" + System.currentTimeMillis();
            ContentResolver resolver = activity.getContentResolver();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
                // insertImage returns the new content URI, or null on failure, so a null result
                // means nothing was saved.
                return MediaStore.Images.Media.insertImage(resolver, bitmap, name, "") != null;
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name + ".png");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            // IS_PENDING set to 1 keeps the entry hidden from other apps while its bytes are still
            // being written.
            values.put(MediaStore.Images.Media.IS_PENDING, 1);
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null){
                return false;
            }
            OutputStream outputStream = resolver.openOutputStream(uri);
            if (outputStream == null){
                // The empty entry is deleted, so no blank image is left in the gallery.
                resolver.delete(uri, null, null);
                return false;
            }
            boolean saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();
            if (!saved){
                resolver.delete(uri, null, null);
                return false;
            }
            // values is cleared first, so this update changes only IS_PENDING and publishes the
            // finished image.
            values.clear();
            values.put(MediaStore.Images.Media.IS_PENDING, 0);
            resolver.update(uri, values, null, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
