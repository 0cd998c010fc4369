/*
 * Launches the app through its launcher intent under Robolectric and checks the WebView it shows.
 * The constructor keeps the WebView and its shadow, which both tests inspect. The second test
 * fires the two page events to capture the script the activity injects. It then runs that script
 * twice in Rhino against fake fetch and XMLHttpRequest objects to check which x-client-type header
 * each request carries.
 */
package com.renriro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private final WebView webView;
  private final ShadowWebView shadow;

  /** Starts the app as the launcher does. */
  public MainActivityTest() {
    // Resolving the package's launch intent, rather than naming MainActivity directly, also checks
    // that the manifest makes MainActivity the launcher entry.
    Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
      .getLaunchIntentForPackage("com.renriro.app");
    assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
    MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    // The WebView is taken as the first child of the content frame, where the Bridge stub places
    // it with setContentView.
    webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    shadow = shadowOf(webView);
  }

  @Test
  public void launcherShowsTheConfiguredWebApp() {
    assertTrue(webView.getSettings().getJavaScriptEnabled());
    // The URL is read from server.url in the packaged capacitor.config.json when the Bridge is
    // built.
    assertEquals("http://localhost/", shadow.getLastLoadedUrl());
  }

  @Test
  public void pageEventsInjectTheClientTypeHeader() {
    shadow.getWebViewClient().onPageCommitVisible(webView, null);
    String script = shadow.getLastEvaluatedJavascript();
    // Evaluating a different script between the events means the next assertion passes only if
    // onPageFinished injects the same script again.
    webView.evaluateJavascript("other", null);
    shadow.getWebViewClient().onPageFinished(webView, null);
    assertEquals(script, shadow.getLastEvaluatedJavascript());
    try (Context cx = Context.enter()) {
      // Headers mirrors the Fetch API's lowercase keys, so the uppercase X-CLIENT-TYPE set below
      // is found under x-client-type.
      Object sent = cx.evaluateString(cx.initStandardObjects(), "var window = this, sent = [];"
        + "function Headers(h) { for (var k in h) this.set(k, h[k]); }"
        + "Headers.prototype = {has: function(k) { return k.toLowerCase() in this; },"
        + "  set: function(k, v) { this[k.toLowerCase()] = v; }};"
        + "function fetch(r, init) { sent.push(init.headers['x-client-type']); }"
        + "function XMLHttpRequest() {}"
        + "XMLHttpRequest.prototype = {open: function() { this.h = new Headers(); },"
        + "  setRequestHeader: function(k, v) { this.h.set(k, v); },"
        + "  send: function() { sent.push(this.h['x-client-type']); }};"
        + script + "var wrapped = [fetch, XMLHttpRequest.prototype.send];" + script
        + "fetch('/a'); fetch('/b', {headers: {'x-client-type': 'web'}});"
        + "var x = new XMLHttpRequest(); x.open(); x.send();"
        + "x.open(); x.setRequestHeader('X-CLIENT-TYPE', 'web'); x.send();"
        + "x.open(); x.send();"
        + "sent + (wrapped[0] == fetch && wrapped[1] == x.send ? ' once' : ' twice')",
        "page", 1, null);
      // Of the five requests, only those without the header get capacitor: fetch('/a'), the first
      // send and the send after the third open. The two that set web keep it. Because the script
      // runs a second time after wrapped is recorded, once shows it does not wrap fetch or send
      // again.
      assertEquals("capacitor,web,capacitor,web,capacitor once", Context.toString(sent));
    }
  }
}
