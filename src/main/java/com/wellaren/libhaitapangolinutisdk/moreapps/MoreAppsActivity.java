/*
 * Shows promoted apps from MoreApps.AD_ITEMS in a vertical RecyclerView with a kids tab and a
 * grown-ups tab. onCreate splits AD_ITEMS by isGame into kidsAds and grownUpAds, then shows the
 * full list with neither tab marker visible. Tapping a tab builds a fresh AdAdapter over that
 * tab's list and shows only that tab's marker. The back button finishes the activity, and the more
 * button hands off to RedirectUtil.moreApps. Every tap plays a pop animation first.
 */
package com.wellaren.libhaitapangolinutisdk.moreapps;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellaren.libhaitapangolinutisdk.R;
import com.wellaren.libhaitapangolinutisdk.utils.RedirectUtil;

import java.io.File;
import java.util.ArrayList;

public class MoreAppsActivity extends Activity implements View.OnClickListener {

    MoreApps moreApps;

    ImageView backButton;
    ImageView moreButton;
    RecyclerView recyclerView;


    ConstraintLayout kidsTab, grownUpsTab;
    View kidSelector, grownUpSelector;


    //the adapter of the recyclerview
    AdAdapter adapter;

    //Lists of ads for each tab
    ArrayList<AdItem> kidsAds = new ArrayList<>();
    /**
     * Both tab lists are filled from MoreApps.AD_ITEMS by loadItemsToList when the screen starts:
     * the games on the kids tab, the others on the grown-ups tab.
     */
    ArrayList<AdItem> grownUpAds = new ArrayList<>();

    /**
     * True only after the grown-ups tab is chosen; onCreate and the kids tab set it back to false.
     */
    boolean grownUpsSelected;

    private void initIds() {
        backButton = findViewById(R.id.back);
        kidsTab = findViewById(R.id.kids);
        grownUpsTab = findViewById(R.id.grownUps);
        moreButton = findViewById(R.id.more);
        recyclerView = findViewById(R.id.recyclerView);
        kidSelector = findViewById(R.id.kid_sel);
        grownUpSelector = findViewById(R.id.grown_sel);

        backButton.setOnClickListener(this);
        kidsTab.setOnClickListener(this);
        grownUpsTab.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void loadKidsAds() {
        grownUpsSelected = false;

        // Passing this as the context meets AdAdapter's need for an Activity to measure the
        // screen.
        adapter = new AdAdapter(this, kidsAds);
        //adding adapter to recyclerview
        recyclerView.setAdapter(adapter);

        kidSelector.setVisibility(View.VISIBLE);
        grownUpSelector.setVisibility(View.GONE);
    }

    private void loadGrownUpAds() {
        grownUpsSelected = true;

        adapter = new AdAdapter(this, grownUpAds);
        //adding adapter to recyclerview
        recyclerView.setAdapter(adapter);

        kidSelector.setVisibility(View.GONE);
        grownUpSelector.setVisibility(View.VISIBLE);
    }

    private void animateClick(View v) {
        Animation popIn = AnimationUtils.loadAnimation(this, R.anim.pop_in_low);
        v.startAnimation(popIn);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the system bars in sticky immersive mode
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_apps);

        initIds();
        // Must run after initIds and only once per activity, because it appends to the tab lists
        // without clearing them and a second call would list every item twice.
        loadItemsToList();

        grownUpsSelected = false;
        // The first screen lists all of AD_ITEMS rather than either tab's list, which is why both
        // markers are hidden below.
        adapter = new AdAdapter(this, MoreApps.AD_ITEMS);
        //adding adapter to recyclerview
        recyclerView.setAdapter(adapter);

        kidSelector.setVisibility(View.GONE);
        grownUpSelector.setVisibility(View.GONE);
    }

    /**
     * Each item lands in exactly one tab list, and both lists keep the order of AD_ITEMS.
     */
    private void loadItemsToList() {
        for (AdItem item : MoreApps.AD_ITEMS) {
            if (item.isGame()) {
                kidsAds.add(item);
            } else {
                grownUpAds.add(item);
            }
        }
    }

    //checking if file exists
    private String getPicture(final String filename) {
        // Resolves the name inside the same app-private server_ad directory that MoreApps uses,
        // and returns the absolute path, or null when the file is absent.
        ContextWrapper cw = new ContextWrapper(this);
        File f = new File(cw.getDir("server_ad", Context.MODE_PRIVATE), filename);
        Log.d("MoreAppsActivity", " string " + f);
        if (f.exists()) {
            return f.getAbsolutePath();
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // Finishes at once with no confirmation, so the back key and the back button behave the
        // same.
        finish();
    }

    @Override
    public void onClick(final View v) {
        // The animation starts on every clicked view before its id is matched, so a view with no
        // branch still animates.
        animateClick(v);
        int id = v.getId();
        if (id == R.id.more) {
            RedirectUtil.moreApps(this);
        } else if (id == R.id.kids) {
            loadKidsAds();
        } else if (id == R.id.grownUps) {
            loadGrownUpAds();
        } else if (id == R.id.back) {
            onBackPressed();
        }
    }
}
