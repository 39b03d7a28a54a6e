/*
 * Toggles every listed web dialog between shown and hidden without taking it off
 * UniDialogManager's list.
 */
package com.zaltetia.webview;

public class WebViewTools
{
    // 显示或隐藏所有打开的网页对话框
    public static void ShowAllDialog(boolean show)
    {
        // show() adds only dialogs not yet listed, so calling it while iterating does not change
        // the list.
        for(UniWebViewDialog dialog : UniDialogManager.Instance().GetShowList())
        {
            if(show)
                dialog.show();
            else
                dialog.hide();
        }
    }
}
