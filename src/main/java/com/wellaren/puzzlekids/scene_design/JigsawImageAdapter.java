/*
 * Binds PuzzleItem entries to thumbnail frames sized from the screen height, loading each image
 * from app assets or from a file depending on isRemote. In unlocked mode every frame reports its
 * position to the OnItemClickListener, and its delete button opens a confirmation popup that
 * deletes the file and then the list entry. In locked mode the completed-puzzle count, read from
 * PrefsStore in the constructor, decides per position whether a frame opens, shows a partial or
 * full cover, or only shows a toast. The count is not read again, so refresh rebinds with the
 * count from construction.
 */
package com.wellaren.puzzlekids.scene_design;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.wellaren.puzzlekids.GameConfig;
import com.wellaren.puzzlekids.OnItemClickListener;
import com.wellaren.puzzlekids.PrefsStore;
import com.wellaren.puzzlekids.PuzzleItem;
import com.wellaren.puzzlekids.R;
import com.wellaren.puzzlekids.SoundPlayer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Lists puzzle thumbnails. When GameConfig.lockedMode is false, every item opens and can be
 * deleted. Otherwise items unlock by the number of completed puzzles.
 */
public class JigsawImageAdapter extends RecyclerView.Adapter<JigsawImageAdapter.JigsawViewHolder> {
    private Context context;
    private ArrayList<PuzzleItem> items;

    /**
     * Screen width / 3 + 70, for example 430 on a 1080 px wide screen.
     */
    int itemWidth;
    int screenHeight;
    /**
     * Number of completed puzzles, read once in the constructor; it drives the lock state and the
     * cover images.
     */
    int completedCount;

    private OnItemClickListener listener;
    /**
     * Static, so one popup is shared by every adapter instance; opening a new one dismisses the
     * previous one.
     */
    public static Dialog popupDialog;
    private SoundPlayer soundPlayer;
    /**
     * Saved language code, empty when none is stored; the unlock toasts show only for an empty
     * code or en.
     */
    String language;
    private PrefsStore subscriptions;

    public JigsawImageAdapter(Context c, ArrayList<PuzzleItem> items, OnItemClickListener listener) {
        this.context = c;
        this.items = items;
        this.listener = listener;
        computeSizes();

        if(subscriptions == null) {
            subscriptions = new PrefsStore("name_is_subscribed", "key_is_subscribed");
        }
        soundPlayer = new SoundPlayer(context);
        // Read after the PrefsStore has been created just above.
        completedCount =  subscriptions.getImgDone(context);
    }

    public class JigsawViewHolder extends RecyclerView.ViewHolder {

        ImageView deleteButton;
        ImageView lockOverlay;
        ImageView thumbnail;
        FrameLayout frame;

        public JigsawViewHolder(@NonNull View ThumbnailView) {
            super(ThumbnailView);
            frame = ThumbnailView.findViewById(R.id.l_item);
            thumbnail = ThumbnailView.findViewById(R.id.thumbnail);
            deleteButton = ThumbnailView.findViewById(R.id.delete);
            TextView name = ThumbnailView.findViewById(R.id.img_name);
            lockOverlay = ThumbnailView.findViewById(R.id.frame);
        }
    }

    private void playClickAnimation(View view) {
        Animation bounce = AnimationUtils.loadAnimation(context, R.anim.bounce_low);
        // Shortens the bounce to 100 ms, whatever duration the animation resource sets.
        bounce.setDuration(100);
        view.startAnimation(bounce);
    }


    /**
     * Returns null if the file cannot be decoded, which leaves the thumbnail empty.
     */
    private Bitmap decodeBitmap(String path) {
        File imgFile = new  File(path);
        Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        return bitmap;
    }

    private void computeSizes() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;

        int screenWidth = metrics.widthPixels;
        this.itemWidth = screenWidth / 3 + 70;

