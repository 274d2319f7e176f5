package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.melnerix.ioscenter.notch.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Links the app opens, the policy state, and the notch and wallpaper images the pickers offer.
 */
public class PolicyLauncher {
    public static final String WALLPAPER_FOLDER = "wallpaper";

    private static final int[] NOTCH_DRAWABLE_IDS = {
            R.drawable.notch_1, R.drawable.notch_2, R.drawable.notch_3, R.drawable.notch_4
    };

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void rateApp(Context context) {
        openUrl(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
    }

    /** The terms were accepted once the policy view stored first_use_app = 1. */
    public static boolean isPolicyAccepted(Context context) {
        return new AppPrefs(context).getInt("first_use_app", -1) == 1;
    }

    /** Indexed by the stored "notch_selected_index". */
    public static int[] getNotchDrawableIds() {
        return NOTCH_DRAWABLE_IDS;
    }

    /** The image file names in the given assets folder, in the order the picker lists them. */
    public static ArrayList<String> getWallpaperNames(Context context, String folder) {
        ArrayList<String> names = new ArrayList<>();
        try {
            String[] files = context.getAssets().list(folder);
            if (files != null) {
                Arrays.sort(files);
                names.addAll(Arrays.asList(files));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return names;
    }

    public static Bitmap loadWallpaperBitmap(Context context, int index) {
        String name = getWallpaperNames(context, WALLPAPER_FOLDER).get(index);
        try (InputStream in = context.getAssets().open(WALLPAPER_FOLDER + "/" + name)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The wallpaper saved in the wallpaper picker, or null when none was saved. */
    public static Bitmap getSavedBackground(Context context) {
        int index = new AppPrefs(context).getInt("wallpaper_selected_index", -1);
        return index < 0 ? null : loadWallpaperBitmap(context, index);
    }
}
