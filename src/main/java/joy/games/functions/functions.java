/*
 * Collects static helpers that a game calls to reach Android services: screen size, app version,
 * clipboard, vibration, streaming sound, saving images to the gallery, sharing, store or web
 * links, and installed-package checks. Most helpers use the Activity stored by init, so init must
 * run before them. One MediaPlayer is kept in a static field and reused by PlayNetUrlSound and
 * StopAllNetUrlSound. The class also acts as a broadcast receiver that answers package installs
 * with a settings prompt, and as the permission callback for copyToPhoto.
 */
package joy.games.functions;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import joy.games.IPermissionGetResult;

public class functions extends BroadcastReceiver implements IPermissionGetResult {
    static Activity _context;
    static public void init(Activity _a) {
        _context = _a;
    }
    private static functions _instance = null;
    static public functions getInstance() {
        if (_instance == null) {
            _instance = new functions();
        }
        return _instance;
    }
    /**
     * Measures the visible display frame through a throwaway View built on the stored Activity;
     * getUIViewHeight does the same for the height.
     */
    static public int getUIViewWidth() {
        Rect r = new Rect();
        View vi = new View(_context);
        vi.getWindowVisibleDisplayFrame(r);
        return r.width();
    }
    static public int getUIViewHeight() {
        Rect r = new Rect();
        View vi = new View(_context);
        vi.getWindowVisibleDisplayFrame(r);
        return r.height();
    }
    public static int GetSelfVersionCode(){
        long _iVersionCode= 0L;
        try {
            PackageInfo packageInfo = _context.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(_context.getPackageName(), 0);
            // From API 28 the version code is a long; the cast below keeps only its low 32 bits.
            // If the package lookup fails the result is 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                _iVersionCode = packageInfo.getLongVersionCode();
            } else {
                _iVersionCode = packageInfo.versionCode;// 注意这里，老的是versionCode
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("",e.getMessage());
        }
        return (int)_iVersionCode;
    }
    public static String GetSelfVersionName(){
        String _iVersionName= "";
        try {
            PackageInfo packageInfo = _context.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(_context.getPackageName(), 0);
            // Returns "" when the package lookup fails.
            _iVersionName =    packageInfo.versionName;// 注意这里，老的是versionName
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("",e.getMessage());
        }
        return _iVersionName;
    }
    /**
     * Copies an asset to path in 1 KB chunks, creating the file if needed; returns true only when
     * the whole copy finished without an IOException, so a missing asset gives false.
     */
    public static boolean copyApkFromAssets(Context context, String fileName, String path) {
        boolean copyIsFinish = false;
        try (InputStream is = context.getAssets().open(fileName)) {
            File file = new File(path);
            file.createNewFile();
            try (FileOutputStream fos = new FileOutputStream(file)) {
                byte[] temp = new byte[1024];
                int i = 0;
                while ((i = is.read(temp)) > 0) {
                    fos.write(temp, 0, i);
                }
                fos.close();
            }
            is.close();
            copyIsFinish = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return copyIsFinish;
    }
    static public MediaPlayer m_mediaPlayer = null;
    /**
     * reset returns the shared player to its idle state so the next PlayNetUrlSound can set a new
     * data source; a null player means nothing was ever played.
     */
    public static void StopAllNetUrlSound() {
        ///获取当前播放状态

        if (m_mediaPlayer != null) {
            if (m_mediaPlayer.isPlaying()){
                m_mediaPlayer.stop();
            }
            m_mediaPlayer.reset();
        }
    }
    public static void PlayNetUrlSound(String url) {
        // The player is created once and reused. reset must come before setDataSource because a
        // data source can only be set in the idle state. Playback starts from the prepared
        // callback because prepareAsync returns before loading finishes; any error is logged and
        // the sound is skipped.
        if (m_mediaPlayer == null) {
            m_mediaPlayer = new MediaPlayer();
            m_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        try {
            m_mediaPlayer.reset();
            m_mediaPlayer.setDataSource(url);
            m_mediaPlayer.prepareAsync();
            m_mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    ///播放音乐
                    m_mediaPlayer.start();
                }
            });

        } catch (IllegalArgumentException e) {
            Log.e("111", "player error:" + e.getMessage());
            e.printStackTrace();
        } catch (SecurityException e) {
            Log.e("111", "player error:" + e.getMessage());
            e.printStackTrace();
        } catch (IllegalStateException e) {
            Log.e("111", "player error:" + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("111", "player error:" + e.getMessage());
            e.printStackTrace();
        }
    }