        SharedPreferences languagePref = context.getSharedPreferences("language", Context.MODE_PRIVATE);
        // A missing preference gives an empty string, which the toasts and the popup treat like
        // English.
        language =  languagePref.getString("Language", "");
    }

    public Bitmap loadAsset(String dir) { // loads a bitmap from the app's assets
        InputStream ims = null;
        AssetManager assetManager = context.getAssets();
        // get input stream
        try {
            // A failure to open is only printed, and the method still goes on to decode.
            ims = assetManager.open(dir);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(ims);
        Log.d("JigsawImgAdapter ", dir + " bitmap: " + bitmap);
        return bitmap;
    }


    public void refresh() {
        notifyDataSetChanged();
    }

    public void showDeletePopup(final Context context, final File itemFile, final int position) {
        int ui = 0;
        // Immersive flags exist only from API 19, so older devices get no flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ui = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        }
        try {

            // Dismisses any popup still open from an earlier call before building a new one.
            if (popupDialog != null) {
                popupDialog.dismiss();
                popupDialog = null;
            }
            soundPlayer.play(R.raw.progress_complete);
            popupDialog = new Dialog(context, R.style.AlertDialogCustom);
            // The window stays non-focusable while it is shown so the immersive flags take effect
            // without the system bars reappearing; focus is restored after show below.
            popupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            popupDialog.getWindow().getDecorView().setSystemUiVisibility(ui);

            popupDialog.setContentView(R.layout.delete_sc_popup);
            ImageView cancel = popupDialog.findViewById(R.id.iv_cam);
            ImageView confirm = popupDialog.findViewById(R.id.iv_gal);
            ImageView i_cross = popupDialog.findViewById(R.id.iv_cross);
            TextView gameover = popupDialog.findViewById(R.id.tv_gameover);
            // A separate SoundPlayer plays the popup's click sounds.
            final SoundPlayer popupSound = new SoundPlayer(context);

            final SharedPreferences languagePref =  context.getSharedPreferences("language", Context.MODE_PRIVATE);
            String language =  languagePref.getString("Language", "");

            // matches with the pattern en accepts exactly en, so the message shows only for
            // English or when no language is saved.
            if (language.matches("en") || language.equals("")) {
                gameover.setVisibility(View.VISIBLE);
            } else {
                gameover.setVisibility(View.INVISIBLE);
            }

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playClickAnimation(view);
                    popupSound.play(R.raw.click);
                    popupDialog.dismiss();
                }
            });




            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playClickAnimation(view);
                    popupSound.play(R.raw.click);
                    popupDialog.dismiss();
                    // The list entry is removed only if the file was actually deleted; position is
                    // the index captured when the delete button was bound.
                    if(itemFile.delete()) {
                        removeItem(items, position);

                    }


                }
            });

            i_cross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playClickAnimation(view);
                    popupSound.play(R.raw.click);
                    popupDialog.dismiss();
                }
            });

            popupDialog.show();

            popupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        } catch (Exception e) {
            // Any failure while building or showing the popup is only printed.
            e.printStackTrace();

        }
    }

    public void setCoverImage(ImageView imageView) {
        imageView.setImageResource(R.drawable.imgcoverfull);

        // Picks the cover by completedCount modulo 4: remainders 1, 2 and 3 select imgcover1 to
        // imgcover3, and 0 keeps imgcoverfull, so 6 completed gives imgcover2.
        if ((completedCount % 4) == 1) {
            imageView.setImageResource(R.drawable.imgcover1);
        } else if ((completedCount % 4) == 2) {
            imageView.setImageResource(R.drawable.imgcover2);

        } else if ((completedCount % 4) == 3) {
            imageView.setImageResource(R.drawable.imgcover3);
        }
    }



    public void removeItem(ArrayList<PuzzleItem> itemList, int index) {
        // The passed list becomes the adapter's list and loses the entry at index, which must lie
        // within it.
        this.items = itemList;
        items.remove(index);
        notifyDataSetChanged();
    }



    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A distinct view type per position keeps each holder tied to one position, so covers and
        // listeners set for one item's lock state are not reused for another.
        return position;
    }

    @Override
    public JigsawViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int itemType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the explicit params set below supply the size.
        View view = inflater.inflate(R.layout.image_sc_item, null);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        view.setLayoutParams(layoutParams);
        return new JigsawViewHolder(view);
    }



    @Override
    public void onBindViewHolder(@NonNull JigsawViewHolder holder, int position) {
        final int itemPosition = position;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Height is screenHeight / 2.7 and width adds a tenth of that: on a 1920 px high screen,
        // 711 high and 711 + 71 = 782 wide.
        layoutParams.width = ((int)(screenHeight/2.7))+((int)(screenHeight/2.7))/10;
        layoutParams.height = ((int)(screenHeight/2.7));
        layoutParams.setMargins(7, 10, 7, 10);
        holder.frame.setLayoutParams(layoutParams);

        // Bundled items load from assets and remote ones from a file path.
        if(!items.get(position).isRemote()) {
            holder.thumbnail.setImageBitmap(loadAsset(items.get(position).getPath()));
        } else {
            holder.thumbnail.setImageBitmap(decodeBitmap(items.get(position).getPath()));
        }

        if(GameConfig.lockedMode == false) { // Unlocked mode: every thumbnail opens its puzzle and can be deleted
            holder.frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(position);
                    playClickAnimation(holder.frame);
                }
            });

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Resolves the file from the item's path when tapped, using the index from
                    // bind time.
                    File itemFile = (new File(items.get(itemPosition).getPath())).getAbsoluteFile();
                    showDeletePopup(context, itemFile, itemPosition);
                }
            });
        }

        // Item p opens only when p < completedCount / 4, so every 4 completed puzzles open one
        // more. The next item shows a partial cover, and the items after it the full cover. With a
        // count of 9, items 0 and 1 open, item 2 shows imgcover1 and the rest are fully covered.
        if (GameConfig.lockedMode == true) {
            // With fewer than 4 completed, item 0 stays locked but shows cover 1, 2 or 3 to match
            // the count, and with 0 no cover is set here; in locked mode no delete listener is
            // attached.
            if (completedCount < 4 && position == 0) {
                if (completedCount == 1) {
                    holder.lockOverlay.setImageResource(R.drawable.imgcover1);
                }

                if (completedCount == 2) {
                    holder.lockOverlay.setImageResource(R.drawable.imgcover2);

                }
                if (completedCount == 3) {
                    holder.lockOverlay.setImageResource(R.drawable.imgcover3);
                }
                holder.frame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // For any other language a tap on a locked item gives no feedback.
                        if (language.equals("") || language.equals("en")) {
                            Toast.makeText(context, "Complete more puzzles to Unlock", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            } else if (position == completedCount / 4) {
                // When completedCount is a multiple of 4, setCoverImage gives this next item the
                // full cover: at 8, item 2 is fully covered.
                setCoverImage(holder.lockOverlay);
                holder.frame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (language.equals("") || language.equals("en")) {
                            Toast.makeText(context, "Complete more puzzles to Unlock", Toast.LENGTH_SHORT).show();

                        }
                    }
                });

            } else if (position > completedCount / 4) {
                // Items past the next one always show the full cover and stay locked.
                holder.lockOverlay.setImageResource(R.drawable.imgcoverfull);
                holder.frame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (language.equals("") || language.equals("en")) {
                            Toast.makeText(context, "Complete more puzzles to Unlock", Toast.LENGTH_SHORT).show();

                        }
                    }
                });

            } else {

                // Positions below completedCount / 4 open their puzzle, for example items 0 to 2
                // with 12 completed.
                holder.frame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(position);
                        playClickAnimation(holder.frame);
                    }
                });


            }
        }
    }

    // Empty hook; subclasses may override it
    public void onItemBound(JigsawViewHolder holder, int position) {

    }


}
