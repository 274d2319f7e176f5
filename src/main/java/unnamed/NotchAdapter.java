/*
 * Binds the fixed notch drawable ids from PolicyLauncher into square image items, one per id, and
 * reports taps by position, which is also the index into that id array. WallpaperAdapter reuses
 * newItemView and Holder, so both pickers share the same item size.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lists every notch image; a tap reports the notch's index.
 */
public class NotchAdapter extends RecyclerView.Adapter<NotchAdapter.Holder> {

    public interface OnNotchSelectedListener {
        void onNotchSelected(int position);
    }

    private final Context context;
    private final OnNotchSelectedListener listener;
    private final int[] notchImages = PolicyLauncher.getNotchDrawableIds();

    public NotchAdapter(Context context, OnNotchSelectedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(newItemView(context));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.image.setImageResource(notchImages[position]);
        // getAdapterPosition is read at click time, so the reported index is the holder's current
        // place in the list.
        holder.image.setOnClickListener(v -> listener.onNotchSelected(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return notchImages.length;
    }

    /** The picture item of the notch and wallpaper lists. */
    public static ImageView newItemView(Context context) {
        // Converts 96 dp to pixels: at a density of 2.75 the square is 264 px, and the cast drops
        // any fraction.
        int size = (int) (96 * context.getResources().getDisplayMetrics().density);
        ImageView image = new ImageView(context);
        image.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return image;
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final ImageView image;

        public Holder(ImageView image) {
            super(image);
            this.image = image;
        }
    }
}
