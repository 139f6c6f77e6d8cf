/*
 * Keeps one shared map of common request fields and merges it under each request's own fields.
 * startBuild copies the common map first and then lays the request map over it. For example,
 * common {a:1} plus request {a:2, b:3} gives {a:2, b:3}. startBuild never changes the shared map.
 */
package com.example.universalsdk.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求参数：公共参数（设备、游戏信息等，初始化时写入）加上每个请求自己的参数
 */
public class BuildParameters {
    private static BuildParameters instance;

    private final HashMap<String, String> localMap = new HashMap<>();

    public static synchronized BuildParameters getInstance() {
        if (instance == null) {
            instance = new BuildParameters();
        }
        return instance;
    }

    private BuildParameters() {
    }

    /**
     * 公共参数，调用方直接往里写
     */
    public HashMap<String, String> getLocalMap() {
        return localMap;
    }

    /**
     * 公共参数加请求参数，同名时以请求参数为准
     */
    public Map<String, String> startBuild(HashMap<String, String> map) {
        HashMap<String, String> parameters = new HashMap<>(localMap);
        if (map != null) {
            parameters.putAll(map);
        }
        return parameters;
    }
}
