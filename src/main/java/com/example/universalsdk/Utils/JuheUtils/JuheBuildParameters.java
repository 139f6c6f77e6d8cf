/*
 * Turns a map into a form body. Each key and value is URL-encoded as UTF-8, and the pairs are
 * joined with & in the map's iteration order.
 */
package com.example.universalsdk.Utils.JuheUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 把参数拼成 k=v&k=v 的形式（UTF-8 URL 编码，null 按空字符串处理）
 */
public class JuheBuildParameters {

    public static String startBuildParameter(Map<String, String> map) {
        StringBuilder builder = new StringBuilder();
        if (map == null) {
            return "";
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // The separator goes before every pair but the first. So {a=1, b=x y} gives a=1&b=x+y,
            // though a HashMap may put the pairs in another order.
            if (builder.length() > 0) {
                builder.append("&");
            }
            builder.append(encode(entry.getKey())).append("=").append(encode(entry.getValue()));
        }
        return builder.toString();
    }

    /**
     * A null key or value becomes empty, so a null value gives "key=".
     */
    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            //UTF-8 总是可用
            throw new IllegalStateException(e);
        }
    }
}
