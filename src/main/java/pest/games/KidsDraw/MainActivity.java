/*
 * Wires the launcher Activity to the game helpers. onCreate hands this Activity to functions.init
 * and DeviceIdentify.init, then registers the functions singleton for package-added broadcasts;
 * onDestroy unregisters that same instance. Permission answers are forwarded to MyPermission,
 * which calls the listener stored under the request code.
 */
package pest.games.KidsDraw;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import joy.games.functions.DeviceIdentify;
import joy.games.functions.MyPermission;
import joy.games.functions.functions;

/**
 * The launcher. Hands itself to the helpers the game calls, and passes permission answers and
 * package-installed broadcasts on to them.
 */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        functions.init(this);
        DeviceIdentify.init(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package-added broadcasts carry a package: data URI, so without this scheme the filter
        // would match none of them.
        filter.addDataScheme("package");
        registerReceiver(functions.getInstance(), filter);
    }

    @Override
    protected void onDestroy() {
        // Unregistering the instance registered in onCreate leaves no receiver behind;
        // FunctionsTest checks the list is empty after destroy.
        unregisterReceiver(functions.getInstance());
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // MyPermission removes the listener for this code, so a repeated answer for the same code
        // is ignored.
        MyPermission.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
