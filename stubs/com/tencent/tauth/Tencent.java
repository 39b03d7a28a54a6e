// Stand-in for the QQ open SDK's Tencent (a sign-in and share service; not served by any registry, and no
// QQ app here): only the members the plug-in calls. It starts QQ's Intents and reads QQ's answer from the
// result Intent: KEY_RESPONSE holds the answer's JSON, KEY_ERROR_CODE and the others an error.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final String ACTION_LOGIN = "com.tencent.tauth.action.LOGIN";
    public static final String ACTION_SHARE = "com.tencent.tauth.action.SHARE";
    public static final int REQUEST_LOGIN = 11101;
    public static final String KEY_RESPONSE = "response";
    public static final String KEY_ERROR_CODE = "error_code";
    public static final String KEY_ERROR_MESSAGE = "error_message";
    public static final String KEY_ERROR_DETAIL = "error_detail";

    private final String appId;
    private String accessToken;
    private String openId;
    private long expiresAt;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra("appid", appId);
        intent.putExtra("scope", scope);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
        return 0;
    }

    /**
     * This stub ignores requestCode and always returns true, whereas the QQ SDK handles only its
     * own request codes and reports whether it did.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else if (data != null && data.hasExtra(KEY_ERROR_CODE)) {
            listener.onError(new UiError(data.getIntExtra(KEY_ERROR_CODE, 0),
                    data.getStringExtra(KEY_ERROR_MESSAGE), data.getStringExtra(KEY_ERROR_DETAIL)));
        } else {
            String response = data == null ? null : data.getStringExtra(KEY_RESPONSE);
            try {
                listener.onComplete(response == null ? null : new JSONObject(response));
            } catch (JSONException e) {
                listener.onError(new UiError(-4, e.getMessage(), response));
            }
        }
        return true;
    }

    public void setAccessToken(String token, String expires) {
        accessToken = token;
        expiresAt = System.currentTimeMillis() + Long.parseLong(expires) * 1000;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null && System.currentTimeMillis() < expiresAt;
    }

    public void logout(Context context) {
        accessToken = null;
        openId = null;
        expiresAt = 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Intent intent = new Intent(ACTION_SHARE);
        intent.putExtra("appid", appId);
        intent.putExtras(params);
        activity.startActivity(intent);
        // Completion is reported with a null response as soon as the share Intent starts, while in
        // the QQ SDK the share's outcome comes later, through onActivityResultData.
        listener.onComplete(null);
    }
}
