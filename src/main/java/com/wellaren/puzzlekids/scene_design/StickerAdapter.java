package com.wellaren.puzzlekids.scene_design;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * PENDING: sticker and category list (issue 9 completes it).
 */
public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnStickerSelectListener {
        void onSelect(int position, boolean flag);
    }

    public StickerAdapter(Context context, int[] ids, boolean flag) {
    }

    public StickerAdapter(Context context, int[] ids, int[] backgrounds, boolean flag) {
    }

    public void setOnStickerSelectListener(OnStickerSelectListener listener) {
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull android.view.ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
