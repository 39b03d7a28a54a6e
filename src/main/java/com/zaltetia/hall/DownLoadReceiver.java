/*
 * Listens for download-complete broadcasts and passes the finished download's ID to the main
 * activity's install routine; the action of every broadcast it gets is printed first.
 */
package com.zaltetia.hall;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DownLoadReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println(intent.getAction());//打印Intent的action
        switch (intent.getAction())
        {
            case DownloadManager.ACTION_DOWNLOAD_COMPLETE:
                // Yields -1 when the broadcast carries no download ID extra, and that value is
                // still handed on.
                long downloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                MainActivity.Instance.InstallApp(downloadID);//自动安装apk
                break;
        }
    }
}
