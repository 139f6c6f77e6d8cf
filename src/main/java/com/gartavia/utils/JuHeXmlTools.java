/*
 * Pull-parses an XML file from the app's assets and returns the trimmed text of the first element
 * with the given name. It returns null when the file cannot be opened or parsed, or when no such
 * element exists.
 */
package com.gartavia.utils;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * 读取 assets 里的 xml 配置
 */
public class JuHeXmlTools {

    /**
     * 返回 assets/fileName 中第一个名为 key 的元素的文字（去掉首尾空白）；文件或元素不存在时返回 null
     */
    public static String readXmlMsg(Context context, String fileName, String key) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                // Matches on the tag name alone, at any depth; the first match in document order
                // wins.
                if (event == XmlPullParser.START_TAG && key.equals(parser.getName())) {
                    // nextText throws when the element has child elements; the catch below then
                    // makes the method return null.
                    return parser.nextText().trim();
                }
                event = parser.next();
            }
        } catch (Exception e) {
            Log.d("JuHeXmlTools", "read " + fileName + " failed: " + e);
        } finally {
            // Runs on both exits, including after the return inside the loop, so the asset stream
            // is always closed.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }
}
