/*
 * Produces a per-device identifier and keeps it in memory and in a text file, so later calls and
 * launches return the same value. GetDeviceIdentify is the entry point: it tries the cached static
 * value, then the stored file, then a network interface's hardware address, then a random UUID. It
 * hashes the chosen text with MD5 and writes the hash to the file from getDevicesFile. Init or
 * init must store an Activity first, because the file lookup and the permission toast use that
 * static context.
 */
package joy.games.functions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import joy.games.IPermissionGetResult;

public class DeviceIdentify implements IPermissionGetResult {
	private static DeviceIdentify _instance = null;

	public DeviceIdentify() {
	}

	static Activity _context;
	static public void Init(Activity _a) {
		_context = _a;
	}


	static public void init(Activity _a) {
		_context = _a;
	}

	static public DeviceIdentify getInstance() {
		if (_instance == null) {
			_instance = new DeviceIdentify();
		}
		return _instance;
	}

	private static final String DEVICES_FILE_NAME = "DEVICES.txt";
	private static final String CACHE_DEVICES_DIR = ".Application";
	static String _IndentifyVal="";

	/**
	 * The cached value starts empty, so the first call falls through to the file; an empty file,
	 * as getDevicesFile creates it, reads as "" and also falls through.
	 */
	public static String GetDeviceIdentify(){
		if (_IndentifyVal != null && _IndentifyVal.length() > 0)
			return _IndentifyVal;
		_IndentifyVal = readDeviceID(_context);
		if (_IndentifyVal != null && _IndentifyVal.length() > 0)
			return _IndentifyVal;

		/// 尝试记录mac地址
		try {
			// Any exception here leaves the value from readDeviceID (null or ""), which the next
			// check replaces with a UUID; e.g. "02:00:00:00:00:00" becomes "020000000000".
			_IndentifyVal = getLocalMac(_context).replace(":", "");
		}catch(Exception e){
			e.printStackTrace();
		}

		/// 如果mac地址获取不到,就给一个随机字符串
		if(_IndentifyVal == null || _IndentifyVal.length() <= 0)
			_IndentifyVal = UUID.randomUUID().toString().replace("-", "");

		/// 取MD5
		_IndentifyVal = getMD5(_IndentifyVal, false);

		// getMD5 returns "" if hashing fails; only a non-empty hash is saved, so a failure is
		// recomputed on the next call instead of being stored.
		if(_IndentifyVal.length() > 0){
			/// 保存标识
			saveDeviceID(_IndentifyVal, _context);
		}

		return _IndentifyVal;
	}
	
	/**
	 * Clears the shared list and collects each storage permission not yet granted, then requests
	 * only the first missing one, with its hashCode as request code; false means a request is
	 * pending and the check must be repeated later.
	 */
	private boolean isFilePermissionOk(){
		/// 检测文件读写权限
		String[] permissionsTmp = new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
		_needRequestPermissions.clear();
		for (int i=0;i<permissionsTmp.length;++i){
			String tmpPermission = permissionsTmp[i];
			if (!MyPermission.getInstance().isHavePermission(tmpPermission)){
				_needRequestPermissions.add(tmpPermission); 		/// 记录需要的权限
			}
		}
		if (_needRequestPermissions.size() > 0){
			/// 请求权限
			MyPermission.getInstance().doRequestPermission(_needRequestPermissions.get(0), _needRequestPermissions.get(0).hashCode(), this);
			return false;
		}
		return true;
	}

	static List<String> _needRequestPermissions = new ArrayList<String>();  	/// 需要的权限申请数组

	/// identify
	private static String readDeviceID(Context _context) {
		File file = getDevicesFile(_context);
		// Reads the whole file as UTF-8 with no trimming, so the identifier is exactly the file's
		// contents; a read error returns null.
		StringBuffer tmpId = new StringBuffer();
		try (FileInputStream fis = new FileInputStream(file)) {
			InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
			Reader in = new BufferedReader(isr);
			int i;
			while ((i = in.read()) > -1) {
				tmpId.append((char) i);
			}
			in.close();
			return tmpId.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static void saveDeviceID(String id , Context _context) {
		File file = getDevicesFile(_context);
		try (FileOutputStream fos = new FileOutputStream(file)) {
			Writer out = new OutputStreamWriter(fos, "UTF-8");
			out.write(id);
			out.close();

			Log.e("1111", "saveDeviceID save ok");
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("1111", e.getMessage());

		}
	}
	private static String bytesToHex(byte[] md5Byte, boolean if_upper_case) {
		// 16进制字符
		StringBuffer hexValue = new StringBuffer();
		int val = 0;
		for (int i = 0; i < md5Byte.length; i++) {
			// Java bytes are signed, so negatives are shifted into 0..255 and values below 16 get
			// a leading zero; e.g. -5 becomes 251, "fb", and 10 becomes "0a", giving 32 hex
			// characters for an MD5 digest.
			val = md5Byte[i];
			// 将每个0-255之间的整数, 转换成16进制
			if (val < 0) {
				val = 256 + val;
			}
			if (val < 16) {
				hexValue.append("0");
			}
			hexValue.append(Integer.toHexString(val));
		}
		return if_upper_case == true ? hexValue.toString().toUpperCase() : hexValue.toString().toLowerCase();
	}
	
	private static String getMD5(String content, boolean if_upper_case) {
		String result = "";
		try {
			// 获取摘要器 MessageDigest
			MessageDigest messageDigest;
			messageDigest = MessageDigest.getInstance("MD5");
			// 通过摘要器对字符串的二进制字节数组进行hash计算
			byte[] md5Byte = messageDigest.digest(content.getBytes());
			result = bytesToHex(md5Byte, if_upper_case);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 转换为MD5码
		return result;
	}

	/**
	 * 获取本地Mac地址
	 *
	 * @return String
	 */
	private static String getLocalMac(Context context) {
		StringBuffer buffer = new StringBuffer();
		try {
			// Tries "eth1" first and falls back to "wlan0"; if neither exists the result is "",
			// which makes GetDeviceIdentify use a random UUID; each byte becomes two upper-case
			// hex digits and a colon, the last colon removed.
			NetworkInterface networkInterface = NetworkInterface.getByName("eth1");
			if (networkInterface == null) {
				networkInterface = NetworkInterface.getByName("wlan0");
			}
			if (networkInterface == null) {
				return "";
			}
			byte[] addr = networkInterface.getHardwareAddress();
			for (byte b : addr) {
				buffer.append(String.format("%02X:", b));
			}
			if (buffer.length() > 0) {
				buffer.deleteCharAt(buffer.length() - 1);
			}
			return buffer.toString();
		} catch (SocketException e) {
			e.printStackTrace();
			return "";
		}
	}

	private static File getDevicesFile(Context _context) {
		File file = null;
		// Uses shared external storage when mounted, otherwise the app's private files directory;
		// both branches create the folder and an empty file so the later read does not fail on a
		// missing file.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File f = new File(Environment.getExternalStorageDirectory(), CACHE_DEVICES_DIR);
			if (!f.exists()) {
				f.mkdirs();
			}
			file = new File(f, DEVICES_FILE_NAME);
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			File f = new File(_context.getFilesDir(), CACHE_DEVICES_DIR);
			if (!f.exists()) {
				f.mkdirs();
			}
			file = new File(f, DEVICES_FILE_NAME);
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}

	@Override
	public void onPermissionGetFaild(int nRequestCode) {
		Toast.makeText(_context, "权限获取失败,程序可能无法正常使用:" + nRequestCode, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onPermissionGetOk(int nRequestCode) {
		/// 权限获取成功
	}
}
