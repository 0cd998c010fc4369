// Stand-in for Capacitor's Android runtime, which can't be built here.
package com.getcapacitor;

import android.webkit.WebView;

public class WebViewListener {
  public void onPageLoaded(WebView webView) {}

  public void onPageCommitVisible(WebView view, String url) {}
}
