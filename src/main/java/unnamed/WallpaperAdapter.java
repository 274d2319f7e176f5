/*
 * Reads the sorted asset names once, when the adapter is built, and shows each one through
 * ImageLoader in the shared NotchAdapter item view. The index it reports matches the one
 * PolicyLauncher.loadWallpaperBitmap uses, since both take their list from getWallpaperNames,
 * which sorts it.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Lists the wallpapers in assets/wallpaper/ in the order of PolicyLauncher.getWallpaperNames; a
 * tap reports the wallpaper's index in that list.
 */
public class WallpaperAdapter extends RecyclerView.Adapter<NotchAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    private final Context context;
    private final OnItemClickListener listener;
    private final ArrayList<String> names;

    public WallpaperAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        // The list is fixed here, so files added later do not show until a new adapter is made; an
        // empty or unreadable folder gives zero items.
        names = PolicyLauncher.getWallpaperNames(context, PolicyLauncher.WALLPAPER_FOLDER);
    }

    @NonNull
    @Override
    public NotchAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NotchAdapter.Holder(NotchAdapter.newItemView(context));
    }

    @Override
    public void onBindViewHolder(@NonNull NotchAdapter.Holder holder, int position) {
        // The URI is built in the form that ImageLoader strips back to wallpaper/<name>.
        ImageLoader.with(context)
                .load(Uri.parse("file:///android_asset/" + PolicyLauncher.WALLPAPER_FOLDER + "/" + names.get(position)))
                .into(holder.image);
        holder.image.setOnClickListener(v -> listener.onItemClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return names.size();
    }
}
