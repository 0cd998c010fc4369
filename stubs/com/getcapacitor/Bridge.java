// Stand-in for Capacitor's Android runtime, which can't be built here.
package com.getcapacitor;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class Bridge extends WebViewClient {
  private final List<WebViewListener> listeners = new ArrayList<>();

  Bridge(Activity activity) {
    WebView webView = new WebView(activity);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setWebViewClient(this);
    activity.setContentView(webView);
    try (InputStream config = activity.getAssets().open("capacitor.config.json")) {
      // This stub needs server.url and throws without it, whereas Capacitor falls back to its
      // bundled local host when no server URL is configured.
      webView.loadUrl(new JSONObject(new String(config.readAllBytes())).getJSONObject("server").getString("url"));
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public void addWebViewListener(WebViewListener listener) {
    listeners.add(listener);
  }

  @Override
  public void onPageCommitVisible(WebView view, String url) {
    for (WebViewListener listener : listeners) listener.onPageCommitVisible(view, url);
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    for (WebViewListener listener : listeners) listener.onPageLoaded(view);
  }
}
