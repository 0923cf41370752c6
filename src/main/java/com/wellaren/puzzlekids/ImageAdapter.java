/*
 * Shows PuzzleItem entries as grid cells sized from the screen height, loads each thumbnail with
 * Glide, and decides for each position whether a tap opens the item through the
 * OnItemClickListener or only shows a hint toast. The constructor reads the screen metrics, the
 * language and completedCount once. refresh and setItems only re-bind, so a new completed count is
 * seen only after a new adapter is built or completedCount is set directly. Covers on locked cells
 * are drawn into the frame image view of each holder.
 */
package com.wellaren.puzzlekids;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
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

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Grid of puzzle thumbnails. When GameConfig.lockedMode is false, every item opens through the
 * listener and locked items show the lock icon. When it is true, access follows completedCount: one
 * more item opens for every four completed puzzles.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
    private ArrayList<PuzzleItem> items;
    private Context context;
    private OnItemClickListener listener;
    /**
     * Number of finished puzzles, read from prefs in the constructor; in locked mode
     * completedCount / 4 is the index of the first cell that stays closed.
     */
    int completedCount;
    /**
     * Screen height in pixels, filled by readDisplayMetrics before any bind; every cell is sized
     * from it.
     */
    int screenHeight;
    /**
     * Language code from the "language" preferences, or empty when none is stored; the unlock
     * toast shows only for empty or "en".
     */
    String language;
    private PrefsStore prefs;

    public ImageAdapter(Context context, ArrayList<PuzzleItem> items, OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        // Must run here, before the first bind, since onBindViewHolder divides screenHeight to
        // size each cell and compares language on every locked tap.
        readDisplayMetrics();

        // On a new instance prefs is still null, so this branch always runs and builds the store
        // used for the completed count below.
        if (prefs == null) {
            prefs = new PrefsStore("name_is_subscribed", "key_is_subscribed");
        }

        SoundPlayer myClick = new SoundPlayer(context);

        completedCount = prefs.getImgDone(context);
    }

    /**
     * Plays a short bounce on the tapped cell; the 100 ms duration set in code replaces the one
     * from the animation resource.
     */
    private void playBounce(final View v) {
        Animation animSlideUp = AnimationUtils.loadAnimation(context, R.anim.bounce_low);
        animSlideUp.setDuration(100);
        v.startAnimation(animSlideUp);
    }

    /**
     * Reads the display height in pixels and the stored language into the fields that later binds
     * use.
     */
    private void readDisplayMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        int screenWidth = metrics.widthPixels;

        SharedPreferences languagePrefs = context.getSharedPreferences("language", Context.MODE_PRIVATE);
        // The default empty string is treated the same as English by the toast check.
        language = languagePrefs.getString("Language", "");

    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Picks a cover from the remainder completedCount % 4: remainder 0 keeps the full cover set
     * first, and 1 to 3 choose imgcover1 to imgcover3. Example: completedCount 6 gives 6 % 4 = 2,
     * so imgcover2.
     */
    public void setCoverImage(ImageView thumbnail) {
        thumbnail.setImageResource(R.drawable.imgcoverfull);
        int progress = completedCount % 4;

        if (progress == 1)
            thumbnail.setImageResource(R.drawable.imgcover1);
        else if (progress == 2)
            thumbnail.setImageResource(R.drawable.imgcover2);
        else if (progress == 3)
            thumbnail.setImageResource(R.drawable.imgcover3);
    }

    public void setItems(ArrayList<PuzzleItem> items) {
        this.items = items;
        // Swaps the backing list and redraws all cells; completedCount is not read again here.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // items must not be null, since its size is taken directly.
        return items.size();
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflating with a null parent ignores the root layout params from XML, so the next line
        // sets the width to match the parent and the height to wrap content.
        View view = layoutInflater.inflate(R.layout.image_item, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)));
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, final int position) {
        LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Cell height is a fixed share of the screen height, and the width is 10 percent larger.
        // Example: height 1080 gives 1080 / 2.7 = 400, and width 400 + 400 / 10 = 440.
        int optHeight = (int) (screenHeight / 2.7);
        int optWidth = optHeight + optHeight / 10;
        tParams.width = optWidth;
        tParams.height = optHeight;
        // Margins are raw pixels, not scaled by density.
        tParams.setMargins(7, 10, 7, 10);

        holder.container.setLayoutParams(tParams);

        // Hidden first so a reused holder does not keep the lock from an earlier bind; it is shown
        // again below only when needed.
        holder.lockIcon.setVisibility(View.GONE);

        if (!items.get(position).isRemote()) {
            String img_path = items.get(position).getPath();
            Glide.with(context)
                    .load(Uri.parse("file:///android_asset/" + img_path))
                    .into(holder.thumbnail);
        } else {
            Glide.with(context).load(items.get(position).getPath()).into(holder.thumbnail);
        }

        if (items.get(position).isLocked() && !GameConfig.lockedMode) {
            holder.lockIcon.setVisibility(View.VISIBLE);
        }

        // With locked mode off, every cell opens on tap, whether it is locked or not.
        if (!GameConfig.lockedMode) {
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position);
                    playBounce(holder.container);
                }
            });
        }

        // Worked example: completedCount 9 gives 9 / 4 = 2. Positions 0 and 1 open, position 2 gets
        // the partial cover (9 % 4 = 1, imgcover1), and positions 3 and up get the full cover.
        if (GameConfig.lockedMode) {
            // With fewer than four completed, the first cell stays closed and its cover follows
            // the count directly: 1, 2 or 3 give imgcover1 to imgcover3, while 0 sets no cover
            // here.
            if ((completedCount < 4 && position == 0)) {
                if (completedCount == 1)
                    holder.frameIcon.setImageResource(R.drawable.imgcover1);
                if (completedCount == 2)
                    holder.frameIcon.setImageResource(R.drawable.imgcover2);
                if (completedCount == 3)
                    holder.frameIcon.setImageResource(R.drawable.imgcover3);
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (language.equals("") || language.equals("en"))
                            Toast.makeText(context, "Complete more puzzles to Unlock", Toast.LENGTH_SHORT).show();
                    }
                });
            } else if (position == completedCount / 4) {
                setCoverImage(holder.frameIcon);
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (language.equals("") || language.equals("en"))
                            Toast.makeText(context, "Complete more puzzles to Unlock", Toast.LENGTH_SHORT).show();
                    }
                });
            } else if (position > completedCount / 4) {
                holder.frameIcon.setImageResource(R.drawable.imgcoverfull);
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (language.equals("") || language.equals("en"))
                            Toast.makeText(context, "Complete more puzzles to Unlock", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(position);
                        playBounce(holder.container);
                    }
                });
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each position its own view type, so RecyclerView reuses a
        // holder only for the same position.
        return position;
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView lockIcon;
        ImageView frameIcon;
        FrameLayout container;

        public ImageViewHolder(View itemView) {
            super(itemView);
            // container is both the sized cell and the click target; frameIcon holds the cover
            // images.
            container = itemView.findViewById(R.id.l_item);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            lockIcon = itemView.findViewById(R.id.lock);
            TextView img_name = itemView.findViewById(R.id.img_name);
            frameIcon = itemView.findViewById(R.id.frame);
        }
    }
}
