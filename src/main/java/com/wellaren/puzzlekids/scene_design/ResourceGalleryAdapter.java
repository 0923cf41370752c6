/*
 * Shows a list of drawable resources as tappable thumbnails and reports a tap as its list position
 * to an OnResourceSelectedListener, leaving the caller to map it back to a resource id. The item
 * size is computed once from the screen width in the constructor, and Glide loads each resource
 * into its image view on bind.
 */
package com.wellaren.puzzlekids.scene_design;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.wellaren.puzzlekids.R;

import java.util.ArrayList;

public class ResourceGalleryAdapter extends RecyclerView.Adapter<ResourceGalleryAdapter.ResourceViewHolder> {
    private Context context;
    /**
     * Drawable resource ids in display order; a tap reports the index into this list, not the id.
     */
    private ArrayList<Integer> resourceIds;

    int thumbnailWidth = 0;
    int thumbnailHeight = 0;

    private OnResourceSelectedListener listener;

    public interface OnResourceSelectedListener {
        void onResourceSelected(int position);
    }

    public ResourceGalleryAdapter(Context context, ArrayList<Integer> resourceIds) {
        this.context = context;
        this.resourceIds = resourceIds;
        computeSizes();
    }

    private void computeSizes() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels;
        int screenWidth = metrics.widthPixels;

        // On a 720 px wide screen this gives round(720 / 2.2) = 327 wide and round(327 / 1.5) =
        // 218 high.
        thumbnailWidth = Math.round(screenWidth / 2.2f);
        thumbnailHeight = Math.round(thumbnailWidth / 1.5f);
    }

    public void dispatchSelection(int position) {
        // Does nothing until setListener has been called.
        if (listener != null) listener.onResourceSelected(position);
    }

    public void setListener(OnResourceSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return resourceIds.size();
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position, so a holder is reused only for its own position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public ResourceViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.scene_design_item, null);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
        // With the 720 px sizes, height is (int)(218 / 1.5) = 145 and width 327 / 4 * 3 = 243,
        // truncated before the multiply.
        layoutParams.height = ((int)(thumbnailHeight/1.5));
        layoutParams.width = thumbnailWidth / 4 * 3;
        layoutParams.setMargins(20, 30, 20, 0);
        view.setLayoutParams(layoutParams);

        return new ResourceViewHolder(view);
    }

    class ResourceViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public ResourceViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.gallery_img);
            LinearLayout parent = itemView.findViewById(R.id.gallery_parent);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ResourceViewHolder holder, int position) {
        final int itemPosition = position;
        // Glide loads the resource asynchronously, so the thumbnail may appear after binding has
        // returned.
        Glide.with(context).load(resourceIds.get(position)).into(holder.image);

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the position captured at bind time.
                dispatchSelection(itemPosition);
            }
        });
    }
}
