/*
 * Exercises the static helpers in functions through a MainActivity started by Robolectric: screen
 * size, manifest version, asset copying, URL sound playback, clipboard, store and web links, image
 * sharing, installed-app queries, vibration, the three app-launch cases and the package-added
 * receiver. Each test gets a fresh Activity from setUp, whose onCreate runs functions.init.
 * Started Intents are read from the Activity shadow's queue instead of being launched.
 */
package joy.games.functions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import pest.games.KidsDraw.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class FunctionsTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // m_mediaPlayer is static; clearing it makes the playback test begin with no player left
        // from an earlier test.
        functions.m_mediaPlayer = null;
        // setup() runs create, start and resume, so onCreate has handed this Activity to the
        // helpers before any test calls them.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private Intent nextStarted() {
        // Each call pops the queue, returning Intents in start order and null once none is left;
        // the sharing test relies on that null.
        return shadowOf(activity).getNextStartedActivity();
    }

    private String clipboardText() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip; fails if nothing was ever set.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // A PackageInfo registered with the package manager shadow is enough for the installed
        // checks and the app list to see the package.
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void windowSizeIsTheScreen() {
        // 320 by 470 is the screen size Robolectric uses when no qualifiers are set.
        assertEquals(320, functions.getUIViewWidth());
        assertEquals(470, functions.getUIViewHeight());
    }

    @Test
    public void ownVersionComesFromTheManifest() {
        // Both values come from the manifest, so they change together with its versionCode and
        // versionName.
        assertEquals(212, functions.GetSelfVersionCode());
        assertEquals("2.1.2", functions.GetSelfVersionName());
    }

    @Test
    public void copiesAnAssetToAFile() throws Exception {
        String asset = "images/android-logo-mask.png";
        File to = new File(activity.getFilesDir(), "copy.png");
        assertTrue(functions.copyApkFromAssets(activity, asset, to.getPath()));
        try (InputStream in = activity.getAssets().open(asset)) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(to.toPath()));
        }
        // A missing asset makes the copy return false instead of throwing.
        assertFalse(functions.copyApkFromAssets(activity, "no-such-asset", to.getPath() + "2"));
    }

    @Test
    public void playsAndStopsSoundFromAUrl() {
        String url = "http://localhost/sound.mp3";
        // The shadow player prepares only sources registered here; MediaInfo(1000, 0) gives a 1000
        // ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        functions.PlayNetUrlSound(url);
        // Playback starts only after the callbacks posted to the main looper have run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(functions.m_mediaPlayer.isPlaying());

        functions.StopAllNetUrlSound();
        assertFalse(functions.m_mediaPlayer.isPlaying());
        // IDLE shows the player was reset, not only stopped, since stop alone leaves it STOPPED.
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(functions.m_mediaPlayer).getState());
    }

    @Test
    public void setsTheClipboard() {
        functions.setClipboardText("hello");
        assertEquals("hello", clipboardText());
    }

    @Test
    public void opensStorePages() {
        functions.doRate();
        Intent rate = nextStarted();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rating link puts the app's own package name into a market details URI.
        assertEquals("market://details?id=pest.games.KidsDraw", rate.getDataString());

        functions.doOpenStoreUrl("com.example.other");
        assertEquals("market://details?id=com.example.other", nextStarted().getDataString());
    }

    @Test
    public void sharesAnImageOnlyFromMountedStorage() {
        functions.doShareImage("a.png", "look", "mine");
        // Before the storage state is set to mounted, nothing is started.
        assertNull(nextStarted());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        functions.doShareImage("a.png", "look", "mine");
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream path is the external storage root plus DCIM/Screenshots and the given name,
        // so a.png gives root/DCIM/Screenshots/a.png.
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Screenshots/a.png",
                stream.getPath());
        assertEquals("look", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void tellsWhetherAnAppIsInstalled() {
        // The app's own package counts as installed without calling install().
        assertTrue(functions.isAppInstalled("pest.games.KidsDraw"));
        assertFalse(functions.isAppInstalled("com.example.absent"));
    }

    @Test
    public void listsInstalledApps() {
        install("com.example.other");
        // The names come back joined by commas, so splitting on commas recovers the list.
        String[] apps = functions.GetInstallApps().split(",");
        assertTrue(Arrays.asList(apps).contains("com.example.other"));
        assertTrue(Arrays.asList(apps).contains("pest.games.KidsDraw"));
    }

    @Test
    public void vibrates() {
        functions.doShake(150);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The 150 ms passed in reaches the vibrator unchanged.
        assertEquals(150, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void opensAUrl() {
        functions.doOpenUrl("http://localhost/page");
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://localhost/page", intent.getDataString());
    }

    @Test
    public void taobaoWithoutTheAppShowsADialog() {
        // With the target package absent, a dialog is shown and no Intent is started.
        functions.doRunTaobao("手机淘宝 share");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您的手机没有安装[手机淘宝]客户端,请安装后再试!", shadowOf(dialog).getTitle().toString());
        assertNull(nextStarted());
    }

    @Test
    public void taobaoOpensTheAppWithItsShareText() {
        install("com.taobao.taobao");
        // With the package installed, the whole text goes to the clipboard and the app opens
        // through its own scheme and welcome component.
        functions.doRunTaobao("【手机淘宝】share text");
        Intent intent = nextStarted();
        assertEquals("taobao://", intent.getDataString());
        assertEquals("com.taobao.tao.welcome.Welcome", intent.getComponent().getClassName());
        assertEquals("【手机淘宝】share text", clipboardText());
    }

    @Test
    public void taobaoOpensOtherTextInTheBrowser() {
        install("com.taobao.taobao");
        functions.doRunTaobao("m.tb.cn/abc");
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://m.tb.cn/abc", intent.getDataString());
    }

    @Test
    public void packageAddedShowsTheTtsDialogOnlyForTheActivity() {
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.tts"));
        ShadowApplication application = shadowOf(activity.getApplication());
        ShadowApplication.Wrapper registered = null;
        // Keeps the last registered receiver whose filter matches the package: URI; it matches
        // only because MainActivity added that scheme.
        for (ShadowApplication.Wrapper wrapper : application.getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().match(activity.getContentResolver(), added, false, "test") > 0) {
                registered = wrapper;
            }
        }
        // Delivered with the Application as context, the receiver shows no dialog; only the
        // Activity context below gets one.
        registered.getBroadcastReceiver().onReceive(activity.getApplication(), added);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        registered.getBroadcastReceiver().onReceive(activity, added);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(dialog).getTitle().toString());
        assertEquals("语音引擎安装完成,请在设置中将'度秘语音引擎3.0'设置为默认语音引擎!", shadowOf(dialog).getMessage().toString());
        // Clicking the neutral button and idling the looper lets its handler start the TTS
        // settings screen.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.android.settings.TTS_SETTINGS", nextStarted().getAction());

        // Destroy runs onDestroy, which unregisters the receiver, leaving none registered.
        controller.destroy();
        assertTrue(application.getRegisteredReceivers().isEmpty());
    }
}
