/*
 * Shows an agreement page full screen. onCreate reads the url and title arguments, and
 * onCreateView puts the title in the bar and loads the url in a WebView built in code. The back
 * button returns to the register view through UniversalActivity and shows again the shared tips
 * object that AgreementView hides before opening this screen. onDestroy releases the WebView.
 */
package com.example.universalsdk.User.Register.View;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.UniversalActivity;

import java.util.Objects;

public class AgreementFullView extends Fragment {

    private String url;
    private String title;
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null and are still used for the title and for
        // loadUrl.
        if (getArguments() != null) {
            url = getArguments().getString("url");
            title = getArguments().getString("title");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(MResource.getIdByName(getContext(),"layout","fragment_agreement_full_view"),container,false);
        ((TextView)inflate.findViewById(MResource.getIdByName(getContext(),"id","agreementFull_bar")).findViewById(MResource.getIdByName(getContext(),"id","baseFull_title"))).setText(title);
        LinearLayout contentLayout = inflate.findViewById(MResource.getIdByName(getContext(), "id", "agreementFull_content"));
        // The WebView is created from the Activity and added with weight 1, so it fills the
        // remaining space of agreementFull_content.
        webView = new WebView(getActivity());
        webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,1));
        contentLayout.addView(webView);
        webView.loadUrl(url);
        final Button backButton = inflate.findViewById(MResource.getIdByName(getContext(),"id","agreementFull_bar")).findViewById(MResource.getIdByName(getContext(), "id", "baseFull_backButton"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tips may be null, so it is shown again only when present.
                if (CommonStatus.getInstance().tips != null){
                    CommonStatus.getInstance().tips.show();
                }
                ((UniversalActivity)Objects.requireNonNull(getActivity())).agreementFullViewToRegisterView();
            }
        });
        return inflate;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // webView is null if the view was never created. Child views are removed before destroy so
        // they are detached before the WebView is released.
        if (webView != null){
            webView.removeAllViews();
            webView.destroy();
        }
    }
}
