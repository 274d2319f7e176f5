package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads an image into a view: with(context).load(uri).into(view). A file:///android_asset/ uri is
 * read from the app's assets, any other through the content resolver.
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
        String path = uri.getPath();
        try (InputStream in = "file".equals(uri.getScheme()) && path != null && path.startsWith(ASSET_PREFIX)
                ? context.getAssets().open(path.substring(ASSET_PREFIX.length()))
                : context.getContentResolver().openInputStream(uri)) {
            view.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
