/*
 * Wraps the Tencent QQ SDK for Unity. InitTencent creates one shared Tencent instance,
 * LoginTencent starts authorization, and ShareContent turns a JSON request into a share bundle.
 * Both listeners show a toast and report to Unity with strings like "qqAuthSuccess,<json>" or
 * "qqSendFailed,<code>", sent to the target names stored on MainActivity.Instance. InitTencent
 * must succeed before login or share, because both call mTencent directly. Login results only
 * arrive because MainActivity.onActivityResult passes the matching request codes to loginListener.
 */
package com.zaltetia.hall;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentApi {
	
	/**
	 * Null until InitTencent gets a non-empty id. After that, later ids are ignored and the first
	 * instance stays.
	 */
	public static Tencent mTencent;
	
	public static void InitTencent(String appId)
	{
		// A null or empty id is reported as "error,..." and leaves mTencent unchanged.
		if(appId == null || appId.isEmpty())
		{
			 Log.i("Unity","appId不能为空!");
			 UnityPlayer.UnitySendMessage(MainActivity.Instance.ReceiveGameObject,MainActivity.Instance.ReceiveMethod,"error,appId不能为空!");
		}
		else if(mTencent == null)
			mTencent = Tencent.createInstance(appId, MainActivity.Instance);
	}
	
	public static IUiListener loginListener = new IUiListener() {
        @Override
        public void onCancel() {
        	Toast.makeText(MainActivity.Instance, "取消授权", 2).show();
        	Log.i("Unity","取消授权!");
        	UnityPlayer.UnitySendMessage(MainActivity.Instance.ReceiveGameObject,MainActivity.Instance.ReceiveMethod,"qqAuthCancel,");
        }

        @Override
        public void onComplete(Object response) {
        	// A null response, an empty JSON object and a missing key each lead to a distinct
        	// "qqAuthFailed,<reason>" message.
        	if (null == response) {
                	Toast.makeText(MainActivity.Instance, "授权失败", 2).show();
                	Log.i("Unity","QQ授权报错!");
                	Log.i("Unity","response == null");
                	UnityPlayer.UnitySendMessage(MainActivity.Instance.ReceiveGameObject,MainActivity.Instance.ReceiveMethod,"qqAuthFailed,response == null");
                	return;
            }
            JSONObject jsonResponse = (JSONObject) response;
    		if (jsonResponse != null && jsonResponse.length() == 0) {
    			Toast.makeText(MainActivity.Instance, "授权失败", 2).show();
    			Log.i("Unity","QQ授权报错!");
    			Log.i("Unity","jsonResponse.length == 0");
    			UnityPlayer.UnitySendMessage(MainActivity.Instance.ReceiveGameObject,MainActivity.Instance.ReceiveMethod,"qqAuthFailed,jsonResponse.length == 0");
                return;
            }
            // getString throws when a key is missing, which ends in "qqAuthFailed,getJsonError".
            try {
                // 将得到的token相关数据设置到Tencent实例中。
                String token = jsonResponse.getString("access_token");

                String expires = jsonResponse.getString("expires_in");
                String openId = jsonResponse.getString("openid");
                // The token and openid are stored only when all three values are non-empty. Even
                // when they are not stored, the code goes on to the success message.
                if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                        && !TextUtils.isEmpty(openId)) {
                    mTencent.setAccessToken(token, expires);
                    mTencent.setOpenId(openId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(MainActivity.Instance, "授权失败", 2).show();
            	UnityPlayer.UnitySendMessage(MainActivity.Instance.ReceiveGameObject,MainActivity.Instance.ReceiveMethod,"qqAuthFailed,getJsonError");
                return;
            }
            Toast.makeText(MainActivity.Instance, "授权成功", 2).show();
            // Sends the whole raw response JSON after the prefix.
            UnityPlayer.UnitySendMessage(MainActivity.Instance.ReceiveGameObject,MainActivity.Instance.ReceiveMethod,"qqAuthSuccess," + jsonResponse.toString());
        }

        @Override
        public void onError(UiError e) {
        	Toast.makeText(MainActivity.Instance, "授权失败", 2).show();
        	Log.i("Unity","QQ授权报错!");
        	Log.i("Unity","code == " + e.errorCode);
        	Log.i("Unity","message == " + e.errorMessage);
        	Log.i("Unity","detail == " + e.errorDetail);
        	// Only the numeric error code goes to Unity. The message and detail are only logged.
        	UnityPlayer.UnitySendMessage(MainActivity.Instance.ReceiveGameObject,MainActivity.Instance.ReceiveMethod,"qqAuthFailed," + e.errorCode);
        }
    };
    // 在需要登录的地方，调用下面语句
    
    public static void LoginTencent() {
    	
        // A valid session is logged out first, so each call opens a fresh authorization with scope
        // string "all".
        if (mTencent.isSessionValid()) {
        	mTencent.logout(MainActivity.Instance);
        }

        mTencent.login(MainActivity.Instance, "all", loginListener);
    }
    
    public static IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
        	Toast.makeText(MainActivity.Instance, "取消分享", 2).show();
        	Log.i("Unity","取消分享!");
        	UnityPlayer.UnitySendMessage(MainActivity.Instance.ReceiveGameObject,MainActivity.Instance.ReceiveMethod,"qqSendCancel,");
        }
        @Override
        public void onComplete(Object response) {
            // The response object is not read. Completion always reports "qqSendSuccess,".
            Toast.makeText(MainActivity.Instance, "分享成功", 2).show();
            UnityPlayer.UnitySendMessage(MainActivity.Instance.ReceiveGameObject,MainActivity.Instance.ReceiveMethod,"qqSendSuccess,");
        }
        @Override
        public void onError(UiError e) {
            Toast.makeText(MainActivity.Instance, "分享失败", 2).show();
            Log.i("Unity","QQ分享失败!");
        	Log.i("Unity","code == " + e.errorCode);
        	Log.i("Unity","message == " + e.errorMessage);
        	Log.i("Unity","detail == " + e.errorDetail);
        	UnityPlayer.UnitySendMessage(MainActivity.Instance.ReceiveGameObject,MainActivity.Instance.ReceiveMethod,"qqSendFailed," + e.errorCode);
        }
    };
    
    /**
     * Parses the JSON and fills the share bundle by "shareType". Each key read through getString
     * must be present or a JSONException is thrown. For type 3, that includes "videoUrl" even when
     * it is empty.
     */
    public static void ShareContent(String json)
    {
       	try
    	{
    		JSONObject jsonObj = new JSONObject(json);
    		Bundle bundle = new Bundle();
    		//分享场景
    		int scene =  jsonObj.getInt("sence");
    		// The key is spelled "sence". A value of 4 adds cflag=1 to the bundle.
    		if(scene == 4)
    		{
    			bundle.putInt("cflag", 1);
    		}
    		int type = jsonObj.getInt("shareType");
    		Log.i("Unity","type == " + type);
    		switch(type)
    		{
    			// Types 0, 2, 3 and 4 build a link share with req_type 1, which needs a non-empty
    			// url and title. Type 3 swaps in videoUrl when it is non-empty. Type 2 switches to
    			// req_type 2 and needs musicUrl.
    			case 0:
    			case 2:
    			case 3:
    			case 4:
    			{
    				String Url = jsonObj.getString("url");
            		if(Url == null || Url.isEmpty())
            		{
            			Log.i("Unity","请输入分享网页地址!");
            			// A thrown Exception reaches the last catch, which sends "error,分享错误:"
            			// plus this message to Unity.
            			throw new Exception("缺少分享网页地址!");
            		}
                	String Title = jsonObj.getString("title");
            		if(Title == null || Title.isEmpty())
            		{
            			Log.i("Unity","请输入分享标题!");
            			throw new Exception("缺少分享标题!");
            		}
            		//视频
            		if(type == 3)
            		{
            			String videoUrl = jsonObj.getString("videoUrl");
            			
            			if(videoUrl != null && !videoUrl.isEmpty())
            				Url = videoUrl;
            		}

                	String content = jsonObj.getString("content"); //简介
                	String webImageUrl = jsonObj.getString("imageUrl"); //缩略图
                	
                	// 图文分享
                	bundle.putInt("req_type", 1);
                	bundle.putString("title", Title);
                	bundle.putString("targetUrl", Url);
                	bundle.putString("summary", content);
                	bundle.putString("imageUrl", webImageUrl);
                	
                	if(type == 2)
                	{
                		String musicUrl = jsonObj.getString("musicUrl");
                		if(musicUrl == null || musicUrl.isEmpty())
                    	{
                    		Log.i("Unity","请输入分享音乐地址!");
                    		throw new Exception("缺少分享音乐地址!");
                    	}
                		 // 音乐分享
                		 bundle.putInt("req_type", 2);
                		 bundle.putString("audio_url", musicUrl);
                	}               		
                	
                	
            	}
    			
    			break;
    			// Type 1 is an image share with req_type 5, passing imageUrl as a local path. An
    			// empty value is only logged and the share still goes ahead.
    			case 1:
    			{
    				String imageUrl = jsonObj.getString("imageUrl");
            		if(imageUrl == null || imageUrl.isEmpty())
            		{
            			Log.i("Unity","请输入分享图片地址!");
            		}
            		
            		 // 纯图分享
            		 bundle.putInt("req_type", 5);
            	     bundle.putString("imageLocalUrl", imageUrl);
    			}    			
    			break;
    			// After this message the switch ends, and shareToQQ below still runs with a bundle
    			// that holds at most cflag.
    			default:
    			Log.i("Unity","没有定义的分享类型!");
    			UnityPlayer.UnitySendMessage(MainActivity.Instance.ReceiveGameObject,MainActivity.Instance.ReceiveMethod,"error,没有定义的分享类型!");
    			
    			
    		}
           	  
        	// The result goes to qqShareListener and not back to the caller.
        	mTencent.shareToQQ(MainActivity.Instance, bundle , qqShareListener);
    	}
    	catch(JSONException e)
    	{
    		e.printStackTrace();
    		// Both catch blocks send the same "error,分享错误:<message>" form, so Unity cannot tell a
    		// JSON error from a missing field apart except by the message text.
    		UnityPlayer.UnitySendMessage(MainActivity.Instance.ReceiveGameObject,MainActivity.Instance.ReceiveMethod,"error,分享错误:" + e.getMessage());
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		UnityPlayer.UnitySendMessage(MainActivity.Instance.ReceiveGameObject,MainActivity.Instance.ReceiveMethod,"error,分享错误:" + e.getMessage());
    	}
    }
}
