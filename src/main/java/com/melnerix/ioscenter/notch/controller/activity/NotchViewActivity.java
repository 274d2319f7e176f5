/*
 * Lets the user pick a notch shape from a horizontal list, previews it over a saved background
 * image, and on save stores the chosen index and asks the running notch service to redraw.
 * onCreate reads the stored index before calling initViews, so the preview starts on the saved
 * choice. selectedIndex is shared state: the adapter callback writes it on each tap and the save
 * button persists it. A native ad is loaded once the ad SDK finishes initializing, and the ad
 * objects are released in onDestroy.
 */
package com.melnerix.ioscenter.notch.controller.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.melnerix.ioscenter.notch.R;
import com.melnerix.ioscenter.notch.controller.service.NotchCenterService;

import unnamed.NotchAdapter;
import unnamed.PolicyLauncher;
import unnamed.AppPrefs;

public class NotchViewActivity extends AppCompatActivity {
    public ImageView backButton;
    public ImageView backgroundImage;
    public Context context;
    public ImageView notchImage;
    public RecyclerView notchList;
    public Button saveButton;
    /**
     * Drawable ids indexed by list position; both selectedIndex and adapter positions index into
     * this array.
     */
    public int[] notchImages = PolicyLauncher.getNotchDrawableIds();
    /**
     * Changes on every tap but is written to preferences only when save is pressed.
     */
    public int selectedIndex;

    public AppPrefs prefs;
    public NotchAdapter adapter;
    public NotchAdapter.OnNotchSelectedListener adapterListener;

    public MaxNativeAdLoader nativeAdLoader;
    /**
     * Kept so the shown ad can be destroyed when a newer one replaces it or the activity ends.
     */
    public MaxAd nativeAd;
    public FrameLayout nativeAdLayout;

    /**
     * Runs from the SDK init callback, after nativeAdLayout has been looked up in onCreate; each
     * call creates a new loader and requests one ad.
     */
    public final void loadNativeAd() {
        this.nativeAdLoader = new MaxNativeAdLoader("YOUR_AD_UNIT_ID", context);
        this.nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdClicked(final MaxAd ad) {
            }

            // Failures are ignored, so the layout keeps whatever state it already had.
            @Override
            public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
            }

            @Override
            public void onNativeAdLoaded(final MaxNativeAdView nativeAdView, final MaxAd ad) {
                // Destroying the previous ad first means only one loaded ad is held at a time.
                if (NotchViewActivity.this.nativeAd != null) {
                    nativeAdLoader.destroy(NotchViewActivity.this.nativeAd);
                }
                NotchViewActivity.this.nativeAd = ad;
                // Clearing first keeps successive ad views from stacking in the frame.
                NotchViewActivity.this.nativeAdLayout.removeAllViews();
                NotchViewActivity.this.nativeAdLayout.addView(nativeAdView);
                NotchViewActivity.this.nativeAdLayout.setVisibility(View.VISIBLE);
            }
        });
        this.nativeAdLoader.loadAd();
    }

    /**
     * Must run after setContentView and after selectedIndex and context are set, since it previews
     * notchImages[selectedIndex].
     */
    public final void initViews() {
        backButton = findViewById(R.id.bt_back);
        backgroundImage = findViewById(R.id.background_image);
        notchImage = findViewById(R.id.notch_image);
        notchList = findViewById(R.id.list_notch_view);
        saveButton = findViewById(R.id.bt_save);
        
        backButton.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);

        // The adapter reports the tapped position; the drawable is decoded and shown immediately,
        // but nothing is saved until the save button.
        adapterListener = new NotchAdapter.OnNotchSelectedListener() {
            @Override
            public void onNotchSelected(final int position) {
                final Bitmap notchBitmap = BitmapFactory.decodeResource(getResources(), notchImages[position]);
                final Matrix matrix = new Matrix();
                matrix.postRotate(0);
                // The zero-degree matrix yields a filtered copy with the same size and orientation
                // as the decoded resource.
                final Bitmap defaultBitmap = Bitmap.createBitmap(notchBitmap, 0, 0, notchBitmap.getWidth(), notchBitmap.getHeight(), matrix, true);
                notchImage.setImageBitmap(defaultBitmap);
                notchImage.invalidate();
                selectedIndex = position;
            }
        };
        adapter = new NotchAdapter(context, adapterListener);
        notchList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        notchList.setAdapter(adapter);

        // Startup preview, e.g. a stored index of 2 shows the third drawable before any tap.
        final Bitmap notchBitmap = BitmapFactory.decodeResource(getResources(), notchImages[selectedIndex]);
        final Matrix matrix = new Matrix();
        matrix.postRotate(0);
        final Bitmap defaultBitmap = Bitmap.createBitmap(notchBitmap, 0, 0, notchBitmap.getWidth(), notchBitmap.getHeight(), matrix, true);
        notchImage.setImageBitmap(defaultBitmap);
        notchImage.invalidate();

        Bitmap bmp = PolicyLauncher.getSavedBackground(context);
        // With no saved background the layout's own image stays.
        if (bmp != null) {
            backgroundImage.setImageBitmap(bmp);
        }
    }

    /**
     * Shared by both buttons and dispatched on the clicked view's id.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_back:
                    onBackPressed();
                    break;
                case R.id.bt_save:
                    // Same key onCreate reads, so the choice survives a restart.
                    prefs.putInt("notch_selected_index", selectedIndex);

                    // Any exception from reaching or refreshing the service is printed and
                    // dropped, so the saved index stands even if the redraw fails.
                    try {
                        NotchCenterService.getInstance().updateNotchCenterView();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notch);

        context = this;
        prefs = new AppPrefs(this);
        // Falls back to the first notch when nothing is stored.
        selectedIndex = prefs.getInt("notch_selected_index", 0);

        // The request is asynchronous, so initViews runs without waiting for the user's answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 17);
        }
        initViews();

        // Must be found before the SDK callback can deliver an ad into it.
        nativeAdLayout = findViewById(R.id.native_ad_layout);
        AppLovinSdk.getInstance(context).setMediationProvider("max");
        AppLovinSdk.initializeSdk(context, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                loadNativeAd();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loader is null if the SDK never finished initializing; the held ad is destroyed
        // before the loader itself.
        if (nativeAdLoader != null) {
            if (nativeAd != null) nativeAdLoader.destroy(nativeAd);
            nativeAdLoader.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so the request is shown again each time the screen returns
        // without the permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 17);
        }
    }
}
