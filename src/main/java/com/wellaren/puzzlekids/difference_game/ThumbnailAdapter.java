/*
 * Binds a list of ThumbnailInfo entries into grid cells sized from the screen height, loading each
 * thumbnail from the app assets or from a file depending on its downloaded flag. The constructor
 * reads the completed-puzzle count once from PrefsStore. onBindViewHolder then combines that count
 * with GameConfig.lockedMode to decide, per position, which cover drawable the frame shows and
 * whether a tap reaches the OnItemClickListener or only shows a toast. Tapping an open cell calls
 * the listener with its position and plays a short bounce on the cell.
 */
package com.wellaren.puzzlekids.difference_game;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.wellaren.puzzlekids.R;
import com.wellaren.puzzlekids.OnItemClickListener;
import com.wellaren.puzzlekids.GameConfig;
import com.wellaren.puzzlekids.SoundPlayer;
import com.wellaren.puzzlekids.PrefsStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Grid of puzzle thumbnails. When GameConfig.lockedMode is set, access is gated by completedCount,
 * and each item stands for four completed puzzles.
 */
public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ItemViewHolder> {


    /**
     * Backing list; setItems swaps the reference, and every bind reads its entry from it by
     * adapter position.
     */
    private ArrayList<ThumbnailInfo> items;
    private Context context;
    private OnItemClickListener clickHandler;
    /**
     * Display height in pixels, filled by loadScreenMetrics and used to size each cell.
     */
    int screenHeight;
    private PrefsStore subscriptionStore;
    /**
     * Completed puzzle count read from PrefsStore in the constructor; nothing in this class
     * rereads it, so the lock state shown stays as it was when the adapter was built.
     */
    int completedCount;

    /**
     * Toasts for locked cells are shown only while this is empty or "en"; with any other value
     * those taps do nothing visible.
     */
    String language = "";

    /**
     * Caches the cell's child views so that binding does not look them up again.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail, frameView;
        FrameLayout itemLayout;
        ImageView lockIcon;

        public ItemViewHolder(final View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.l_item);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            lockIcon = itemView.findViewById(R.id.lock);
            TextView label = itemView.findViewById(R.id.img_name);
            frameView = itemView.findViewById(R.id.frame);
        }
    }

    /**
     * Screen metrics are loaded first because every bind sizes its cell from screenHeight.
     */
    public ThumbnailAdapter(final Context context, final ArrayList<ThumbnailInfo> items, final OnItemClickListener clickHandler) {
        this.context = context;
        this.items = items;
        this.clickHandler = clickHandler;
        loadScreenMetrics();

        // The field has no initializer, so it is always null here and each adapter gets a fresh
        // PrefsStore with these two names.
        if (subscriptionStore == null) {
            subscriptionStore = new PrefsStore("name_is_subscribed" , "key_is_subscribed");
        }

        new SoundPlayer(context);
        // Must follow the store creation above, or the read would run against a null store.
        completedCount = subscriptionStore.getImgDone(context);
    }

    /**
     * Reads the default display's metrics and keeps the height in pixels as screenHeight.
     */
    private void loadScreenMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;  // screen height
        int screenWidth = metrics.widthPixels;  // screen width

        context.getSharedPreferences(
                "language",
                Context.MODE_PRIVATE);
    }

    /**
     * Plays the bounce_low animation with its duration overridden to 100 ms.
     */
    private void animateItem(View item) {
        Animation bounce = AnimationUtils.loadAnimation(context, R.anim.bounce_low);
        bounce.setDuration(100);
        item.startAnimation(bounce);
    }


    /**
     * Decodes a bitmap from a file path at full size; BitmapFactory returns null when the file is
     * missing or cannot be decoded, which leaves the thumbnail empty.
     */
    private Bitmap loadFileBitmap(String path) {
        File imgFile = new  File(path).getAbsoluteFile();
        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        return myBitmap;
    }

    /**
     * Opens the path inside the app assets and decodes it. An IOException is only printed, leaving
     * the stream null for the decoder, so a bad path yields no image rather than an exception.
     */
    public Bitmap loadAssetBitmap( String filePath) {
        AssetManager assetManager = context.getAssets();

        InputStream stream = null;
        try {
            stream = assetManager.open(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return BitmapFactory.decodeStream(stream);

    }

    /**
     * The remainder of completedCount / 4 picks a partial cover from 1 to 3; a remainder of 0 keeps
     * the full cover. A count of 6 shows imgcover2.
     */
    public void setCoverImage(ImageView frameView) {

        // The full cover is set first so the branches below only handle nonzero remainders; a
        // count of 8 gives remainder 0 and ends with imgcoverfull.
        frameView.setImageResource(R.drawable.imgcoverfull);
        if (completedCount % 4 == 1) {
            frameView.setImageResource(R.drawable.imgcover1);
        } else if (completedCount % 4 == 2) {
            frameView.setImageResource(R.drawable.imgcover2);
        } else if (completedCount % 4 == 3) {
            frameView.setImageResource(R.drawable.imgcover3);
        }
    }

    /**
     * Replaces the list and rebinds every cell; completedCount is not refreshed by this call.
     */
    public void setItems(ArrayList<ThumbnailInfo> infos) {
        items = infos;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ThumbnailAdapter.ItemViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Inflated without a parent, so layout params are supplied by hand: full width and wrapped
        // height, in RecyclerView's own LayoutParams type.
        View v = LayoutInflater.from(context).inflate(R.layout.image_item, null);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RecyclerView.LayoutParams recyclerLayoutParams = new RecyclerView.LayoutParams(lp);
        v.setLayoutParams(recyclerLayoutParams);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        // set size of grid
        ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Height is screenHeight / 2.7 truncated, and width adds a tenth of it: a 1000 px screen
        // gives 370 px high and 407 px wide, with 7 px side margins and 10 px top and bottom
        // margins.
        int itemHeight = (int)(screenHeight/2.7);
        int itemWidth = itemHeight + itemHeight/10;
        lp.width = itemWidth;
        lp.height = itemHeight;
        ((LinearLayout.LayoutParams) lp).setMargins(7, 10, 7, 10);
        holder.itemLayout.setLayoutParams(lp);
        // Hidden first so a rebound holder never keeps a lock icon from an earlier bind; it is
        // shown again below only when needed.
        holder.lockIcon.setVisibility(View.GONE);

        // Entries not marked downloaded are read from assets, the others from the file system,
        // both using the same getPath value.
        if (!items.get(position).isDownloaded()) {
            Bitmap image = loadAssetBitmap(items.get(position).getPath());
            holder.thumbnail.setImageBitmap(image);
        } else {
            Bitmap image = loadFileBitmap(items.get(position).getPath());
            holder.thumbnail.setImageBitmap(image);
        }
        // The lock icon appears only outside locked mode, and only for entries whose unlocked flag
        // is set.
        if(items.get(position).isUnlocked() && !(GameConfig.lockedMode)) {
            holder.lockIcon.setVisibility(View.VISIBLE);
        }
        // Outside locked mode every cell opens directly; in locked mode this listener is not set
        // and one of the branches below sets one instead.
        if(!GameConfig.lockedMode) {
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    clickHandler.onItemClick(position);
                    animateItem(holder.itemLayout);
                }
            });
        }
        // The item at completedCount / 4 shows the progress cover, earlier items open, and later
        // ones stay fully covered. A count of 9 opens items 0 and 1, gives item 2 imgcover1, and
        // covers the rest.
        if(GameConfig.lockedMode) {
            // Counts 1 to 3 put a partial cover on the first cell. A count of 0 matches none of
            // these, so the frame keeps its current drawable, unlike the next branch, where
            // setCoverImage would apply imgcoverfull.
            if (completedCount < 4 && position == 0) {
                if (completedCount == 1) {
                    holder.frameView.setImageResource(R.drawable.imgcover1);
                }
                if (completedCount == 2) {
                    holder.frameView.setImageResource(R.drawable.imgcover2);
                }
                if (completedCount == 3) {
                    holder.frameView.setImageResource(R.drawable.imgcover3);
                }

                // Still locked: a tap only shows the toast and never reaches clickHandler.
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (language.equals("") || language.equals("en")) {
                            Toast.makeText(context, "Complete more puzzles to Unlock", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            } else if (position == (completedCount / 4)) {
                // With a count of 6 this is position 1, which gets imgcover2 and stays locked.
                setCoverImage(holder.frameView);
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        if (language.equals("") || language.equals("en")) {
                            Toast.makeText(context, "Complete more puzzles to Unlock", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            } else if (position > (completedCount / 4)) {
                // Cells beyond the one in progress get the full cover and the same locked-tap
                // toast.
                holder.frameView.setImageResource(R.drawable.imgcoverfull);

                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        if (language.equals("") || language.equals("en")) {
                            Toast.makeText(context, "Complete more puzzles to Unlock", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                // Cells before completedCount / 4 are open: no cover is set here, and a tap
                // behaves as it does outside locked mode.
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        clickHandler.onItemClick(position);
                        animateItem(holder.itemLayout);
                    }
                });


            }
        }
    }

    /**
     * Each position is its own view type, so RecyclerView only reuses a holder for the position it
     * was built for.
     */
    @Override
    public int getItemViewType(final int position) {
        return position;
    }
}
