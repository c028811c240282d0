/*
 * Keeps one boolean under the key "vote" in private shared preferences named after the package.
 * isUserVote returns false until saveVote has stored a value.
 */
package com.bririvik.downloadmanager;

import android.content.Context;
import android.content.SharedPreferences;

public class VoteStore {

    private SharedPreferences prefs;

    public VoteStore(Context context){
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public boolean isUserVote(){
        return prefs.getBoolean("vote",false);
    }

    public void saveVote(boolean voted){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("vote",voted);
        editor.apply();
    }

}