    public static void setClipboardText(String t) {
        ClipboardManager clipboard = (ClipboardManager) _context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", t);
        clipboard.setPrimaryClip(clip);
    }



    public static boolean copyToPhoto(String fileName, String _toId) {

        // Checks both storage permissions in order; the first missing one is requested with code
        // 10001 and the method returns false without copying, so the caller must call again once
        // it is granted. The permission callbacks below do nothing.
        String[] permissionsTmp = new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
        for (int i=0;i<permissionsTmp.length;++i){
            String tmpPermission = permissionsTmp[i];
            if (!MyPermission.getInstance().isHavePermission(tmpPermission)){
                MyPermission.getInstance().doRequestPermission(tmpPermission, 10001, functions.getInstance());
                return false;
            }
        }


        try {
            // Inserts the file into the image store; a missing file is only logged, and the method
            // still scans and returns true.
            MediaStore.Images.Media.insertImage(_context.getContentResolver(), fileName, "title", "description");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 把文件插入到系统图库 Android api>=19
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 让图库软件去扫描这个文件,更新数据库
            String[] paths = new String[] { fileName };
            // From API 19 the scanner indexes the path, and when it finishes a scan-file broadcast
            // is sent with the returned Uri; older versions broadcast a media-mounted intent for
            // the file URI instead.
            MediaScannerConnection.scanFile(_context,
                    paths,
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        // 扫描完成后回调, 得到文件的Uri
                        public void onScanCompleted(String path, Uri uri) {
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intent.setData(uri);
                            _context.sendBroadcast(intent);
                        }
                    });
        } else {
            _context.sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_MOUNTED, Uri
                    .parse("file://" + fileName)));
        }
        return true;
    }

    public static void doRate(){
        String url="market://details?id=" + _context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        _context.startActivity(intent);
    }

    public static String GetInstallApps(){
        String _out="";
        // Joins every installed package name with commas and no trailing separator, e.g.
        // "com.a,com.b".
        for (PackageInfo packageInfo : _context.getPackageManager().getInstalledPackages(0)) {
            if (_out.length() > 0)
                _out += ",";
            _out += packageInfo.packageName;
        }
        return  _out;
    }

    public static void doOpenStoreUrl(String _storeUrl){
        String url="market://details?id=" + _storeUrl;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        _context.startActivity(intent);
    }

    public static void doShareImage(String _imgFileName,String _shareMsg,String _title){
        {
            // Only works when external storage is mounted. The image is looked up as the
            // external-storage root + "/DCIM/Screenshots/" + _imgFileName; otherwise the method
            // returns without sharing. The chooser lets the user pick the target app.
            String path = null;
            if (Environment.getExternalStorageState()
                    .equals(Environment.MEDIA_MOUNTED)) {
                path = Environment
                        .getExternalStorageDirectory().getAbsolutePath();
                if (path == null)
                    return;
                 path = path + "/DCIM/Screenshots/";
            }
            if (path == null)
                return;

            Log.e("111", "shareimg:" + _imgFileName);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            File f = new File(path+_imgFileName);
            Uri u = Uri.fromFile(f);
            intent.putExtra(Intent.EXTRA_STREAM, u);
            intent.putExtra(Intent.EXTRA_TEXT, _shareMsg);
            intent.putExtra(Intent.EXTRA_SUBJECT, _title);
            intent.setType("image/*");
            intent = Intent.createChooser(intent, "分享");
            _context.startActivity(intent);
        }
    }

    public static boolean isAppInstalled(String _bundle) {
        PackageManager packageManager = _context.getPackageManager();
        // Presence is tested by asking for the package info: a NameNotFoundException means not
        // installed, and any other outcome counts as installed.
        boolean installed = true;
        try {
             packageManager.getPackageInfo(_bundle, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public static void doShake(int _timems){
        Vibrator v= (Vibrator) _context.getSystemService(_context.VIBRATOR_SERVICE);
        v.vibrate(_timems);
    }
    public static void doOpenUrl(String urlstr){
        Intent openUrlIntent = new Intent();
        openUrlIntent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(urlstr);
        openUrlIntent.setData(content_url);
        _context.startActivity(openUrlIntent);
    }

    private static final String TaobaoPackageName = "com.taobao.taobao";
    public static void doRunTaobao(final String url) {
        {
            if (isAppInstalled(TaobaoPackageName)){
                 _context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(url.contains("手机淘宝")){
                                // 1 url 是完整的分享文案
                                // 2 打开的一定是 【手机淘宝】，如果有多个淘宝APP同时安装，也会自动选择【手机淘宝】
                                // 3 打开的方式是把文案放在剪切板

                                Intent taobaoIntent = new Intent();
                                taobaoIntent.setAction(Intent.ACTION_VIEW);

                                ClipboardManager cmbManager = (ClipboardManager) _context.getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData cmbData = ClipData.newPlainText(null, url);
                                cmbManager.setPrimaryClip(cmbData);
                                taobaoIntent.setData(Uri.parse("taobao://"));//启动手机淘宝
                                taobaoIntent.setClassName(TaobaoPackageName, "com.taobao.tao.welcome.Welcome"); //如果知道页面也可以前往相应的页面
                                _context.startActivity(taobaoIntent);
                            }else{
                                ///直接利用浏览器打开淘宝口令
                                String urlstr = "http://" + url;
                                doOpenUrl(urlstr);
                            }
                        }
                    });

            }else{

                // When the package is missing, a dialog shown on the UI thread asks the user to
                // install it; the null check keeps the dialog builder from receiving a null
                // context.
                if(_context == null) {
                    Log.e("111", "doRunTaobao error _context == null ");
                    return;
                }
                _context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                        builder.setTitle("您的手机没有安装[手机淘宝]客户端,请安装后再试!");
                        builder.show();
                    }
                });

            }

        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only broadcasts whose context is the stored Activity itself are handled. On a
        // package-added action, a dialog offers a button that opens the text-to-speech settings
        // screen.
        if(context != _context ){
            return;
        }
        String action = intent.getAction();
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            // detect the designated app
            AlertDialog.Builder builder = new AlertDialog.Builder(_context);
            builder.setTitle("提示");
            builder.setMessage("语音引擎安装完成,请在设置中将'度秘语音引擎3.0'设置为默认语音引擎!");
            builder.setNeutralButton("去设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent("com.android.settings.TTS_SETTINGS");
                    _context.startActivity(intent);
                }
            });
            builder.show();
        }
    }

    @Override
    public void onPermissionGetFaild(int nRequestCode) {

    }

    @Override
    public void onPermissionGetOk(int nRequestCode) {

    }
    /**
     * Reads a boolean from the app's manifest meta-data; a missing key gives false, and any
     * exception, such as having no meta-data at all, is logged and also gives false.
     */
    private boolean getMetaDataValueBool(String key) {
        //获取packagemanager的实例
        PackageManager packageManager = _context.getPackageManager();
        // GET_META_DATA 表示获取 meta-data 信息
        boolean tmpValue = false;
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(_context.getPackageName(), PackageManager.GET_META_DATA);
            tmpValue = applicationInfo.metaData.getBoolean(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tmpValue;
    }
    /**
     * Same meta-data lookup for an int, giving 0 for a missing key or any exception.
     */
    private int getMetaDataValueInt(String key) {
        //获取packagemanager的实例
        PackageManager packageManager = _context.getPackageManager();
        // GET_META_DATA 表示获取 meta-data 信息
        int tmpValue = 0;
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(_context.getPackageName(), PackageManager.GET_META_DATA);
            tmpValue = applicationInfo.metaData.getInt(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 	tmpValue;
    }
}
