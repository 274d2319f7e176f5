/*
 * Preview screen that draws the selected notch image over a background and lists wallpapers in a
 * horizontal RecyclerView. Tapping an item loads that asset image into the background preview and
 * remembers its index. The save button stores the index under "wallpaper_selected_index" and sets
 * the device wallpaper from PolicyLauncher.loadWallpaperBitmap. Storage permissions are requested
 * from onCreate and onResume, and permissionRequested keeps them from being asked twice until the
 * screen stops.
 */
package com.melnerix.ioscenter.notch.controller.activity;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnerix.ioscenter.notch.R;

import java.io.IOException;
import java.util.ArrayList;

import unnamed.AppPrefs;
import unnamed.ImageLoader;
import unnamed.PolicyLauncher;
import unnamed.WallpaperAdapter;

public class WallpaperViewActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private WallpaperAdapter adapter;
    private WallpaperAdapter.OnItemClickListener itemClickListener;
    private ImageView backgroundImage;
    private ImageView notchImage;
    private ImageView backButton;
    private Button saveButton;
    private Context context;
    /**
     * Read from "notch_selected_index" (default 0) and used directly as an index into notchResIds.
     */
    private int selectedNotchIndex;
    /**
     * Stays 0 until an item is tapped, so saving without a tap stores and applies index 0.
     */
    private int selectedWallpaperIndex;
    private ArrayList<String> wallpaperNames;
    /**
     * Filled at construction, before onCreate runs.
     */
    private int[] notchResIds = PolicyLauncher.getNotchDrawableIds();
    private AppPrefs preferences;
    /** Set by a prompt; cleared when the screen stops, so a dismissed prompt does not ask again. */
    private boolean permissionRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);
        this.context = this;
        preferences = new AppPrefs(this);
        selectedNotchIndex = preferences.getInt("notch_selected_index",0);
        // The click handler appends each name to the assets wallpaper folder path, so these are
        // file names in that folder.
        wallpaperNames = PolicyLauncher.getWallpaperNames(context, "wallpaper");
        // Runtime permission prompts exist only from API 23. The same check in onResume asks again
        // when the user returns after leaving the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionRequested = true;
                // Read and write storage are requested together with request code 17. The answer
                // arrives asynchronously, so initViews below runs either way.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 17);
            }
        }
        initViews();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initViews() {
        backButton = findViewById(R.id.bt_back);
        backgroundImage = findViewById(R.id.background_image);
        notchImage = findViewById(R.id.notch_image);
        recyclerView = findViewById(R.id.list_notch_view);
        saveButton = findViewById(R.id.bt_save);
        backButton.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);
        itemClickListener = new WallpaperAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                selectedWallpaperIndex = index;
                // The same index selects the name here and is later saved and passed to
                // loadWallpaperBitmap.
                String wallpaperName = wallpaperNames.get(index);
                ImageLoader.with(context).load(Uri.parse("file:///android_asset/wallpaper/" + wallpaperName)).into(backgroundImage);
            }
        };
        //BITMAPS --------------------------------------------------------------------------------------------------------------------
        //set the notch
        Bitmap base = BitmapFactory.decodeResource(this.getResources(), notchResIds[selectedNotchIndex]);
        // A 0-degree rotation with filtering keeps the notch image's size and orientation.
        Matrix matrix = new Matrix();
        matrix.postRotate(0);
        Bitmap bmpResult = Bitmap.createBitmap(base, 0, 0, base.getWidth(), base.getHeight(), matrix, true);
        notchImage.setImageBitmap(bmpResult);
        notchImage.invalidate();
        adapter = new WallpaperAdapter(context, itemClickListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        //set the background
        Bitmap backgroundBitmap = PolicyLauncher.getSavedBackground(context);
        if (backgroundBitmap != null){
            backgroundImage.setImageBitmap(backgroundBitmap);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The flag set in onCreate keeps the onResume that follows from sending a second
            // request.
            if (!permissionRequested && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionRequested = true;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 17);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the flag here means a return after leaving the screen asks again if storage
        // access is still missing.
        permissionRequested = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_back:
                    onBackPressed();
                    break;
                case R.id.bt_save:
                    // The index is saved before setWallpaper, so it is kept even if setting the
                    // wallpaper fails.
                    preferences.putInt("wallpaper_selected_index", selectedWallpaperIndex);
                    setWallpaper();
                    break;
            }
        }
    };

    /**
     * Only an IOException from setBitmap is caught and reported as "Failed"; "Success" appears
     * only after setBitmap returns.
     */
    private void setWallpaper() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
        Bitmap bitmap = PolicyLauncher.loadWallpaperBitmap(context, selectedWallpaperIndex);
        try {
            wallpaperManager.setBitmap(bitmap);
            Toast.makeText(context, "Success", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, "Failed", Toast.LENGTH_LONG).show();
        }
    }
}
