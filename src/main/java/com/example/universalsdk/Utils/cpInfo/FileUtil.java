/*
 * Loads mch.properties from the assets of the CommonStatus context once per instance and exposes
 * its game and channel keys through getters. If opening or parsing fails, the exception is only
 * printed and the Properties stays empty. Every getter then returns null.
 */
package com.example.universalsdk.Utils.cpInfo;

import com.example.universalsdk.Common.CommonStatus;

import java.io.InputStream;
import java.util.Properties;

/**
 * 读取assets里的mch.properties（游戏和渠道信息），读不到的值为null
 */
public class FileUtil {

    private final Properties properties = new Properties();

    public FileUtil(){
        try {
            InputStream inputStream = CommonStatus.getInstance().universalContext.getAssets().open("mch.properties");
            properties.load(inputStream);
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getGameAppid(){
        return properties.getProperty("game_appid");
    }

    public String getGameId(){
        return properties.getProperty("game_id");
    }

    public String getGameName(){
        return properties.getProperty("game_name");
    }

    public String getPromoteAccount(){
        return properties.getProperty("promote_account");
    }

    public String getPromoteId(){
        return properties.getProperty("promote_id");
    }
}
