/*
 * Drives MainActivity under Robolectric the way its web page would, calling the AudioMode plugin
 * through the stub bridge's androidBridge JavaScript interface, then checks the AudioManager's
 * mode and communication device. Before each test, launch builds a fresh activity, takes the
 * WebView as the first child of the content view and offers the built-in speaker and earpiece as
 * communication devices. Tests that need other conditions change the device list, the granted
 * permissions or the reported SDK level before acting.
 */
package com.dordedor.app;

import static android.Manifest.permission.*;
import static android.media.AudioDeviceInfo.*;
import static android.media.AudioManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.os.Build;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.getcapacitor.Bridge;
import java.util.Arrays;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private WebView webView;
    private AudioManager audio;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The bridge's WebView is set as the whole content view, so it is child 0, and the call
        // helper looks up the interface on it.
        webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        audio = activity.getSystemService(AudioManager.class);
        // Routing tests need both devices available to switch between; missingDeviceLeavesRoute
        // replaces this list with the speaker alone.
        devices(TYPE_BUILTIN_SPEAKER, TYPE_BUILTIN_EARPIECE);
    }

    private void devices(int... types) {
        shadowOf(audio).setAvailableCommunicationDevices(Arrays.stream(types)
            .mapToObj(t -> AudioDeviceInfoBuilder.newBuilder().setType(t).build()).toList());
    }

    // The web side's AudioMode.<method>(options); true when it resolved.
    private boolean call(String method, String options) throws Exception {
        return ((Bridge) shadowOf(webView).getJavascriptInterface("androidBridge")).call("AudioMode", method, options);
    }

    private int routed() {
        // getCommunicationDevice gives null when no route is set, so this would throw there;
        // endCall checks for null directly instead.
        return audio.getCommunicationDevice().getType();
    }

    @Test
    public void start() {
        String[] perms = { CAMERA, RECORD_AUDIO, MODIFY_AUDIO_SETTINGS, ACCESS_FINE_LOCATION };
        assertFalse(webView.getSettings().getMediaPlaybackRequiresUserGesture());
        // Camera, microphone and audio settings are granted but location is not, yet the relaunch
        // asks for all four under request code 100.
        shadowOf(activity.getApplication()).grantPermissions(Arrays.copyOf(perms, 3));
        launch();
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(perms, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(activity.getApplication()).grantPermissions(perms);
        launch();
        // With every permission granted, a new launch requests nothing.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void startCall() throws Exception {
        assertTrue(call("startCall", "{speaker:true}"));
        assertEquals(MODE_IN_COMMUNICATION, audio.getMode());
        assertEquals(TYPE_BUILTIN_SPEAKER, routed());
        // Without a speaker flag, the call routes to the earpiece.
        assertTrue(call("startCall", "{}"));
        assertEquals(TYPE_BUILTIN_EARPIECE, routed());
    }

    @Test
    public void setSpeaker() throws Exception {
        call("startCall", "{}");
        assertTrue(call("setSpeaker", "{on:true}"));
        assertEquals(TYPE_BUILTIN_SPEAKER, routed());
        assertTrue(call("setSpeaker", "{on:false}"));
        assertEquals(TYPE_BUILTIN_EARPIECE, routed());
        assertEquals(MODE_IN_COMMUNICATION, audio.getMode());
    }

    @Test
    public void endCall() throws Exception {
        call("startCall", "{speaker:true}");
        assertTrue(call("endCall", "{}"));
        assertNull(audio.getCommunicationDevice());
        assertEquals(MODE_NORMAL, audio.getMode());
    }

    @Test
    public void missingDeviceLeavesRoute() throws Exception {
        devices(TYPE_BUILTIN_SPEAKER);
        call("startCall", "{speaker:true}");
        // No earpiece is offered, so turning the speaker off has nowhere to route; the call still
        // resolves and the speaker stays selected.
        assertTrue(call("setSpeaker", "{on:false}"));
        assertEquals(TYPE_BUILTIN_SPEAKER, routed());
    }

    @Test
    public void belowApi31UsesSpeakerphone() throws Exception {
        // Reports API level 30 (Android 11), so the plugin takes its speakerphone path instead of
        // choosing a communication device.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
        assertTrue(call("startCall", "{speaker:true}"));
        assertTrue(audio.isSpeakerphoneOn());
        assertTrue(call("endCall", "{}"));
        assertFalse(audio.isSpeakerphoneOn());
    }
}
