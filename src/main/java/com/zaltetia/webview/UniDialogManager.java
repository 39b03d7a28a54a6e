/*
 * Lazily created single registry of the web dialogs currently shown. The list itself is returned,
 * so callers add and remove entries on it directly.
 */
package com.zaltetia.webview;

import java.util.ArrayList;
import java.util.List;

// 记录正在显示的网页对话框
public class UniDialogManager
{
    private static UniDialogManager _instance;

    private List<UniWebViewDialog> _showList = new ArrayList<UniWebViewDialog>();

    public static UniDialogManager Instance()
    {
        if(_instance == null)
            _instance = new UniDialogManager();
        return _instance;
    }

    public List<UniWebViewDialog> GetShowList()
    {
        return _showList;
    }
}
