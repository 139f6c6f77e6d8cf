/*
 * Registers the app with the WeChat SDK and sends text or webpage shares through one static
 * IWXAPI. weiXinAppId must hold the id before initWeiXin runs. shareWeiXinContent creates the api
 * on first use and reuses it afterwards, so a later change of weiXinAppId takes effect only after
 * another initWeiXin call. The two corner flags are not touched by these methods.
 */
package com.example.universalsdk.WeiXin.Controller;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeiXinController {

    //活动开关：是否显示红包角标
    public static boolean isShowCorner = false;
    //角标是否还没被点过
    public static boolean isFirstCorner = false;
    //后台返回的微信appId
    public static String weiXinAppId = "";

    private static IWXAPI api;

    /**
     * 向微信注册app
     */
    public void initWeiXin(Context context){
        api = WXAPIFactory.createWXAPI(context, weiXinAppId, true);
        boolean registered = api.registerApp(weiXinAppId);
        Log.v("WeiXinController", "微信注册：" + registered);
    }

    /**
     * 微信分享
     * type：1 分享文字（content），其它 分享网页（url，标题title，描述content）
     * shareType：1 分享到朋友圈，其它 分享给好友
     */
    public void shareWeiXinContent(Context context, Double type, Double shareType, String content, String title, String url){
        if (api == null){
            initWeiXin(context);
        }
        WXMediaMessage message;
        // type and shareType are boxed Doubles compared through intValue. Null or any value other
        // than 1 picks webpage share or friend chat, and 1.5 truncates to 1.
        if (type != null && type.intValue() == 1){
            WXTextObject textObject = new WXTextObject();
            textObject.text = content;
            message = new WXMediaMessage(textObject);
        }else{
            WXWebpageObject webpageObject = new WXWebpageObject();
            webpageObject.webpageUrl = url;
            message = new WXMediaMessage(webpageObject);
            message.title = title;
        }
        message.description = content;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp suffix gives each request its own transaction string.
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        if (shareType != null && shareType.intValue() == 1){
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }else{
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        // The send result is only logged; the caller gets no sign of failure.
        boolean sent = api.sendReq(req);
        Log.v("WeiXinController", "微信分享：" + sent);
    }
}
