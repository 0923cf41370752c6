/*
 * Keeps a billing connection flag and routes work through runWhenConnected: when connected is true
 * the action runs at once on the calling thread, otherwise the action is passed to startConnection
 * instead. fullVersionSku is a static product id string shared by the whole class.
 */
package com.wellaren.puzzlekids;

import android.app.Activity;
import android.util.Log;

import java.util.List;

public class BillingManager {
    MainActivity activity;
    int retryCount;
    PrefsStore prefs;
    boolean connected;
    public static String fullVersionSku="full_version";
    public List<SoundPlayer> purchases;

    public BillingManager(Activity activity) {
    }

    public void startConnection(Runnable executeOnSuccess){

    }

    public void endConnection(){

    }

    private void runWhenConnected(Runnable action){
        if (connected){
            action.run();
        }
        else{
            startConnection(action);
        }
    }

    public void querySkuDetails(String itemType, List<String> skuList){

        Log.d("BillingManager", "querySkuDetailsAsync: getting data ");

    }

    public void handlePurchase(SoundPlayer purchase){

    }

    public void consumePurchase(final String token, final String sku){

    }
}
