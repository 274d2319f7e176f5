package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads an image from the app's assets into a view: with(context).load(uri).into(view), where uri
 * is file:///android_asset/<path>.
 */
public class ImageLoader {
    private static final String ASSET_PREFIX = "/android_asset/";

    private final Context context;
    private Uri uri;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public ImageLoader load(Uri uri) {
        this.uri = uri;
        return this;
    }

    public void into(ImageView view) {
        // Stripping the 15-character prefix from the URI path turns /android_asset/wallpaper/a.png
        // into wallpaper/a.png, the relative name that AssetManager opens.
        try (InputStream in = context.getAssets().open(uri.getPath().substring(ASSET_PREFIX.length()))) {
            view.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
