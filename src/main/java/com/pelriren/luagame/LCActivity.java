/*
 * Serves as the base Android activity for a Cocos2d-x Lua game, plus a set of static helpers that
 * Lua reaches through the Java bridge. onCreate stores the instance in the static s_activity, and
 * every helper that reads it works only between onCreate and onDestroy. Results go back to native
 * code through dispatchEvent, or to Lua through callLuaFunction and callLuaGlobalFunction, which
 * post to the GL thread. Unzipping reports progress as event_android_unzip_process messages:
 * "0|total" once, then "1|n" per file, then "100" on completion or "-5" on an exception.
 * Subclasses supply the alarm receiver class and may fill startInit, which runs after the storage
 * permission answer arrives.
 */
package com.pelriren.luagame;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Subclasses must implement getAlarmReceiverClass; startInit and bindAlias have empty bodies here,
 * so subclasses can override them.
 */
public abstract class LCActivity extends Cocos2dxActivity {

	/**
	 * Top and bottom cutout insets in pixels, set in onAttachedToWindow; both are 0 until the
	 * window is attached.
	 */
	private static int s_screenTopMargin = 0;
	private static int s_screenBottomMargin = 0;
	public static LCActivity getActivity() { return s_activity; }
	/**
	 * Set to true by onPause and never cleared, so onStart resumes the GL surface only after at
	 * least one pause; the first onStart skips it.
	 */
	private boolean _isNeedResume = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) { 
    	super.onCreate(savedInstanceState);
    	// Must run before any static helper that dereferences s_activity, such as the clipboard,
    	// package and OBB helpers.
    	s_activity = this;
    	org.OpenUDID.OpenUDID_manager.sync(this);

		getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
    }
    
    @Override
    public void onAttachedToWindow() {
		super.onAttachedToWindow();

		// On API 28 and above the real display cutout gives the insets; older devices fall back to
		// an aspect-ratio guess in the else branch.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowInsets windowInsets = getWindow().getDecorView().getRootWindowInsets();
			DisplayCutout displayCutout=windowInsets.getDisplayCutout();
			if(displayCutout==null){
				//cutout==null, is not notch screen
				Log.d("notch","cutout==null, is not notch screen");
			}else {
				List<Rect> rects= displayCutout.getBoundingRects();
				if((rects==null) || (rects.size()==0)) {
					//rects==null || rects.size()==0, is not notch screen
					Log.d("notch","rects==null || rects.size()==0, is not notch screen");
				}else {
					int size = rects.size();
					Log.d("notch", "rect size:" + size);
					for (Rect rect : rects) {
						Log.d("notch", "cutout size\uff1a" + rect);
					}

					// The margins are taken from the cutout only when it has at least one bounding
					// rect; otherwise they keep their previous values.
					s_screenTopMargin = displayCutout.getSafeInsetTop();
					s_screenBottomMargin = displayCutout.getSafeInsetBottom();
				}
			}
		} else {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			float heightPixels = dm.heightPixels;
			float widthPixels = dm.widthPixels;
			// The ratio is long side over short side, so orientation does not matter: 1080x2160
			// gives 2.0 and a top margin of 100 pixels, while 1080x1920 gives about 1.78 and a
			// margin of 0.
			boolean isPortrait = widthPixels <= heightPixels;
			Log.d("notch", "screen width = " + widthPixels + " screen height = " + heightPixels + " ratio = " + (isPortrait ? heightPixels/widthPixels : widthPixels/heightPixels));
			float ratio = isPortrait ? heightPixels/widthPixels : widthPixels/heightPixels;
			s_screenTopMargin = ratio >= 2 ? 100 : 0;
			s_screenBottomMargin = 0;
		}


		Log.d("notch", "top = " + s_screenTopMargin + " bottom = " + s_screenBottomMargin);
	}

	public static int getScreenTopMargin() {
    	return s_screenTopMargin;
	}

	public static int getScreenBottomMargin() { return s_screenBottomMargin; }
    
    public static void createDirectoryIfNeeded(String path) {
    	File file = new File(path);
    	// mkdirs is also attempted when the path exists as a plain file; its boolean result is
    	// ignored, so a failure only surfaces when a later write fails.
    	if ( !file.exists() || !file.isDirectory() ) {
    		file.mkdirs();
    	}
    }
    
    public static void unZip(File file, String targetDir) {
    	Log.d("bbt", "unZip " + file.getName() + " to " + targetDir);
        try {
        	createDirectoryIfNeeded(targetDir);

        	// The first pass counts only file entries so that the first event can report the
        	// total; directories are excluded, so curCount equals totalCount once every file is
        	// written.
        	int totalCount = 0;
        	{
	        	ZipInputStream inZip = new ZipInputStream(new FileInputStream(file));
	        	ZipEntry zipEntry;
	        	
	        	while ((zipEntry = inZip.getNextEntry()) != null) {
                    if (zipEntry.isDirectory()) {
                    	continue;
                    } else {
                    	totalCount++;
                    }
	        	}
        	}

        	dispatchEvent("event_android_unzip_process", "0|" + totalCount);

        	int curCount = 0;
        	ZipInputStream inZip = new ZipInputStream(new FileInputStream(file));
        	ZipEntry zipEntry;
        	String szName = "";
        	
        	// The second pass reopens the archive from the start, because the counting stream has
        	// already reached its end.
        	while ((zipEntry = inZip.getNextEntry()) != null) {
        		szName = zipEntry.getName();
        		
                if (zipEntry.isDirectory()) {
                    // Directory entry names end with a separator, which is stripped before the
                    // folder is created: "res/img/" becomes "res/img".
                    szName = szName.substring(0, szName.length() - 1);
                    File folder = new File(targetDir + File.separator + szName);
                    folder.mkdirs();
                } else {
                    // Entry names are appended to targetDir as they stand, so the parent folder of
                    // a nested path is created before the file.
                    File file2 = new File(targetDir + File.separator + szName);
                    String filePath = file2.getParent();
                    createDirectoryIfNeeded(filePath);
                    file2.createNewFile();
                    FileOutputStream out = new FileOutputStream(file2);
                    int len;
                    byte[] buffer = new byte[1024];
                    // Copies in 1 KB chunks until read returns -1, which marks the end of the
                    // current entry rather than the end of the archive.
                    while ((len = inZip.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        out.flush();
                    }
                    out.close();
                    
                    curCount++;
                	dispatchEvent("event_android_unzip_process", "1|" + curCount);
                }
        	}
            inZip.close();
            dispatchEvent("event_android_unzip_process", "100");
        } catch (Exception e1) {
            e1.printStackTrace();
            dispatchEvent("event_android_unzip_process", "-5");
        }
    }
    
    /**
     * Extracts the OBB only when targetDir is missing or empty; a directory with any content
     * counts as already unpacked and just reports "100".
     */
    public static void unZipObb(String targetDir) {
    	boolean isNeedUnZip = false;
    	
    	File unzipDir = new File(targetDir);
    	if (unzipDir.exists() == false) {
    		unzipDir.mkdirs();
    		
    		isNeedUnZip = true;
    	} else {
    		File[] files = unzipDir.listFiles();
    		if (files == null || files.length == 0) {
    			isNeedUnZip = true;
    		}
    	}
    	
    	if (isNeedUnZip == true) {
    		String obbFilePath = getObbFilePath();
    		// A missing path or a missing file still reports "100", so listeners see completion
    		// rather than an error.
    		if (obbFilePath == null) {
    			Log.d("bbt", "unZipObb error : obbFilePath == null");
    			dispatchEvent("event_android_unzip_process", "100");
    			return;
    		}
    		
	    	File obbFile = new File(obbFilePath);
	    	if (obbFile.exists() == false) {
	    		Log.d("bbt", "obbFile == null");
    			dispatchEvent("event_android_unzip_process", "100");
    			return;
	    	}
	    	
	    	unZip(obbFile, unzipDir.getAbsolutePath());
    	} else {
    		dispatchEvent("event_android_unzip_process", "100");
    	}
    }
    
    public static void c_unzip_obb(String srcPath) {
    	// srcPath is relative to a folder named after the package in external storage; for
    	// example, "res" becomes "<external storage>/<package name>/res".
    	String srcFullPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + s_activity.getPackageName() + File.separator + srcPath;
    	unZipObb(srcFullPath);
    }
    
    public static String getObbFilePath() {
    	/* /sdcard/Android/obb/<packageName>/main.<versionCode>.<packageName>.obb*/
    	String obbFilePath = null;
    	Context context = LCActivity.s_activity;
    	try {
    		String packageName = context.getPackageName();
        	Log.d("bbt", "getObbFilePath : packageName=" + packageName);
        	
        	String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        	Log.d("bbt", "getObbFilePath : absolutePath=" + absolutePath);
        	
			// This versionCode is only logged; the path below reads the package info again. Any
			// exception leaves the result null.
			int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        	Log.d("bbt", "getObbFilePath : versionCode=" + versionCode);
        	
        	obbFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/obb/" + context.getPackageName() + File.separator + 
        		"main" + "." + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + "." + context.getPackageName() + ".obb";		
		} catch(Exception e) {
		   e.printStackTrace();
		}

    	return obbFilePath;
    }
    
    public static String getCountryZipCode(){
        // Returns the country part of the configured locale, for example "US", or an empty string
        // when the locale has no country.
        return s_activity.getResources().getConfiguration().locale.getCountry();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        s_activity = null;
        // Ends the whole process after the activity is destroyed, so no static state carries over
        // into a later launch.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

	@Override
	protected void onStart() {
		super.onStart();
		resumeGLSurfaceView();
	}

	private void resumeGLSurfaceView() {
    	if(_isNeedResume == false) {
    		return;
		}

    	try {
			Cocos2dxGLSurfaceView glSurfaceView = getGLSurfaceView();
			if(glSurfaceView != null) {
				glSurfaceView.onResume();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		_isNeedResume = true;
	}

	@Override
    public Cocos2dxGLSurfaceView onCreateView() {
    	Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// EGL config: RGB 5-6-5 with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    // 在按下手机物理返回按钮时不再主动退出程序
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	switch(keyCode)	{
			case KeyEvent.KEYCODE_BACK:
				// The back key is not passed to super, so Cocos2dxActivity never sees it.
				return false;
			default:
				return super.onKeyDown(keyCode, event);
		}
    }
    
    public static String getAppName() {
    	PackageManager pm = null;
    	ApplicationInfo appInfo = null;
    	try {
    		pm = s_activity.getApplicationContext().getPackageManager();
    		appInfo =
    				pm.getApplicationInfo(s_activity.getPackageName(), 0);
    	} catch (final PackageManager.NameNotFoundException e) {
    	}
    	// Reads the label of this package's ApplicationInfo through the application context's
    	// PackageManager.
    	return (String) pm.getApplicationLabel(appInfo);
    }
 
    public int getAppVersionCode() {
    	try {
			return s_activity.getApplicationContext().
			        getPackageManager().getPackageInfo(s_activity.getApplicationContext().getPackageName(), 0)
			        .versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns 0 when the package lookup throws.
		return 0;
    }
    
    public static String getUdid() {
    	String strUDID = org.OpenUDID.OpenUDID_manager.getOpenUDID();
    	if (strUDID == null) {
    		// A null id becomes an empty string, so callers always receive a string.
    		strUDID = "";
    	}
        return strUDID;
    }
    
    public static String getDeviceModel() {
        String MANUFACTURER = Build.MANUFACTURER;  
        String MODEL = Build.MODEL;  
        // With maker "M" and model "X1" the result is "M X1"; a model already named "M X1" is
        // returned unchanged.
        if (MODEL.startsWith(MANUFACTURER)) {  
            return MODEL;  
        } else {  
            return MANUFACTURER + " " + MODEL;  
        }  
    }
    
    public static int getSystemMemory() {
        int results = 0;
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            String totalMemory = br.readLine();
            br.close();
            String[] splitRes = totalMemory.split("\\s+");
            // The first line of /proc/meminfo looks like "MemTotal: 3891204 kB"; splitting on
            // whitespace puts the number at index 1, and 3891204 / 1024 gives 3800 MB. An
            // IOException returns 0.
            results = Integer.parseInt(splitRes[1]) / 1024;
        } catch (IOException e) {
        }
        return results;
    }
    
 	public static boolean writeClipboard (final String text) {
 		Log.i("LCActivity", "writeClipboard [" + text + "]");
		// Blank or whitespace-only text returns false without touching the clipboard.
		if ( text.trim().equals("") ) {
			return false;
		}
		
 		// One-element arrays let the anonymous Runnable hand its result back, because captured
 		// locals must be effectively final.
 		final boolean[] result = {false};
		try {
	 		Runnable run = new Runnable() {
				@Override
				public void run() {
					// The clipboard is written only above Honeycomb; otherwise the result stays
					// false.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
						ClipboardManager clip = (ClipboardManager) s_activity.getSystemService(Context.CLIPBOARD_SERVICE);
				        ClipData clipData = ClipData.newPlainText("label", text);
				        clip.setPrimaryClip(clipData);
						result[0] = true;
					}
				}
	 		};
            RunnableFuture<Void> task = new FutureTask<Void>(run, null);
            // task.get blocks the caller until run finishes; when called on the UI thread,
            // runOnUiThread runs the task immediately, so get returns without waiting.
            s_activity.runOnUiThread(task);
 		
	        // wait for run() to finish on the UI thread
            task.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result[0];
	}
 	
	public static String readClipboard () {
 		Log.i("LCActivity", "readClipboard");
		// The default "" is returned when the clipboard is empty, its first item has no text, or
		// the task throws.
		final String[] result = {""};
		try {
			Runnable run = new Runnable() {
				@Override
				public void run() {
					ClipboardManager myClipboard;
					myClipboard = (ClipboardManager) s_activity.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clipData = myClipboard.getPrimaryClip();
					if (clipData != null) {
						// Only the first clip item is read, and its text is trimmed.
						ClipData.Item item = clipData.getItemAt(0);
						if (item != null) {
							CharSequence charSequence = item.getText();

							if (charSequence != null && charSequence.toString() != null) {
								result[0] = charSequence.toString().trim();
							}

						}
					}
				}
			};
            RunnableFuture<Void> task = new FutureTask<Void>(run, null);
			s_activity.runOnUiThread(task);
	        // wait for run() to finish on the UI thread
			task.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result[0];
	}
	
    public static boolean startExternalApp(String strPackage) {
       	Intent intent = new Intent();
       	// The argument is parsed as a URI and set as the intent's data with no action; any
       	// exception from startActivity makes the method return false.
       	intent.setData(Uri.parse(strPackage));
       	try {
       		s_activity.startActivity(intent);
       	}catch ( Exception e) {
       		return false;
       	}
		return true;
    }

    public abstract Class getAlarmReceiverClass();
	public void addNotification(int id, String text, float delay) {
		Log.i("LCActivity", "addNotification " + id + ", " + text + ", delay = " + delay);
		AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this, getAlarmReceiverClass());
		intent.putExtra("id", id);
		intent.putExtra("content", text);
		// The id doubles as the PendingIntent request code, so each id gets its own alarm;
		// FLAG_UPDATE_CURRENT replaces the extras of an existing alarm with the same id.
		PendingIntent pi = PendingIntent.getBroadcast(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// The delay is in seconds: 1.5 becomes 1500 ms from now. setExact is used from KitKat
			// on for exact timing.
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+ (long)(delay * 1000.0f), pi);
		}else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+ (long)(delay * 1000.0f), pi);
		}
	}

	public void removeNotification(int id) {
		AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this, getAlarmReceiverClass());
		// Matching ignores extras, so this component intent with the same request code finds the
		// alarm that addNotification made for this id.
		PendingIntent pi = PendingIntent.getBroadcast(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pi);
	}

	public boolean isGrantExternalRW() {
		// Below Android M, permissions are granted at install, so the result is true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			return false;
		} else {
			return true;
		}
	}
	private static int PERMISSIONS_CODE = 1;
	public void requestPermissions() {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// Requests read and write together only when write is missing; the answer arrives
				// in onRequestPermissionsResult with PERMISSIONS_CODE.
				if (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					// 不具有获取权限，需要进行权限申请
					this.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_CODE);
				}
			}
	}

	private boolean _isWritePermissionGranted = false;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(requestCode == PERMISSIONS_CODE) {
			for(int i = 0; i < permissions.length; i++) {
				String permiss = permissions[i];
				int granted = grantResults[i];
				// startInit runs whether write was granted or denied; only
				// _isWritePermissionGranted differs.
				if(permiss.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					if(granted == PackageManager.PERMISSION_GRANTED) {
						_isWritePermissionGranted = true;
						startInit();
					}else {
						startInit();
					}
				}
			}
		}
	}

	public boolean isWritePermissionGranted() {
		return _isWritePermissionGranted;
	}
	
	public void startInit() {
		
	}

    /**
     * Implemented in native code; it takes an event name and a string payload. unZip calls it
     * directly on the caller's thread.
     */
    public static native void dispatchEvent(String eventName, String jsonParam);
    
    public void dispatchEventEx(final String eventName, final String jsonParam) {
		// Posts the native dispatch to the GL thread's queue, unlike direct calls to
		// dispatchEvent.
		Cocos2dxGLSurfaceView glSurfaceView = Cocos2dxGLSurfaceView.getInstance();
		glSurfaceView.queueEvent(new Runnable() {
    		@Override
    		public void run() {
				dispatchEvent(eventName, jsonParam);
    		}
    	});
    }
    
    private static LCActivity s_activity;
    
    public void callLuaFunction(final int fcId, final String jsonParam) {
        // fcId 0 means no callback. The handle is released after a single call, so each fcId can
        // be used only once.
        if (fcId == 0) {
            return;
        }
        
        this.runOnGLThread(new Runnable() {
    		@Override
    		public void run() {
    			Cocos2dxLuaJavaBridge.callLuaFunctionWithString(fcId, jsonParam);
    			Cocos2dxLuaJavaBridge.releaseLuaFunction(fcId);
    		}
    	});
    }
    
    public void callLuaFunction(final int fcId, final String jsonParam, boolean keepAlive) {
        if (fcId == 0) {
            return;
        }
        
        // Unlike the two-argument overload, this one does not release the Lua function, so the
        // same fcId can be called again.
        this.runOnGLThread(new Runnable() {
    		@Override
    		public void run() {
    			Cocos2dxLuaJavaBridge.callLuaFunctionWithString(fcId, jsonParam);
    		}
    	});
    }
    
    public void callLuaGlobalFunction(final String fcName, final String jsonParam) {
	     // Calls a Lua global function by name on the GL thread with the string payload.
	     this.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(fcName, jsonParam);
			}
		});
    }
    
    public static String lua_get_sd_dir(){
		File sdDir = null;
		// Returns the external storage path only when storage is mounted; otherwise it returns "".
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);  
		if (sdCardExist){
			sdDir = Environment.getExternalStorageDirectory();  
		}
		return (sdDir != null) ? sdDir.toString() : "";
    }
    
    public static void lua_print(String szStr){
    	System.out.println("[Android Lua Print] "+szStr);
    }

	public Bitmap getImageFromAssetsFile(String fileName) {
		Bitmap image = null;
		AssetManager am = getResources().getAssets();
		try {
			InputStream is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns null when the asset cannot be opened or decoded.
		return image;

	}

	/**
	 * Empty here, so a subclass must override it for an alias to take effect.
	 */
	public void bindAlias(String alias) {

	}
}
