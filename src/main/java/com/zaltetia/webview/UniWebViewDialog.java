/*
 * Dialog whose whole content is a new WebView and which keeps UniDialogManager's shown list in
 * step with itself: show adds it once, and dismiss removes it.
 */
package com.zaltetia.webview;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;

// 游戏上层的网页对话框,显示期间记录在UniDialogManager里
public class UniWebViewDialog extends Dialog
{
    public UniWebViewDialog(Context context)
    {
        super(context);
        setContentView(new WebView(context));
    }

    @Override
    public void show()
    {
        super.show();
        // The contains check stops a dialog that is shown repeatedly, for example by
        // WebViewTools.ShowAllDialog(true), from being listed twice.
        if(!UniDialogManager.Instance().GetShowList().contains(this))
            UniDialogManager.Instance().GetShowList().add(this);
    }

    @Override
    public void dismiss()
    {
        super.dismiss();
        // hide() is not overridden, so a hidden dialog stays listed and can be shown again; only
        // dismiss drops it.
        UniDialogManager.Instance().GetShowList().remove(this);
    }

    // 窗口大小跟随当前屏幕
    public void UpdateContentSize()
    {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // The window takes the full display size in pixels, so calling this again after a rotation
        // swaps width and height.
        getWindow().setLayout(metrics.widthPixels, metrics.heightPixels);
    }

    // 隐藏状态栏和导航栏(沉浸式)
    public void HideSystemUI()
    {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
