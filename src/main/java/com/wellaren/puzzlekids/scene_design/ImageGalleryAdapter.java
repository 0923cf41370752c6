/*
 * Shows image files, given as paths, as thumbnails and reports a tapped one to an
 * OnImageSelectedListener with a freshly decoded bitmap and its path. Item sizes come from the
 * screen width, measured once in the constructor. Each bind decodes the full file into the item's
 * view, and each tap decodes it again for the listener.
 */
package com.wellaren.puzzlekids.scene_design;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.wellaren.puzzlekids.R;

import java.io.File;
import java.util.ArrayList;

public class ImageGalleryAdapter extends RecyclerView.Adapter<ImageGalleryAdapter.ImageViewHolder> {
    private Context context;
    private ArrayList<String> paths;

    int thumbnailWidth = 0;
    int thumbnailHeight = 0;

    /**
     * Path of the last tapped item; null until the first tap.
     */
    String selectedPath;

    private OnImageSelectedListener listener;

    public interface OnImageSelectedListener {
        void onImageSelected(Bitmap bitmap, String path);
    }

    public ImageGalleryAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
        computeSizes();
    }

    /**
     * Decodes the whole file at full size; BitmapFactory returns null for a missing or unreadable
     * file, leaving the image empty.
     */
    private Bitmap decodeThumbnail(String path) {
        File imgFile = new  File(path);
        return BitmapFactory.decodeFile(imgFile.getAbsolutePath());
    }

    private void computeSizes() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels;
        int screenWidth = metrics.widthPixels;

        // On a 1080 px wide screen the width is round(1080 / 2.2) = 491 and the height round(491 /
        // 1.5) = 327.
        thumbnailWidth = Math.round(screenWidth / 2.2f);
        thumbnailHeight = Math.round(thumbnailWidth / 1.5f);
    }

    public void dispatchSelection(Bitmap bitmap, String path) {
        // Taps are ignored while no listener is set.
        if (listener != null) listener.onImageSelected(bitmap, path);
    }

    public void setListener(OnImageSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView reuses a holder only for the
        // position it was created for.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.scene_design_item, null);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
        // With the sizes above, height is (int)(327 / 1.5) = 218 and width 491 / 4 * 3 = 366, the
        // division truncating before the multiply.
        layoutParams.height = ((int)(thumbnailHeight/1.5));
        layoutParams.width = thumbnailWidth / 4 * 3;
        layoutParams.setMargins(20, 30, 20, 0);
        view.setLayoutParams(layoutParams);

        return new ImageViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        final int itemPosition = position;
        holder.image.setImageBitmap(decodeThumbnail(paths.get(position)));

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decodes again rather than reusing the displayed bitmap, so the listener gets its
                // own bitmap.
                Bitmap bitmap = decodeThumbnail(paths.get(itemPosition));
                selectedPath = paths.get(itemPosition);
                dispatchSelection(bitmap, selectedPath);
        }
        });
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.gallery_img);
            LinearLayout parent = itemView.findViewById(R.id.gallery_parent);
        }
    }
}
