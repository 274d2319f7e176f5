// Test-only: Robolectric 4.18.1's ShadowWallpaperManager keeps fields of this Android 16 type,
// which Android 15 lacks, so WallpaperManager would not load on SDK 35 without it. Nothing here
// creates one; the fields stay null.
package android.app.wallpaper;

import android.util.SparseArray;

public final class WallpaperDescription {
    public SparseArray<?> getCropHints() {
        return null;
    }
}
