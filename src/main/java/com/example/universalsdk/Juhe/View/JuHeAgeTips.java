package com.example.universalsdk.Juhe.View;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;

/**
 * 适龄提示：the age-appropriate notice laid over the SDK pages, added once to the activity's root
 * layout (universalSDBaseRelativeLayout) and then only shown or hidden.
 */
public class JuHeAgeTips {

    /**
     * One view per instance. show and hide only change visibility and never add it again.
     */
    private final View tipsView;

    public JuHeAgeTips(Activity activity) {
        // The root layout must already be in the activity's content, so this runs after
        // setContentView.
        ViewGroup rootLayout = activity.findViewById(MResource.getIdByName(activity, "id", "universalSDBaseRelativeLayout"));
        // Inflated against the root so the position rules in juhe_age_tips_view apply; added last,
        // it is drawn over the page container.
        tipsView = LayoutInflater.from(activity).inflate(MResource.getIdByName(activity, "layout", "juhe_age_tips_view"), rootLayout, false);
        // The badge is a square 15% of the float size, e.g. 300 gives 45 px.
        View imageView = tipsView.findViewById(MResource.getIdByName(activity, "id", "juhe_age_tips_iv"));
        // intValue truncates. For example, 301 gives 45.15, which becomes 45.
        imageView.getLayoutParams().width = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.15).intValue();
        imageView.getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.15).intValue();
        tipsView.setVisibility(View.GONE);
        // Each new instance adds another view, so one should be built per activity.
        rootLayout.addView(tipsView);
    }

    /**
     * 显示适龄提示
     */
    public void show() {
        tipsView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏适龄提示
     */
    public void hide() {
        tipsView.setVisibility(View.GONE);
    }
}
