/*
 * Launches KeyboardActivity from the current Unity activity, passing the public fields Owner,
 * ImeOptions and DefaultText as intent extras, so those fields must be set before Open is called.
 */
package com.zaltetia.hall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;

import com.unity3d.player.UnityPlayer;

public class KeyboardUtile {
    Activity context = null;
    public String Owner;
    /**
     * -1 tells KeyboardActivity to keep the edit field's own IME options, because it only applies
     * values above -1.
     */
    public int ImeOptions = -1;
    public String DefaultText;
    InputMethodManager inputMethodManager = null;
    TextWatcher textWatcher = null;

    public KeyboardUtile()
    {
        // UnityPlayer.currentActivity must already be set, since getSystemService is called on it
        // right away.
        context = UnityPlayer.currentActivity;
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    boolean mode = false;
    public void Open(String def, boolean isMultiline) {
        if (context == null) {
            return;
        }
        // The launch is posted to the UI thread, and the field values are read when the runnable
        // runs, not when Open is called.
        context.runOnUiThread(
                new Runnable() {
                    public void run() {
                        Intent i = new Intent();
                        // The target is named by a class-name string, so this string must change
                        // if KeyboardActivity is renamed or moved.
                        i.setClassName(context, "com.zaltetia.hall.KeyboardActivity");
                        i.putExtra("gameobject", Owner);
                        i.putExtra("imeOptions", ImeOptions);
                        i.putExtra("DefaultText",DefaultText);
                        context.startActivity(i);
                    }
                });
    }
}
