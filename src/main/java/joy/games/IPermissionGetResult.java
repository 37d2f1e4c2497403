package joy.games;

/**
 * Told of the system's answer to a permission request made through MyPermission.
 */
public interface IPermissionGetResult {
    void onPermissionGetOk(int nRequestCode);

    void onPermissionGetFaild(int nRequestCode);
}
