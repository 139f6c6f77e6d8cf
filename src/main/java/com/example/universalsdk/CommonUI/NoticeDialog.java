/*
 * Shows modal notice dialogs whose layouts and view ids are looked up by name through MResource
 * rather than through generated R constants. Both methods follow the same sequence: build a
 * non-cancelable holo-light AlertDialog, inflate the layout, wire the buttons, size the text from
 * CommonStatus, show the dialog, and only then size its window. When the confirm button is
 * pressed, the caller's optional callback runs before the dialog is dismissed. showExitDialog
 * differs in its layout and in a second button that dismisses the dialog without calling back.
 */
package com.example.universalsdk.CommonUI;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.Resource.MResource;

public class NoticeDialog{

    private static NoticeDialog instance = null;

    private NoticeDialog(){
    }

    /**
     * Lazily creates the shared instance on first use. The class keeps no per-dialog state, so
     * every caller gets the same helper.
     */
    public static NoticeDialog getInstance(){
        if (instance == null) {
            instance = new NoticeDialog();
        }
        return instance;
    }

    public void showDialog(Context context, final String strContent, @Nullable final CommonCallback callback){
        AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT);
        // With cancelable set to false, the back key and taps outside the dialog cannot close it,
        // so the only way out is a button in the layout.
        alertdialogbuilder.setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The view is inflated with a null root, so the layout's own root size is not used; the
        // window size is set explicitly after show instead.
        View dialogView = inflater.inflate(MResource.getIdByName(context, "layout", "notify_dialog_layout"), null);
        alertdialogbuilder.setView(dialogView);
        final AlertDialog alertDialog = alertdialogbuilder.create();
        final Button button = dialogView.findViewById(MResource.getIdByName(context, "id", "notifyExitButton"));
        button.setBackgroundColor(Color.parseColor("#6DCEC6"));
        button.setTextSize(CommonStatus.getInstance().SizeCommon);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // The callback receives two empty strings, so it carries no data and only
                    // signals that the user confirmed. It runs before dismiss.
                    callback.callback("", "");
                }
                alertDialog.dismiss();
            }
        });
        TextView title = dialogView.findViewById(MResource.getIdByName(context, "id", "notifyTitleView"));
        title.setTextSize(CommonStatus.getInstance().SizeCommon);
        TextView textView = dialogView.findViewById(MResource.getIdByName(context, "id", "notifyContentView"));
        textView.setText(strContent);
        textView.setTextSize(CommonStatus.getInstance().SizeSmall);
        // Long content scrolls inside the TextView instead of making the dialog taller.
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());
        alertDialog.show();
        // The size is applied after show, because a size set earlier would be replaced when the
        // dialog's window is laid out. The window is universalFloat wide and 0.6 of that high,
        // truncated to int; for example, 1000 gives 1000 by 600 pixels.
        alertDialog.getWindow().setLayout(Double.valueOf(CommonStatus.getInstance().universalFloat).intValue(), Double.valueOf(CommonStatus.getInstance().universalFloat * 0.6).intValue());
    }

    /**
     * Same build sequence as showDialog, but with the exit layout and an extra button.
     */
    public void showExitDialog(Context context, final String strContent, @Nullable final CommonCallback callback){
        AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT);
        alertdialogbuilder.setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(MResource.getIdByName(context, "layout", "notice_exit_dialog"), null);
        alertdialogbuilder.setView(dialogView);
        final AlertDialog alertDialog = alertdialogbuilder.create();
        final Button button = dialogView.findViewById(MResource.getIdByName(context, "id", "notifyExitButton"));
        button.setBackgroundColor(Color.parseColor("#6DCEC6"));
        button.setTextSize(CommonStatus.getInstance().SizeCommon);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.callback("", "");
                }
                alertDialog.dismiss();
            }
        });
        Button exitGameButton = dialogView.findViewById(MResource.getIdByName(context, "id", "notifyExitGame"));
        exitGameButton.setTextSize(CommonStatus.getInstance().SizeCommon);
        // This button only dismisses the dialog and never calls the callback, so the caller can
        // tell the two choices apart only by whether the callback ran.
        exitGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        TextView title = dialogView.findViewById(MResource.getIdByName(context, "id", "notifyTitleView"));
        title.setTextSize(CommonStatus.getInstance().SizeCommon);
        TextView textView = dialogView.findViewById(MResource.getIdByName(context, "id", "notifyContentView"));
        textView.setText(strContent);
        textView.setTextSize(CommonStatus.getInstance().SizeSmall);
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());
        alertDialog.show();
        alertDialog.getWindow().setLayout(Double.valueOf(CommonStatus.getInstance().universalFloat).intValue(), Double.valueOf(CommonStatus.getInstance().universalFloat * 0.6).intValue());
    }
}
