/*
 * Extends the Capacitor bridge activity so that pages shown in its WebView get a script that
 * patches fetch and XMLHttpRequest to send an X-Client-Type header of "capacitor" unless the
 * request already sets one. The script is injected when a page becomes visible and again when it
 * finishes loading, and a window flag makes the second run do nothing.
 */
package com.renriro.app;

import android.webkit.WebView;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.WebViewListener;

public class MainActivity extends BridgeActivity {
  /**
   * The fetch wrapper takes headers from init.headers, or from the Request object when init has
   * none. For XHR, open clears a per-request flag, setRequestHeader sets it when the caller names
   * this header in any letter case, and send adds the default only if the flag is still clear.
   */
  private static final String INJECT_CLIENT_TYPE_HEADER_SCRIPT =
    "(function() {" +
    "if (window.__nyushiCapacitorHeaderPatch) return;" +
    "window.__nyushiCapacitorHeaderPatch = true;" +
    "var headerName = 'X-Client-Type';" +
    "var headerValue = 'capacitor';" +
    "var originalFetch = window.fetch;" +
    "if (originalFetch) {" +
    "window.fetch = function(resource, init) {" +
    "init = init || {};" +
    "var headers = new Headers(init.headers || (resource && resource.headers) || {});" +
    "if (!headers.has(headerName)) headers.set(headerName, headerValue);" +
    "init.headers = headers;" +
    "return originalFetch.call(this, resource, init);" +
    "};" +
    "}" +
    "var originalOpen = XMLHttpRequest.prototype.open;" +
    "var originalSetRequestHeader = XMLHttpRequest.prototype.setRequestHeader;" +
    "XMLHttpRequest.prototype.open = function(method, url) {" +
    "this.__nyushiClientTypeHeaderSet = false;" +
    "return originalOpen.apply(this, arguments);" +
    "};" +
    "XMLHttpRequest.prototype.setRequestHeader = function(name, value) {" +
    "if (String(name).toLowerCase() === headerName.toLowerCase()) {" +
    "this.__nyushiClientTypeHeaderSet = true;" +
    "}" +
    "return originalSetRequestHeader.apply(this, arguments);" +
    "};" +
    "var originalSend = XMLHttpRequest.prototype.send;" +
    "XMLHttpRequest.prototype.send = function(body) {" +
    "if (!this.__nyushiClientTypeHeaderSet) {" +
    "originalSetRequestHeader.call(this, headerName, headerValue);" +
    "this.__nyushiClientTypeHeaderSet = true;" +
    "}" +
    "return originalSend.call(this, body);" +
    "};" +
    "})();";

  @Override
  protected void load() {
    super.load();

    // Both hooks inject, and on an already patched page the script returns at its flag check, so
    // requests never get a second wrapper.
    bridge.addWebViewListener(new WebViewListener() {
      @Override
      public void onPageCommitVisible(WebView view, String url) {
        super.onPageCommitVisible(view, url);
        injectClientTypeHeader(view);
      }

      @Override
      public void onPageLoaded(WebView view) {
        super.onPageLoaded(view);
        injectClientTypeHeader(view);
      }
    });
  }

  private void injectClientTypeHeader(WebView view) {
    // The result callback is null, so the script's return value is discarded.
    view.evaluateJavascript(INJECT_CLIENT_TYPE_HEADER_SCRIPT, null);
  }
}
