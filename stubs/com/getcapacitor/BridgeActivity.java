// Stand-in for Capacitor's Android runtime, which can't be built here.
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;

public class BridgeActivity extends Activity {
  protected Bridge bridge;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    load();
  }

  protected void load() {
    bridge = new Bridge(this);
  }
}
