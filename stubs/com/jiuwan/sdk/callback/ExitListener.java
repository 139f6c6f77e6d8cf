// Stand-in for the jiuwan host framework's exit listener (com.jiuwan.sdk.callback.ExitListener): not the
// real SDK; the game passes one to the plug-in's onExit and is told when the player confirms the exit.
package com.jiuwan.sdk.callback;

public interface ExitListener {
    void onConfirm();
}
