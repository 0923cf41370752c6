/*
 * Saves small settings and progress values, each in its own private SharedPreferences file under a
 * single key, mostly through setter and getter pairs that take a Context on each call. Writes use
 * apply(), which updates the in-memory copy at once and saves to disk in the background, so a
 * getter called right after a setter sees the new value. When nothing is stored, the getters fall
 * back to defaults that differ per value: true for music, sound, rate-us shown and first time,
 * false for the locks, 0 or 1 for the counters and null for the dates. Only the new-app-shown
 * methods keep the preferences object in a field.
 */
package com.wellaren.puzzlekids;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {

    /**
     * Assigned only by isNewAppShown and setNewAppShown, each time from the Context passed in.
     */
    private SharedPreferences prefs;
    /**
     * These names are public and not final. Changing them on an instance changes which file and
     * key the rate-us methods read and write.
     */
    public String rateUsPrefName = "pref_name_rateus";
    public String rateUsPrefKey = "pref_key_rateus";
    public String rateUsShowPrefName = "pref_name_show_rateus";
    public String rateUsShowPrefKey = "pref_key_show_rateus";

    public PrefsStore(String rateUsPrefName, String rateUsPrefKey) {
    }

    // rate us count
    public void setRateUsCount(final Context context, int count) {
        SharedPreferences.Editor editor = context.getSharedPreferences(rateUsPrefName,
                context.MODE_PRIVATE).edit();
        editor.putInt(rateUsPrefKey, count);
        editor.apply();
    }

    /**
     * Returns 0 until a count has been stored.
     */
    public int getRateUsCount(final Context context) {
        return context.getSharedPreferences(rateUsPrefName,
                context.MODE_PRIVATE).getInt(rateUsPrefKey, 0);
    }

    // rate us closed or not
    public void setRateUsShown(final Context context, boolean shown) {
        SharedPreferences.Editor editor = context.getSharedPreferences(rateUsShowPrefName,
                context.MODE_PRIVATE).edit();
        editor.putBoolean(rateUsShowPrefKey, shown);
        editor.apply();
    }

    /**
     * Returns true when nothing has been stored. A separate file from the rate-us count keeps the
     * two values apart.
     */
    public boolean isRateUsShown(final Context context) {
        return context.getSharedPreferences(rateUsShowPrefName,
                context.MODE_PRIVATE).getBoolean(rateUsShowPrefKey, true);
    }

    /**
     * Defaults to false, so the flag reads as unset until it is written.
     */
    public void setStoragePermissionNever(final Context context, boolean never) {
        SharedPreferences.Editor editor = context.getSharedPreferences("name_storage_permission_never",
                context.MODE_PRIVATE).edit();
        editor.putBoolean("key_storage_permission_never", never);
        editor.apply();
    }

    public boolean isStoragePermissionNever(final Context context) {
        return context.getSharedPreferences("name_storage_permission_never",
                context.MODE_PRIVATE).getBoolean("key_storage_permission_never", false);
    }

    public void setMusic(final Context context, boolean music) {
        SharedPreferences.Editor editor = context.getSharedPreferences("name_music",
                context.MODE_PRIVATE).edit();
        editor.putBoolean("key_music", music);
        editor.apply();
    }

    /**
     * Music defaults to on when nothing has been saved.
     */
    public boolean isMusic(final Context context) {
        return context.getSharedPreferences("name_music",
                context.MODE_PRIVATE).getBoolean("key_music", true);
    }

    public void setSound(final Context context, boolean sound) {
        SharedPreferences.Editor editor = context.getSharedPreferences("name_sound",
                context.MODE_PRIVATE).edit();
        editor.putBoolean("key_sound", sound);
        editor.apply();
    }

    /**
     * Sound also defaults to on.
     */
    public boolean isSound(final Context context) {
        return context.getSharedPreferences("name_sound",
                context.MODE_PRIVATE).getBoolean("key_sound", true);
    }

    public void setRewardUnlocked(final Context context, int level) {
        SharedPreferences.Editor editor = context.getSharedPreferences("name_reward_unlocked",
                context.MODE_PRIVATE).edit();
        editor.putInt("key_reward_unlocked", level);
        editor.apply();
    }

    /**
     * Defaults to 1, not 0, when no level has been stored.
     */
    public int getRewardUnlocked(final Context context) {
        return context.getSharedPreferences("name_reward_unlocked",
                context.MODE_PRIVATE).getInt("key_reward_unlocked", 1);
    }

    public void setRewardClaimed(final Context context, boolean claimed) {
        SharedPreferences.Editor editor = context.getSharedPreferences("name_reward_claimed",
                context.MODE_PRIVATE).edit();
        editor.putBoolean("key_reward_claimed", claimed);
        editor.apply();
    }

    public void setJigsawPiece(final Context context, int count) {
        SharedPreferences.Editor editor = context.getSharedPreferences("name_jigpuzzle_piece",
                context.MODE_PRIVATE).edit();
        editor.putInt("key_jigpuzzle_piece", count);
        editor.apply();
    }

    /**
     * Returns 0 until a piece count has been saved.
     */
    public int getJigsawPiece(final Context context) {
        return context.getSharedPreferences("name_jigpuzzle_piece",
                context.MODE_PRIVATE).getInt("key_jigpuzzle_piece", 0);
    }

    /**
     * Each of the four lock flags, real, cute, love and world, has its own file and key and reads
     * false until it is set.
     */
    public void setRealLocked(final Context context, boolean locked) {
        SharedPreferences.Editor editor = context.getSharedPreferences("reallocked_name",
                context.MODE_PRIVATE).edit();
        editor.putBoolean("reallocked_key", locked);
        editor.apply();
    }

    public boolean isRealLocked(final Context context) {
        return context.getSharedPreferences("reallocked_name",
                context.MODE_PRIVATE).getBoolean("reallocked_key", false);
    }

    public void setCuteLocked(final Context context, boolean locked) {
        SharedPreferences.Editor editor = context.getSharedPreferences("cutelocked_name",
                context.MODE_PRIVATE).edit();
        editor.putBoolean("cutelocked_key", locked);
        editor.apply();
    }

    public boolean isCuteLocked(final Context context) {
        return context.getSharedPreferences("cutelocked_name",
                context.MODE_PRIVATE).getBoolean("cutelocked_key", false);
    }

    public void setLoveLocked(final Context context, boolean locked) {
        SharedPreferences.Editor editor = context.getSharedPreferences("lovelocked_name",
                context.MODE_PRIVATE).edit();
        editor.putBoolean("lovelocked_key", locked);
        editor.apply();
    }

    public boolean isLoveLocked(final Context context) {
        return context.getSharedPreferences("lovelocked_name",
                context.MODE_PRIVATE).getBoolean("lovelocked_key", false);
    }

    public void setWorldLocked(final Context context, boolean locked) {
        SharedPreferences.Editor editor = context.getSharedPreferences("worldlocked_name",
                context.MODE_PRIVATE).edit();
        editor.putBoolean("worldlocked_key", locked);
        editor.apply();
    }

    public boolean isWorldLocked(final Context context) {
        return context.getSharedPreferences("worldlocked_name",
                context.MODE_PRIVATE).getBoolean("worldlocked_key", false);
    }

    /**
     * Stores 1 under "BUY" in the "SCORE" file. Nothing in this class writes any other value
     * there.
     */
    public void markPurchased(final Context context) {
        SharedPreferences prefs = context.getSharedPreferences("SCORE", context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt("BUY", 1);
        prefsEditor.apply();
    }

    /**
     * Returns 0 until markPurchased has run and 1 after, so a caller tells the two states apart by
     * comparing with 0.
     */
    public int getBuyCount(final Context context) {
        return context.getSharedPreferences("SCORE", context.MODE_PRIVATE).getInt("BUY", 0);
    }

    public void setFirstTime(final Context context, boolean firstTime) {
        SharedPreferences.Editor editor = context.getSharedPreferences("first_time_name", context.MODE_PRIVATE).edit();
        editor.putBoolean("first_time_key", firstTime);
        // commit() writes to disk before it returns, so the value is saved by the time this method
        // ends.
        editor.commit();
        editor.apply();
    }

    /**
     * Reads true on first launch, before any call to setFirstTime.
     */
    public boolean isFirstTime(final Context context) {
        return context.getSharedPreferences("first_time_name", context.MODE_PRIVATE)
                .getBoolean("first_time_key", true);
    }

    /**
     * Returns false until setNewAppShown(true) has been called.
     */
    public boolean isNewAppShown(final Context context) {
        prefs = context.getSharedPreferences("pref_name_isshownewapp",
                context.MODE_PRIVATE);
        return prefs.getBoolean("pref_key_isshownewapp", false);
    }

    public void setNewAppShown(final Context context, boolean shown) {
        System.err.println(" MyApplication.getAppContext():" + PuzzleKidsApp.getAppContext());
        prefs = context.getSharedPreferences("pref_name_isshownewapp",
                context.MODE_PRIVATE);
        prefs.edit().putBoolean("pref_key_isshownewapp", shown).apply();
    }

    public void setAge(final Context context, int age) {
        SharedPreferences.Editor editor = context.getSharedPreferences("pref_name_age",
                context.MODE_PRIVATE).edit();
        editor.putInt("pref_key_age", age);
        editor.apply();
    }

    /**
     * Age defaults to 1 when none has been saved.
     */
    public int getAge(final Context context) {
        return context.getSharedPreferences("pref_name_age",
                context.MODE_PRIVATE).getInt("pref_key_age", 1);
    }

    /**
     * The date string is stored exactly as given, with no check on its format.
     */
    public void setAppOpenDate(final Context context, String date) {
        SharedPreferences.Editor editor = context.getSharedPreferences("appopen_date_name",
                context.MODE_PRIVATE).edit();
        editor.putString("appopen_date_key", date);
        editor.apply();
    }

    /**
     * Returns null until a date has been saved, so callers have to handle null. getChallengeDate
     * works the same way.
     */
    public String getAppOpenDate(final Context context) {
        return context.getSharedPreferences("appopen_date_name",
                context.MODE_PRIVATE).getString("appopen_date_key", null);
    }

    public void setChallengeDate(final Context context, String date) {
        SharedPreferences.Editor editor = context.getSharedPreferences("challenge_date_name",
                context.MODE_PRIVATE).edit();
        editor.putString("challenge_date_key", date);
        editor.apply();
    }

    public String getChallengeDate(final Context context) {
        return context.getSharedPreferences("challenge_date_name",
                context.MODE_PRIVATE).getString("challenge_date_key", null);
    }

    public void setImgDone(final Context context, int count) {
        SharedPreferences.Editor editor = context.getSharedPreferences("imgdone_name",
                context.MODE_PRIVATE).edit();
        editor.putInt("imgdone_key", count);
        editor.apply();
    }

    /**
     * Defaults to 1 when nothing has been saved.
     */
    public int getImgDone(final Context context) {
        return context.getSharedPreferences("imgdone_name",
                context.MODE_PRIVATE).getInt("imgdone_key", 1);
    }

}
