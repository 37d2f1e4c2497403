/*
 * Checks that copying an image to the gallery waits for storage permission. The first copyToPhoto
 * call returns false and asks for READ_EXTERNAL_STORAGE under request code 10001. After the
 * permissions are granted and the answer is routed through MainActivity to MyPermission, a second
 * call returns true, inserts a MediaStore row and hands the file path to the media scanner.
 */
package joy.games.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import pest.games.KidsDraw.MainActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CopyToPhotoTest {
    @Test
    public void savesAnImageToTheGalleryOnceStorageIsGranted() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File image = new File(activity.getFilesDir(), "drawing.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A 4x4 ARGB bitmap at quality 100 gives copyToPhoto a small, valid PNG to read.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        assertFalse(functions.copyToPhoto(image.getPath(), "id"));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(10001, request.requestCode);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        // Granting on the application shadow changes what checkSelfPermission reports; the call
        // below only delivers the answer to the waiting listener.
        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(10001, request.requestedPermissions,
                new int[]{ PackageManager.PERMISSION_GRANTED });
        assertTrue(functions.copyToPhoto(image.getPath(), "id"));

        ContentValues inserted = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        // The stored display name is the fixed string title, not the file name or the id argument.
        assertEquals("title", inserted.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(image.getPath()));
    }
}
