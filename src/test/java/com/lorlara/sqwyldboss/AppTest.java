package com.lorlara.sqwyldboss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.ExposedJsApi;
import org.json.JSONArray;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as Android does and plays the page's part over Cordova's bridge. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected CordovaWebView web;
    private ExposedJsApi bridge;
    private int secret;
    private final StringBuilder page = new StringBuilder();

    /**
     * Creates MainActivity; the web view loads the page, whose script does gap_init; then the
     * activity is started and resumed.
     */
    protected void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).create();
        activity = controller.get();
        web = ((CordovaWebViewEngine.EngineView) activity.findViewById(100)).getCordovaWebView();
        WebView view = (WebView) web.getView();
        shadowOf(view).getWebViewClient().onPageStarted(view, web.getUrl(), null);
        JsPromptResult result = new JsPromptResult(r -> { });
        shadowOf(view).getWebChromeClient().onJsPrompt(view, web.getUrl(), "", "gap_init:0", result);
        secret = Integer.parseInt(result.getStringResult());
        bridge = (ExposedJsApi) shadowOf(view).getJavascriptInterface("_cordovaNative");
        // a page that never finished would get Cordova's load-timeout error dialog
        shadowOf(view).getWebViewClient().onPageFinished(view, web.getUrl());
        controller.start().postCreate(null).resume().visible();
    }

    /** The page calls a plugin as cordova.exec does; what the call answers at once is kept as the page's. */
    protected void exec(String service, String action, String callbackId, Object... args) throws Exception {
        String answer = bridge.exec(secret, service, action, callbackId, new JSONArray(Arrays.asList(args)).toString());
        page.append(answer == null ? "" : answer);
    }

    /** All that the page has been sent so far: JS and plugin results. */
    protected String page() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            String more = bridge.retrieveJsMessages(secret, false);
            return page.append(more == null ? "" : more).toString();
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits up to ten seconds for the page to be sent the text. */
    protected void awaitPage(String text) throws Exception {
        await("the page to get " + text, () -> page().contains(text));
    }

    /** Waits for the result of a call: ok or an error, and its payload as the bridge encodes it. */
    protected void awaitResult(String callbackId, boolean ok, String payload) throws Exception {
        awaitPage((ok ? "S01 " : "F09 ") + callbackId + " " + payload);
    }

    /** The intent that was started: its action, data and type. */
    protected static void assertIntent(Intent intent, String action, String data, String type) {
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getDataString());
        assertEquals(type, intent.getType());
    }

    /** Waits up to ten seconds for the condition, letting the main looper run meanwhile. */
    protected static void await(String what, BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(what, condition.getAsBoolean());
    }
}
