/*
 * Shows the user center page in a WebView below a title-bar fragment. onCreateView finds the bar
 * first, then creates the WebView. It builds a query of role, server, app, package, token, user
 * and version values from CommonStatus and BuildParameters, and loads the domain's
 * UserCenter/index page. The page calls back through a JavaScript bridge named android. startTitle
 * sets the bar title and its back action, startSwitchUser logs out and closes the activity, and
 * shareWeixi passes share data to WeiXinController. onDestroy releases the WebView and shows the
 * floating view again when the user is logged in.
 */
package com.example.universalsdk.UserCenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.CommonBaseFull;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.Utils.BuildParameters;
import com.example.universalsdk.Utils.JuheUtils.JuheBuildParameters;
import com.example.universalsdk.Utils.SendHttp;
import com.example.universalsdk.WeiXin.Controller.WeiXinController;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class UniversalUserCenterWebView extends Fragment {

    private WebView webView;
    /**
     * Set in setBarView and used by startTitle, so it must be assigned before the page can call
     * the bridge.
     */
    private CommonBaseFull barFragment;

    public UniversalUserCenterWebView() {
        // Required empty public constructor
    }

    /**
     * Neither parameter is read; it just returns a new instance.
     */
    public static UniversalUserCenterWebView newInstance(String param1, String param2) {
        UniversalUserCenterWebView fragment = new UniversalUserCenterWebView();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View inflate = inflater.inflate(MResource.getIdByName(getContext(), "layout", "fragment_universal_user_center_web_view"), container, false);
        // The bar is set up before the WebView so barFragment exists before the page loads and
        // calls startTitle.
        setBarView(inflate);//主框布局
        setWebView(inflate);
        return inflate;
    }


    public void setBarView(View inflate) {
        //标题栏
        View bar = inflate.findViewById(MResource.getIdByName(getContext(), "id", "baseUserCenter_bar"));
        // The bar height is universalFloat × 0.15, truncated. For example, 1080 gives 162.
        bar.getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.15).intValue();
        // The bar's view id also identifies a CommonBaseFull fragment in the child manager, and
        // that fragment receives the titles.
        barFragment = (CommonBaseFull) getChildFragmentManager().findFragmentById(MResource.getIdByName(getContext(), "id", "baseUserCenter_bar"));

    }

    @SuppressLint("AddJavascriptInterface")
    public void setWebView(View inflate) {
        LinearLayout contentLayout = inflate.findViewById(MResource.getIdByName(getContext(), "id", "userCenter_content"));
        webView = new WebView(getContext());
        // The WebView is created in code and added with weight 1, so it fills the space left in
        // userCenter_content.
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        contentLayout.addView(webView);
        HashMap<String, String> map = new HashMap<>();
        map.put("role_name", CommonStatus.getInstance().role_name);
        map.put("role_id", CommonStatus.getInstance().role_id);
        map.put("server_name", CommonStatus.getInstance().server_name);
        map.put("server_id", CommonStatus.getInstance().server_id);
        // promote_id and game_id come from the BuildParameters local map and are null when absent
        // there.
        map.put("promote_id", BuildParameters.getInstance().getLocalMap().get("promote_id"));
        map.put("app_id", CommonStatus.getInstance().app_id);
        map.put("package_id", CommonStatus.getInstance().package_id);
        map.put("token", CommonStatus.getInstance().getUserToken());
        map.put("user_id", CommonStatus.getInstance().getUserInfo().getId());
        map.put("sdk_version", CommonStatus.getInstance().sdk_version);
        map.put("game_id", BuildParameters.getInstance().getLocalMap().get("game_id"));
        map.put("type", "sdk");
        // The domain is concatenated directly with the path, followed by the query that
        // JuheBuildParameters encodes from the map.
        String url = SendHttp.getInstance().getUrlMap().get("domain") + "UserCenter/index?" +
                JuheBuildParameters.startBuildParameter(map);
        // 不记录带token的完整地址
        Log.v("devlog", "userCenter url:" + SendHttp.getInstance().getUrlMap().get("domain") + "UserCenter/index");
        setting(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the SDK's own pages load here, where the page's script reaches the bridge;
                // a link to another site opens in the browser.
                if (!url.startsWith(SendHttp.getInstance().getUrlMap().get("domain"))) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                // Same-domain links are loaded explicitly in this WebView, and the method then
                // returns whatever the base class returns.
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // The bridge is registered before loadUrl so the first page can already reach it. Only
        // methods annotated with @JavascriptInterface are callable from script.
        webView.addJavascriptInterface(new JSInterface(), "android");
        webView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment destroyed before its view was created.
        if (webView != null) webView.destroy();
        // The floating view is made visible only if the user is logged in and the view exists.
        if (CommonStatus.getInstance().getHasLogin())
            if (CommonStatus.getInstance().getFloatView() != null)
                CommonStatus.getInstance().getFloatView().setVisibility(View.VISIBLE);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setting(WebView dWebView) {
        WebSettings webSetting = dWebView.getSettings();
        // JavaScript must be on for the page to call the bridge.
        webSetting.setJavaScriptEnabled(true);                              //允许使用js
        /**
         * LOAD_CACHE_ONLY: 不使用网络，只读取本地缓存数据
         * LOAD_DEFAULT: （默认）根据cache-control决定是否从网络上取数据。
         * LOAD_NO_CACHE: 不使用缓存，只从网络获取数据.
         * LOAD_CACHE_ELSE_NETWORK，只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。
         */
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);		    //允许js弹出窗口
        webSetting.setAllowFileAccess(true); 								//设置可以访问文件
        webSetting.setSupportZoom(true); 									//支持缩放
        webSetting.setBuiltInZoomControls(true); 							//设置内置的缩放控件。若为false，则该WebView不可缩放
        webSetting.setUseWideViewPort(true); 								//自适应屏幕
        webSetting.setSupportMultipleWindows(false);						//多窗口
        webSetting.setAppCacheEnabled(true);							    //设置cache缓存
        webSetting.setDomStorageEnabled(true); 							    //DOM存储
        webSetting.setGeolocationEnabled(true); 							//允许定位
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE); 						//设置cache大小
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);		//插件支持
        // Because this cache mode is set last, each load fetches from the network even though app
        // cache is enabled above.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);					//不使用缓存
    }

    /**
     * The WebView calls these methods on its own background thread, not the UI thread.
     */
    private final class JSInterface {
        @JavascriptInterface
        public void startTitle(String json) {
            Gson gson = new Gson();
            // Gson parsing into a raw Map yields Boolean for JSON booleans and Double for numbers,
            // which is why the casts below use those types.
            Map map = gson.fromJson(json, Map.class);
            Log.v("devlog", json);
            Log.v("devlog", map.get("title").toString());
            // If isLasted is missing, the cast gives null and unboxing throws.
            if ((Boolean) map.get("isLasted")) {
                // On the last page, the bar's back action closes the activity with a fade.
                barFragment.setTitleAndCallback(map.get("title").toString(), true, new CommonCallback() {
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public void callback(String content, String type) {
                        Objects.requireNonNull(getActivity()).finish();
                        getActivity().overridePendingTransition(MResource.getIdByName(getContext(), "anim", "fade_in"),
                                MResource.getIdByName(getContext(), "anim", "fade_out"));
                    }
                });
            } else {
                // Otherwise, back steps back through the WebView history.
                barFragment.setTitleAndCallback(map.get("title").toString(), true, new CommonCallback() {
                    @Override
                    public void callback(String content, String type) {
                        webView.goBack();
                    }
                });
            }
        }

        @JavascriptInterface
        public void startSwitchUser(String json) {
            Log.v("devlog", "发送退出" + json);
            Gson gson = new Gson();
            Map map = gson.fromJson(json, Map.class);
            // The work is moved to the UI thread. It clears the login state, finishes the activity
            // with a fade, and then notifies the host through the login callback's Logout.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonStatus.getInstance().logout();
                    getActivity().finish();
                    getActivity().overridePendingTransition(MResource.getIdByName(getContext(), "anim", "fade_in"),
                            MResource.getIdByName(getContext(), "anim", "fade_out"));
                    CommonStatus.getInstance().getLoginCallback().Logout();
                }
            });
        }


        @JavascriptInterface
        public void shareWeixi(String json) {
            Log.v("devlog", "微信分享：" + json);
            Gson gson = new Gson();
            Map map = gson.fromJson(json, Map.class);
            // type and shareType arrive as Double from Gson. A missing content, title or url key
            // throws on toString.
            new WeiXinController().shareWeiXinContent(getContext(), (Double) map.get("type"), (Double) map.get("shareType"), map.get("content").toString(), map.get("title").toString(), map.get("url").toString());
        }
    }
}
