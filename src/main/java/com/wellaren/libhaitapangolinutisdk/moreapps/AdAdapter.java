/*
 * Binds a list of AdItem entries to RecyclerView rows, each an image and a button with a fixed
 * size worked out from the screen when the adapter is built. Tapping either the image or the
 * button plays a pop animation and passes the item's link to RedirectUtil.showAppInStore.
 * refreshList swaps in another list and redraws every row.
 */
package com.wellaren.libhaitapangolinutisdk.moreapps;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellaren.libhaitapangolinutisdk.R;
import com.wellaren.libhaitapangolinutisdk.utils.RedirectUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class AdAdapter extends RecyclerView.Adapter<AdAdapter.AdViewHolder> {

    //we are storing all the products in a list
    private ArrayList<AdItem> list;
    //this context we will use to inflate the layout
    private Context mCtx;

    // calculate width and height by screen size
    private int width, height;
    Drawable picture;

    /**
     * The row size comes from the full display: the width loses a ninth and the height becomes a
     * 3.5th of the screen, rounded. For a 1080 by 1920 display, width is 1080 - 120 = 960 and
     * height is round(548.57) = 549. The context must be an Activity or the cast throws
     * ClassCastException.
     */
    private void calculateSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) mCtx).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;

        width -= width / 9;

        height = Math.round(height / 3.5f);
    }

    private Drawable getPicture(String path) {
        return picture = Drawable.createFromPath(path);
    }

    public AdAdapter(Context mCtx, ArrayList<AdItem> list) {
        this.mCtx = mCtx;
        this.list = list;
        calculateSize();
    }

    @Override
    public AdViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //inflating and returning our view holder
        LayoutInflater inflater = LayoutInflater.from(mCtx);
        View view = inflater.inflate(R.layout.ad_list_item, null);

        // The MATCH_PARENT values are replaced at once by the computed width and height, so every
        // row gets the same pixel size.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);

        return new AdViewHolder(view);
    }

    /**
     * Reads a static int field by name from the given class, such as a generated resource class;
     * getInt ignores its object argument for a static field. Any failure, such as an unknown name,
     * prints the stack trace and returns -1.
     */
    public static int getResId(String resName, Class<?> c) {

        try {
            Field idField = c.getDeclaredField(resName);
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }


    @Override
    public void onBindViewHolder(AdViewHolder holder, int position) {
        // Each bind sets new listeners, so a reused holder never keeps the previous item's link.
        final AdItem adItem = list.get(position);

        // The item holds a drawable resource id here, not a file path.
        holder.pictureView.setImageResource(adItem.getPicture());

        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateClick(v);
                RedirectUtil.showAppInStore(mCtx, adItem.getLink());
            }
        });

        holder.pictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateClick(v);
                RedirectUtil.showAppInStore(mCtx, adItem.getLink());
            }
        });
    }

    private void animateClick(View v) {
        Animation popIn = AnimationUtils.loadAnimation(mCtx, R.anim.pop_in_low);
        v.startAnimation(popIn);
    }


    @Override
    public int getItemCount() {
        return list.size();
    }


    static class AdViewHolder extends RecyclerView.ViewHolder {
        ImageView pictureView;
        Button button;
        public AdViewHolder(View itemView) {
            super(itemView);
            pictureView = itemView.findViewById(R.id.picture);
            button = itemView.findViewById(R.id.button);
        }
    }

    /**
     * Keeps the caller's list by reference, so later changes the caller makes to it appear on the
     * next redraw.
     */
    public void refreshList(ArrayList<AdItem> list) {
        this.list = list;
        notifyDataSetChanged();
    }
}
