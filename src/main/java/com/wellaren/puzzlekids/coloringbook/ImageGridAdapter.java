/*
 * Feeds a RecyclerView with one tile per PuzzleItem, and sizes every tile from screen dimensions
 * measured once in the constructor. Each bind loads the item's image with Glide and shows a lock
 * icon for locked items. Taps play a short bounce and then pass the bound position to the
 * OnItemClickListener. For non-remote items the image comes from a resource id held in the path,
 * and for remote items from the path itself. setItems swaps the whole list and redraws every tile.
 */
package com.wellaren.puzzlekids.coloringbook;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.wellaren.puzzlekids.OnItemClickListener;
import com.wellaren.puzzlekids.PuzzleItem;
import com.wellaren.puzzlekids.R;

import java.util.ArrayList;

public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.MyViewHolder>
{

    private Context context;
    private ArrayList<PuzzleItem> items;
    private OnItemClickListener listener;
    private int     gridItemWidth;
    private int     gridHeight;



    public ImageGridAdapter(final Context context, final ArrayList<PuzzleItem> items, final OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        measureDisplay();
    }

    /**
     * Stores base sizes that onCreateViewHolder scales further, using integer math throughout. For
     * a 1080 x 1920 display, gridItemWidth = 1080 / 3 + 70 = 430 and gridHeight = 1920 / 8 * 5 =
     * 1200.
     */
    private void measureDisplay() {
        final DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        gridHeight = metrics.heightPixels;
        gridItemWidth = (metrics.widthPixels);
        gridItemWidth = (gridItemWidth / 3) + 70;
        gridHeight = gridHeight / 8 * 5;
    }


    private void playBounceAnimation(final View views) {
        final Animation slideDown = AnimationUtils.loadAnimation(context, R.anim.bounce_low);
        slideDown.setDuration(100);
        views.startAnimation(slideDown);
    }

    public void setItems(final ArrayList<PuzzleItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType)
    {

        final View view = LayoutInflater.from(context).inflate(R.layout.grid_layout_view, null);



        final RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        final double mGridWidthHeightRatio = 1.2;
        // With the example sizes, height = 1200 / 1.2 = 1000 and width = 430 / 4 * 3 = 321,
        // because 430 / 4 truncates to 107.
        layoutParams.height = (int) (gridHeight / mGridWidthHeightRatio);
        layoutParams.width = (gridItemWidth / 4) * 3;

        layoutParams.setMargins(20, 30, 20, 0);
        view.setLayoutParams(layoutParams);
        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder myViewHolder, final int position)
    {
        // Holders are never recycled, and getItemViewType returns the position, so each row has
        // its own view type and every bound view serves one position only.
        myViewHolder.setIsRecyclable(false);
        // The load is posted to the image view's queue and reads items when it runs, so if
        // setItems swaps the list in between, the new list is used.
        myViewHolder.image.post(new Runnable() {
            @Override
            public void run() {
                if(!(items.get(position).isRemote()))
                {
                    // Non-remote items keep a resource id as decimal text in the path, and
                    // parseInt throws if that text is not a number.
                    int  resImagId = Integer.parseInt(items.get(position).getPath());
                    Glide.with(context).load(resImagId).into(myViewHolder.image);
                }else {
                        Glide.with(context).load(items.get(position).getPath()).into(myViewHolder.image);
                }

            }
        });
        // The icon is reset here so that only items found locked below show it.
        myViewHolder.lockIcon.setVisibility(View.GONE);
        myViewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                playBounceAnimation(v);
                // Passes the position captured at bind time to the listener.
                listener.onItemClick(position);
            }
        });
    if(items.get(position).isLocked())
    {
        myViewHolder.lockIcon.setVisibility(View.VISIBLE);
    }

    }

    @Override
    public int getItemViewType(final int position)
    {

        return position;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        FrameLayout container;
        ImageView   image;
        ImageView   lockIcon;


        public MyViewHolder(@NonNull final View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.imageView);
            image = itemView.findViewById(R.id.imageViewInside);
            lockIcon = itemView.findViewById(R.id.lock);
        }
    }



}
