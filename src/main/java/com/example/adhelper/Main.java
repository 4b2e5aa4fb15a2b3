/*
 * Application subclass that pre-initialises the analytics SDK at process start with the app key
 * and channel from manifest meta-data; AdHelper.initUMeng later finishes initialisation with the
 * same keys.
 */
package com.example.adhelper;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.umeng.commonsdk.UMConfigure;

public class Main extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        UMConfigure.preInit(this, getConfigString("AD_umengAppKey"), getConfigString("AD_umengAppChannel"));
    }

    /**
     * Same lookup as in AdHelper, made through this Application; any failure yields "".
     */
    private String getConfigString(String key)
    {
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo( getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.getString(key,"");
        }catch (Exception e) {
            return "";
        }
    }
}
