/*
 * Downloads an image over HTTP and decodes it into a Bitmap.
 */
package com.example.universalsdk.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LoadUrlBitMap {

    /**
     * 根据url下载图片，失败时返回null；会阻塞，不能在主线程调用
     */
    public Bitmap getHttpBitmap(String url){
        // Every failure ends in null: an empty url, a status other than 200, an exception, or data
        // that BitmapFactory cannot decode. Callers only need a null check.
        if (url == null || url.isEmpty()){
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each give up after 5 seconds. The timeout surfaces as an
            // exception, which returns null.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setDoInput(true);
            connection.connect();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK){
                return null;
            }
            InputStream inputStream = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The connection is released on every path, including the early returns.
            if (connection != null){
                connection.disconnect();
            }
        }
    }
}
