package com.example.universalsdk.Resource;

import android.content.Context;

/**
 * 按名称查找资源id，所有界面都通过它取资源（不依赖 R 类）
 */
public class MResource {

    /**
     * @param className 资源类型：id、layout、string、drawable、color、anim...
     * @param name      资源名称
     * @return 资源id，找不到时为 0
     */
    public static int getIdByName(Context context, String className, String name) {
        // Searches the host app's package, so the SDK's resources must be merged into it under
        // these exact names.
        return context.getResources().getIdentifier(name, className, context.getPackageName());
    }
}
