/*
 * Exercises TencentApi on a linked hall: QQ login through an activity result, and sharing, where
 * the JSON request becomes the extras of the started activity. Every outcome, whether success,
 * cancel, failure or a bad request, reaches the game as a Hall.OnMessage call that sent() reads
 * back. login() and share() each call InitTencent with a fixed app id first.
 */
package com.zaltetia.hall;

import static com.zaltetia.hall.MainActivityTest.linkedHall;
import static com.zaltetia.hall.MainActivityTest.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TencentApiTest {
    /**
     * Login response with a token, an expiry and an openid.
     */
    static final String TOKEN = "{\"access_token\":\"t1\",\"expires_in\":\"7776000\",\"openid\":\"o1\"}";

    // logs in, and QQ answers with data
    static void login(MainActivity hall, int resultCode, Intent data) {
        TencentApi.InitTencent("1101");
        TencentApi.LoginTencent();
        // LoginTencent starts an activity for result; the answer is fed back through the hall's
        // result path.
        Intent authorisation = shadowOf(hall).getNextStartedActivityForResult().intent;
        shadowOf(hall).receiveResult(authorisation, resultCode, data);
    }

    static Bundle share(String json) {
        TencentApi.InitTencent("1101");
        TencentApi.ShareContent(json);
        // The share parameters come back as the extras of the activity the share started.
        return shadowOf(MainActivity.Instance).getNextStartedActivity().getExtras();
    }

    @Test
    public void loginSetsTheSession() {
        MainActivity hall = linkedHall();
        login(hall, Activity.RESULT_OK, new Intent().putExtra(Tencent.KEY_RESPONSE, TOKEN));
        assertEquals(List.of("Hall.OnMessage(qqAuthSuccess," + TOKEN + ")"), sent());
        // A complete response both goes to the game and sets the session.
        assertTrue(TencentApi.mTencent.isSessionValid());
    }

    @Test
    public void loginFailuresAreSent() {
        MainActivity hall = linkedHall();
        // An empty app id sends an error at once. Each login call below then initialises again
        // with a valid id.
        TencentApi.InitTencent("");
        login(hall, Activity.RESULT_CANCELED, null);
        login(hall, Activity.RESULT_OK, null);
        login(hall, Activity.RESULT_OK, new Intent().putExtra(Tencent.KEY_RESPONSE, "{}"));
        login(hall, Activity.RESULT_OK, new Intent().putExtra(Tencent.KEY_RESPONSE, "{\"access_token\":\"t1\"}"));
        login(hall, Activity.RESULT_OK, new Intent().putExtra(Tencent.KEY_ERROR_CODE, -6));
        // Results map in order: canceled gives a cancel message; no data gives "response == null";
        // an empty JSON gives a length failure; a token without the other fields gives
        // getJsonError; an error code is sent as it is.
        assertEquals(List.of("Hall.OnMessage(error,appId不能为空!)", "Hall.OnMessage(qqAuthCancel,)",
                "Hall.OnMessage(qqAuthFailed,response == null)", "Hall.OnMessage(qqAuthFailed,jsonResponse.length == 0)",
                "Hall.OnMessage(qqAuthFailed,getJsonError)", "Hall.OnMessage(qqAuthFailed,-6)"), sent());
    }

    @Test
    public void webPageIsSharedToQQ() {
        linkedHall();
        // The request keys are spelled as the code reads them. Scene 4 adds cflag 1, and share
        // type 0 sends a web page as req_type 1 with title, target URL, summary and image.
        Bundle params = share("{\"sence\":4,\"shareType\":0,\"url\":\"u\",\"title\":\"t\",\"content\":\"c\",\"imageUrl\":\"i\"}");
        assertEquals(1, params.getInt("req_type"));
        assertEquals(1, params.getInt("cflag"));
        assertEquals("t", params.getString("title"));
        assertEquals("u", params.getString("targetUrl"));
        assertEquals("c", params.getString("summary"));
        assertEquals("i", params.getString("imageUrl"));
        assertEquals(List.of("Hall.OnMessage(qqSendSuccess,)"), sent());
    }

    @Test
    public void musicVideoAndImageHaveTheirOwnParams() {
        linkedHall();
        // Type 2 is music, sent as req_type 2 with audio_url. Scene 0 adds no cflag.
        Bundle music = share("{\"sence\":0,\"shareType\":2,\"url\":\"u\",\"title\":\"t\",\"content\":\"c\",\"imageUrl\":\"i\",\"musicUrl\":\"m\"}");
        assertEquals(2, music.getInt("req_type"));
        assertEquals("m", music.getString("audio_url"));
        assertTrue(!music.containsKey("cflag"));
        Bundle video = share("{\"sence\":0,\"shareType\":3,\"url\":\"u\",\"title\":\"t\",\"content\":\"c\",\"imageUrl\":\"i\",\"videoUrl\":\"v\"}");
        // Type 3 sends videoUrl as the target URL.
        assertEquals("v", video.getString("targetUrl"));
        Bundle image = share("{\"sence\":0,\"shareType\":1,\"imageUrl\":\"/sdcard/a.png\"}");
        // Type 1 shares a local image as req_type 5 with imageLocalUrl.
        assertEquals(5, image.getInt("req_type"));
        assertEquals("/sdcard/a.png", image.getString("imageLocalUrl"));
    }

    @Test
    public void shareErrorsAndAnswersAreSent() {
        linkedHall();
        TencentApi.InitTencent("1101");
        // Each bad request below sends one error and shares nothing. They cover an empty url, an
        // empty title, an empty musicUrl, a missing url key (the JSON library's message is passed
        // on) and an unknown share type.
        TencentApi.ShareContent("{\"sence\":0,\"shareType\":0,\"url\":\"\",\"title\":\"t\"}");
        TencentApi.ShareContent("{\"sence\":0,\"shareType\":4,\"url\":\"u\",\"title\":\"\"}");
        TencentApi.ShareContent("{\"sence\":0,\"shareType\":2,\"url\":\"u\",\"title\":\"t\",\"content\":\"c\",\"imageUrl\":\"i\",\"musicUrl\":\"\"}");
        TencentApi.ShareContent("{\"sence\":0,\"shareType\":0,\"title\":\"t\"}");
        TencentApi.ShareContent("{\"sence\":0,\"shareType\":9}");
        assertEquals(List.of("Hall.OnMessage(error,分享错误:缺少分享网页地址!)", "Hall.OnMessage(error,分享错误:缺少分享标题!)",
                "Hall.OnMessage(error,分享错误:缺少分享音乐地址!)", "Hall.OnMessage(error,分享错误:No value for url)",
                "Hall.OnMessage(error,没有定义的分享类型!)"), sent().subList(0, 5));

        // The share listener is called directly; an error sends its code, and a cancel sends an
        // empty payload.
        TencentApi.qqShareListener.onError(new UiError(-6, "no QQ", null));
        TencentApi.qqShareListener.onCancel();
        List<String> answers = sent().subList(sent().size() - 2, sent().size());
        assertEquals(List.of("Hall.OnMessage(qqSendFailed,-6)", "Hall.OnMessage(qqSendCancel,)"), answers);
    }
}
