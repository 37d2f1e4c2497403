/*
 * Checks the device identifier and a refused permission. The id is 32 lowercase hex characters,
 * repeated calls return the same value, it is written to .Application/DEVICES.txt under the files
 * directory, and it is returned again after the in-memory copy is cleared. A denied answer routed
 * to DeviceIdentify as listener shows a toast ending with the request code.
 */
package joy.games.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.pm.PackageManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import pest.games.KidsDraw.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdentifyTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        // The field is static, so without this reset an id left by an earlier test could be
        // returned.
        DeviceIdentify._IndentifyVal = "";
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void deviceIdIsKeptInMemoryAndInItsFile() throws Exception {
        String id = DeviceIdentify.GetDeviceIdentify();
        assertTrue(id, id.matches("[0-9a-f]{32}"));
        assertEquals(id, DeviceIdentify.GetDeviceIdentify());

        File file = new File(activity.getFilesDir(), ".Application/DEVICES.txt");
        assertEquals(id, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // With the field emptied, the next call cannot answer from memory; the equal result shows
        // the id survives through its file.
        DeviceIdentify._IndentifyVal = "";
        assertEquals(id, DeviceIdentify.GetDeviceIdentify());
    }

    @Test
    public void refusedPermissionShowsItsToast() {
        String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        // DeviceIdentify is the listener here, so the denied answer reaches its failure callback,
        // whose toast ends with 42.
        MyPermission.getInstance().doRequestPermission(permission, 42, DeviceIdentify.getInstance());
        activity.onRequestPermissionsResult(42, new String[]{ permission }, new int[]{ PackageManager.PERMISSION_DENIED });
        assertEquals("权限获取失败,程序可能无法正常使用:42", ShadowToast.getTextOfLatestToast());
    }
}
