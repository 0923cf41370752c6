/*
 * Feeds a RecyclerView one square tile per drawable id in ids. Each bind sets the tile's image
 * and, when a background array was given, a background picked by cycling through that array. Taps
 * on a tile's image reach the registered listener with the tile's position.
 */
package com.wellaren.puzzlekids.scene_design;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.wellaren.puzzlekids.R;

/**
 * A column of square drawable tiles: the stickers of a category, or the categories themselves
 * over coloured backgrounds taken in turn. A tap reports the tile's position.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
    private Context context;
    /**
     * One drawable resource id per tile; its length is the item count, and its order is the
     * position order reported on tap.
     */
    private int[] ids;
    /**
     * Null when the three-argument constructor is used, and then binding leaves the tile's
     * background alone.
     */
    private int[] backgrounds;

    /**
     * May stay unset; taps are then dropped, and because the check is made at tap time, setting it
     * after binding still works.
     */
    private OnStickerSelectListener listener;

    public interface OnStickerSelectListener {
        void onSelect(int position, boolean showMessage);
    }

    public StickerAdapter(Context context, int[] ids, boolean flag) {
        this(context, ids, null, flag);
    }

    public StickerAdapter(Context context, int[] ids, int[] backgrounds, boolean flag) {
        this.context = context;
        this.ids = ids;
        this.backgrounds = backgrounds;
    }

    public void setOnStickerSelectListener(OnStickerSelectListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the view to itself.
        View view = LayoutInflater.from(context).inflate(R.layout.scene_design_item, parent, false);
        // Square tiles as wide as the column.
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, parent.getMeasuredWidth()));
        return new StickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StickerViewHolder holder, int position) {
        // The click reports the position this holder was bound for; a rebind replaces the listener
        // with one holding the new position.
        final int itemPosition = position;
        holder.image.setImageResource(ids[position]);
        if (backgrounds != null) {
            // The backgrounds repeat in turn: with 3 backgrounds, position 4 gets backgrounds[4 %
            // 3], which is backgrounds[1].
            holder.parent.setBackgroundResource(backgrounds[position % backgrounds.length]);
        }
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This adapter always passes false for showMessage.
                if (listener != null) listener.onSelect(itemPosition, false);
            }
        });
    }

    @Override
    public int getItemCount() {
        return ids.length;
    }

    class StickerViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        LinearLayout parent;

        StickerViewHolder(@NonNull View itemView) {
            super(itemView);
            // Both views are looked up once per holder and reused on every rebind.
            image = itemView.findViewById(R.id.gallery_img);
            parent = itemView.findViewById(R.id.gallery_parent);
        }
    }
}
