/*
 * Builds a snapshot of the device and the running app when constructed. Model, brand, release, SDK
 * level and default language come from field initialisers, and the context supplies package name,
 * version name and screen size in pixels.
 */
package com.zaltetia.systeminfo;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

// 设备信息,GameTools.GetSystemInfo把公有字段转成json
public class SystemInfo
{
    public String model = Build.MODEL;
    public String brand = Build.BRAND;
    public String systemVersion = Build.VERSION.RELEASE;
    public int sdkInt = Build.VERSION.SDK_INT;
    public String packageName;
    public String versionName = "";
    public int screenWidth;
    public int screenHeight;
    public String language = Locale.getDefault().getLanguage();

    public SystemInfo(Context inContext)
    {
        packageName = inContext.getPackageName();
        try
        {
            // A failed lookup only prints the stack trace and leaves versionName at its empty
            // default. A package whose versionName is null makes this field null.
            versionName = inContext.getPackageManager().getPackageInfo(packageName, 0).versionName;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        DisplayMetrics metrics = inContext.getResources().getDisplayMetrics();
        // Sizes follow the orientation current at construction and are not updated later.
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }
}
