/*
 * Creates and removes the floating icon that opens the user center. addFloatView downloads the
 * icon bitmap on CommonStatus's single-thread executor, then switches to the UI thread of the
 * activity held in CommonStatus.universalContext to build the FloatImage, put it into the shared
 * float container and position it. The image is stored in CommonStatus.floatImage, which
 * FloatWindowLayout's dimming thread and touch code read. removeFloatView clears that field and
 * hides the container.
 */
package com.example.universalsdk.Float;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Float.View.FloatImage;
import com.example.universalsdk.UniversalActivity;
import com.example.universalsdk.Utils.LoadUrlBitMap;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;
import com.example.universalsdk.WeiXin.Controller.WeiXinController;

public class FloatViewManager {

    /**
     * Vertical position handed to setPosition, as a percent of the usable screen height; 50 places
     * the icon at the vertical centre.
     */
    public static float floatPercent = 50.0f;

    public static void addFloatView(){
        // The bitmap fetch is network I/O, so it runs off the UI thread, and the view work is
        // posted back through runOnUiThread. universalContext must be an Activity or the cast
        // fails.
        CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = new LoadUrlBitMap().getHttpBitmap(CommonStatus.getInstance().getIconMapper().getIcon());
                ((Activity) CommonStatus.getInstance().universalContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonStatus.getInstance().floatImage = new FloatImage(CommonStatus.getInstance().universalContext.getApplicationContext());
                        // The corner badge shows only when WeiXinController allows it and
                        // SaveInfoUtils reports it for today. isFirstCorner records that it is
                        // showing, so the first tap can hide it.
                        if (WeiXinController.isShowCorner && SaveInfoUtils.getInstance().isTodayShowCorner()){
                            WeiXinController.isFirstCorner = true;
                            CommonStatus.getInstance().floatImage. showCorner();
                        }
                        // The icon is a square whose side is 14% of universalFloat; for example,
                        // 1000 gives 140 by 140 pixels.
                        CommonStatus.getInstance().floatImage.setLayoutParams(new ViewGroup.LayoutParams(Double.valueOf(CommonStatus.getInstance().universalFloat * 0.14).intValue(), Double.valueOf(CommonStatus.getInstance().universalFloat * 0.14).intValue()));
                        CommonStatus.getInstance().floatImage.setScaleType(ImageView. ScaleType.FIT_XY);
                        CommonStatus.getInstance().getFloatView().addView(CommonStatus.getInstance().floatImage);
                        CommonStatus.getInstance().floatImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The first tap after the badge appeared clears it once; later
                                // taps skip this step.
                                if (WeiXinController.isFirstCorner){
                                    WeiXinController.isFirstCorner = false;
                                    CommonStatus.getInstance().floatImage. hideCorner();
                                }
                                // The target page is stored in CommonStatus before
                                // UniversalActivity is started.
                                CommonStatus.getInstance().setPage(CommonStatus.EnumPage.UserCenterPage);
                                Intent intent = new Intent(CommonStatus.getInstance().getUniversalContext(), UniversalActivity.class);
                                CommonStatus.getInstance().getUniversalContext().startActivity(intent);
                            }
                        });
                        CommonStatus.getInstance().floatImage.setImageBitmap(bitmap);
                        CommonStatus.getInstance().getFloatView().setVisibility(View. VISIBLE);
                        // The container is made visible first and then placed at the saved percent
                        // height.
                        CommonStatus.getInstance().getFloatView().setPosition(floatPercent);
                    }
                });
            }
        });
    }

    /**
     * This must run on the UI thread. It removes every child of the container and clears
     * floatImage, which makes the dimming thread in FloatWindowLayout skip its work.
     */
    public static void removeFloatView(){
        CommonStatus.getInstance().getFloatView().removeAllViews();
        CommonStatus.getInstance().floatImage = null;
        CommonStatus.getInstance().getFloatView().setVisibility(View. GONE);
    }
}
