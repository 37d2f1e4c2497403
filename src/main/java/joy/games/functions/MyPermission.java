package joy.games.functions;

import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

import joy.games.IPermissionGetResult;

/**
 * Asks for run-time permissions on the Activity stored by functions.init, and hands the system's
 * answer to the listener kept for its request code.
 */
public class MyPermission {
    private static MyPermission _instance = null;
    static public MyPermission getInstance() {
        if (_instance == null) {
            _instance = new MyPermission();
        }
        return _instance;
    }

    private Map<Integer, IPermissionGetResult> _listeners = new HashMap<Integer, IPermissionGetResult>();

    public boolean isHavePermission(String permission) {
        return functions._context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void doRequestPermission(String permission, int nRequestCode, IPermissionGetResult listener) {
        _listeners.put(nRequestCode, listener);
        functions._context.requestPermissions(new String[]{ permission }, nRequestCode);
    }

    /**
     * Called by the Activity's onRequestPermissionsResult. Only a granted result counts as ok.
     */
    public void onRequestPermissionsResult(int nRequestCode, String[] permissions, int[] grantResults) {
        IPermissionGetResult listener = _listeners.remove(nRequestCode);
        if (listener == null) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            listener.onPermissionGetOk(nRequestCode);
        } else {
            listener.onPermissionGetFaild(nRequestCode);
        }
    }
}
