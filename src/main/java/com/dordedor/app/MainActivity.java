/*
 * When the app starts, it registers the audio plugin, lets web media play without a user gesture,
 * and asks for camera, microphone, audio-settings and location permissions if any of them is not
 * granted.
 */
package com.dordedor.app;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The plugin is registered before super.onCreate, which builds the bridge.
    registerPlugin(AudioModePlugin.class);
    super.onCreate(savedInstanceState);
    try {
      // A failure to reach the WebView settings is ignored.
      bridge.getWebView().getSettings().setMediaPlaybackRequiresUserGesture(false);
    } catch (Exception e) { }

    // Ask up front for the permissions the app needs if any of them is missing.
    String[] perms = { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.ACCESS_FINE_LOCATION };
    boolean missing = false;
    for (String p : perms) {
      if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) { missing = true; break; }
    }
    // All four permissions are requested even if only one is missing, and 100 is the request code
    // for the result callback.
    if (missing) ActivityCompat.requestPermissions(this, perms, 100);
  }
}
