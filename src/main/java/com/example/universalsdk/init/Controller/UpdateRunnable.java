/*
 * Opens UniversalActivity with an update's URL, content, title and force flag, using the context
 * stored in CommonStatus. It builds the same extras as the update launch in InitController, but
 * reads them from an UpdateMapper.
 */
package com.example.universalsdk.init.Controller;

import android.content.Intent;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.UniversalActivity;
import com.example.universalsdk.init.Mapper.UpdateMapper;

class UpdateRunnable implements Runnable {
    final UpdateMapper update;
    // 构造器
    UpdateRunnable(UpdateMapper mapper){
        this.update = mapper;
    }

    public void run() {
        Intent intent = new Intent(CommonStatus.getInstance().getUniversalContext(), UniversalActivity.class);
        intent.putExtra("url", update.getUrl());
        intent.putExtra("content", update.getContent());
        intent.putExtra("title", update.getTitle());
        // Code 1 marks the update as forced with "1"; every other code sends "0".
        if(update.getCode() == 1){
            intent.putExtra("isForce", "1");
        }else{
            intent.putExtra("isForce", "0");
        }

        // Starting from the stored context means run must happen after that context is set and on
        // a thread allowed to start activities.
        CommonStatus.getInstance().getUniversalContext().startActivity(intent);
    }
}
