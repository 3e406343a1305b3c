/*
 * Exposes three calls to the web layer that put Android audio into voice-call mode, choose
 * loudspeaker or earpiece, and restore normal mode. startCall sets communication mode and then
 * routes, setSpeaker only reroutes, and endCall clears the routing and returns to normal mode.
 * Routing picks a communication device on Android 12 and later, and uses the speakerphone flag on
 * older versions.
 */
package com.dordedor.app;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "AudioMode")
public class AudioModePlugin extends Plugin {

    /**
     * Callers check the result for null before using it.
     */
    private AudioManager am() {
        return (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    // Route call audio: ON = speaker (loudspeaker), OFF = phone (earpiece / primary phone side).
    private void route(AudioManager mgr, boolean speakerOn) {
        if (mgr == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            int wanted = speakerOn
                ? AudioDeviceInfo.TYPE_BUILTIN_SPEAKER
                : AudioDeviceInfo.TYPE_BUILTIN_EARPIECE;
            AudioDeviceInfo target = null;
            // If no listed device has the wanted type, for example on a device without an
            // earpiece, the current routing is left as it is.
            for (AudioDeviceInfo d : mgr.getAvailableCommunicationDevices()) {
                if (d.getType() == wanted) { target = d; break; }
            }
            if (target != null) {
                mgr.setCommunicationDevice(target);
            }
        } else {
            mgr.setSpeakerphoneOn(speakerOn);
        }
    }

    // Put the device in call mode and route audio. speaker: true => loudspeaker.
    @PluginMethod
    public void startCall(PluginCall call) {
        // Boolean.TRUE.equals gives false when the option is missing or null, without unboxing a
        // null.
        boolean speaker = Boolean.TRUE.equals(call.getBoolean("speaker", false));
        AudioManager mgr = am();
        if (mgr != null) {
            mgr.setMode(AudioManager.MODE_IN_COMMUNICATION);
            route(mgr, speaker);
        }
        call.resolve();
    }

    // Toggle loudspeaker vs phone without restarting the call.
    @PluginMethod
    public void setSpeaker(PluginCall call) {
        // The audio mode is left as it is, so this call only changes the output device.
        boolean speaker = Boolean.TRUE.equals(call.getBoolean("on", false));
        route(am(), speaker);
        call.resolve();
    }

    @PluginMethod
    public void endCall(PluginCall call) {
        AudioManager mgr = am();
        if (mgr != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Any exception is swallowed so that the mode is still reset and the call still
                // resolves.
                try { mgr.clearCommunicationDevice(); } catch (Exception ignored) {}
            } else {
                mgr.setSpeakerphoneOn(false);
            }
            mgr.setMode(AudioManager.MODE_NORMAL);
        }
        call.resolve();
    }
}
