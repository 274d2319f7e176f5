package com.melnerix.ioscenter.notch.controller.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.melnerix.ioscenter.notch.R;

import unnamed.AppPrefs;

/**
 * Turns hiding by app on or off ("enable_hide_app") and marks, for each other launchable app, whether
 * the notch hides while it is in front ("<package>app_hide"), the keys NotchCenterService reads.
 */
public class HideAppSettingsActivity extends AppCompatActivity {
    public AppPrefs prefs;
    public Switch hideAppSwitch;
    public LinearLayout appList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hide_app);
        prefs = new AppPrefs(this);

        findViewById(R.id.bt_back).setOnClickListener(v -> onBackPressed());
        hideAppSwitch = findViewById(R.id.sw_enable_hide_app);
        hideAppSwitch.setChecked(prefs.getBoolean("enable_hide_app", false));
        hideAppSwitch.setOnCheckedChangeListener((button, checked) -> prefs.putBoolean("enable_hide_app", checked));

        appList = findViewById(R.id.ll_app_list);
        PackageManager packageManager = getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo app : packageManager.queryIntentActivities(launcher, 0)) {
            // The service never hides in this app, so it is not offered.
            if (app.activityInfo.packageName.equals(getPackageName())) continue;
            final String key = app.activityInfo.packageName + "app_hide";
            Switch appSwitch = new Switch(this);
            appSwitch.setText(app.loadLabel(packageManager));
            appSwitch.setTag(app.activityInfo.packageName);
            appSwitch.setChecked(prefs.getBoolean(key, false));
            appSwitch.setOnCheckedChangeListener((button, checked) -> prefs.putBoolean(key, checked));
            appList.addView(appSwitch);
        }
    }
}
