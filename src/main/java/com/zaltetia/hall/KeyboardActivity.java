/*
 * Text entry screen launched with extras naming a Unity object, an initial text and IME options.
 * Every text change is forwarded to that object via UnitySendMessage. The activity then sends the
 * final text and closes itself when the send action or a released ENTER key arrives, or when the
 * soft keyboard is hidden after having been shown.
 */
package com.zaltetia.hall;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

public class KeyboardActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Resources res = getResources();
        String pkg = getPackageName();
        Intent i = getIntent();
        // The layout and view IDs are looked up by name at runtime, so these resource names must
        // exist in the app's resources.
        int kbLayoutId = res.getIdentifier("activity_keyboard", "layout", pkg);
        super.onCreate(savedInstanceState);
        setContentView(kbLayoutId);
        final EditText textArea = (EditText)findViewById(res.getIdentifier("textArea", "id", pkg));
        textArea.setText(i.getStringExtra("DefaultText"));
        textArea.setFocusableInTouchMode(true);
        textArea.requestFocus();
        textArea.setCursorVisible(true);
        // A missing extra falls back to IME_FLAG_NO_EXTRACT_UI; -1, which KeyboardUtile sends when
        // ImeOptions was never set, leaves the field's own options in place.
        int imeOption =  i.getIntExtra("imeOptions", EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        if (imeOption > -1)
        {
            textArea.setImeOptions(imeOption);
        }

        // Each edit produces three messages: the text before the change, then the new text twice.
        TextWatcher watcher = new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                SendData("OnTextChanged", s.toString());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                SendData("OnBeforeTextChanged", s.toString());
            }

            public void afterTextChanged(Editable s) {
                SendData("OnAfterTextChanged", s.toString());
            }
        };
        textArea.addTextChangedListener(watcher);
        textArea.setOnEditorActionListener( new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Anything other than the send action or an ENTER key event returns false, so the
                // editor's default handling still applies.
                if ((actionId != EditorInfo.IME_ACTION_SEND) && (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER))
                    return false;
                // 软键盘的发送动作不带按键事件
                if (event == null) {
                    SendData("OnCustomInputAction", view.getText().toString());
                    finish();
                    return true;
                }
                // For a hardware ENTER, the text is sent and the screen closed only on key
                // release; the key-down still returns true, so it is consumed.
                switch (event.getAction()) {
                    case KeyEvent.ACTION_UP:
                        SendData("OnCustomInputAction", view.getText().toString());
                        finish();
                    default:
                        return true;
                }
            }
        });

        final View layout = findViewById(res.getIdentifier("relaLayout", "id", pkg));
        // Detects the keyboard closing. While the keyboard covers part of the window, the visible
        // frame's bottom is above the root height. Once it had been shown and the frame returns to
        // full height, the text is sent as "OnGlobalLayout" and the activity finishes. isDisplay
        // stops this from firing before the keyboard first appears.
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            boolean isDisplay = false;
            public void onGlobalLayout() {
                Rect r = new Rect();
                layout.getWindowVisibleDisplayFrame(r);
                if (r.bottom < layout.getRootView().getHeight())
                {
                    isDisplay = true;
                }
                else if(isDisplay){
                    isDisplay = false;
                    SendData("OnGlobalLayout", textArea.getText().toString());
                    finish();
                }
            }
        });
    }

    /**
     * Reads the target object name from the launch intent on each call, then invokes funName on it
     * with param.
     */
    public void SendData(String funName, String param)
    {
        Intent i = getIntent();
        String gobj = i.getStringExtra("gameobject");
        UnityPlayer.UnitySendMessage(gobj, funName, param);
    }
}
