/*
 * Hosts the Unity game and gives Unity methods to list, launch, version-check, download and
 * install other game packages. It also reads the launch payload sent by another app and reaches
 * the clipboard and system info through GameTools. Messages back to Unity go through
 * UnitySendMessage to the object and method names stored by InitUnityInfo. That call has to come
 * before battery updates or room-info sends can reach a target. The id returned by DownLoadApp
 * ties the download steps together: GetLoadRate polls it, and InstallApp renames the finished
 * ".apktemp" file to ".apk" and opens the installer. Lifecycle hooks hide web-view dialogs on
 * pause, show them again shortly after resume, and pass activity results on to registered
 * listeners.
 */
package com.zaltetia.hall;

import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.util.Log;

import com.tencent.tauth.Tencent;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.zaltetia.interfaces.IActivityResultEvent;
import com.zaltetia.webview.UniDialogManager;
import com.zaltetia.webview.UniWebViewDialog;
import com.zaltetia.webview.WebViewTools;

import java.io.File;
import java.util.HashSet;

public class MainActivity extends UnityPlayerActivity 
{
                                           
	// 是否是调试模式
	public boolean isDebug = false;
	/**
	 * Unity target names for UnitySendMessage. They stay null until InitUnityInfo runs, and
	 * TencentApi also reads them through Instance.
	 */
	public String ReceiveGameObject;
	public String ReceiveMethod;

	// 主Activity
	public static MainActivity Instance;
	
	private String _logType = "UnityMainActivity";
 
	//监听电池 
	private void batteryLevel() { 
	// A new receiver is registered on each call, so each InitUnityInfo call adds one more listener
	// and one more message per battery change.
	BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() { 
	public void onReceive(Context context, Intent intent) { 
	int rawlevel = intent.getIntExtra("level", -1); 
	int scale = intent.getIntExtra("scale", -1); 
	Log.i("Unity","获取电量!!"+rawlevel+":"+scale);
	// Sends "battery,<level>,<scale>", e.g. "battery,80,100". A value of -1 marks a field the
	// broadcast did not carry.
	UnityPlayer.UnitySendMessage(ReceiveGameObject,ReceiveMethod,"battery,"+rawlevel+","+scale); 
	} 
	}; 
	IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED); 
	// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level right
	// after registering, not only on the next change.
	registerReceiver(batteryLevelReceiver, batteryLevelFilter); 
	Log.i("Unity", "电量监听注册完毕!"); 
	} 
  
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		 
		// Static handle that TencentApi uses to reach the activity and the Unity target names.
		// Each newly created instance overwrites it.
		Instance = this;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent current, so GetGameInfo, onResume and TrySendRoomInfo read the latest
		// launch payload instead of the first one.
		setIntent(intent);
	}
	
	/// 接受初始化unity传过来的参数
	/**
	 * @{ 接受U3D消息地址的参数 
	 * param:gameObject unity空物体名字 
	 * param:method 空物体的方法名字 
	**/
	public void InitUnityInfo(String gameObject,String method)
	{
		this.ReceiveGameObject = gameObject;
		this.ReceiveMethod = method;
		batteryLevel();
		
		// The target names exist by now. The attempt in onStart runs before this point on the
		// first start, while the names are still null.
		TrySendRoomInfo();
	}
	
	/**
	 * @{ android获取手机上面安游戏的App的包名
	 * param:BundleID 传入bundleID,用于判断是否安装 
	 * return 返回格式:packagename1|mainActivity1,packagename|mainActivity
	 *    没有安装的游戏只有packagename|
	**/
	public String GetAppPacketName(String bundleID) 
	{
		// Input "a.b,c.d" with only a.b installed gives
		// "a.b|com.zaltetia.gameinhall.MainActivity,c.d|". The same activity class name is added
		// after every installed package.
		String[] bundleIDs = bundleID.split(",");
		String packageNames = ""; //包名_Activity
		for(int i=0; i<bundleIDs.length; i++)
		{	
			packageNames = packageNames + bundleIDs[i] + "|";
	        try {
	        	  // 获得包名所对应的应用程序的包管理对象
	        	  getPackageManager().getPackageInfo(bundleIDs[i], 0);
	        	  // 已安装,追加mainActivity类名
	        	  packageNames = packageNames + "com.zaltetia.gameinhall.MainActivity";
	        	}
	        	catch (Exception e) {
	        	  // 运行到此表示该包名的应用没有安装
					Log.d("Hall", bundleIDs[i] + "没有安装！");
	        	}
			// Commas go only between entries, never after the last one.
			if(i < bundleIDs.length - 1)
				packageNames = packageNames + ",";
		}
		
		if(isDebug)
			System.out.println("Android : " + packageNames);
		return packageNames;
	}
	
	/**
	 * @{ android大厅启动游戏 
	 * param:BundleID 包名 
	 * param:ActivityName 游戏的mainActivity类名 
	 * param:json json格式字符串
	**/
	public void StartApp(String BundleID,String ActivityName,String json)
	{
		Intent tIntent = new Intent();
 		Bundle message = new Bundle();
 		// The JSON travels as extra "message" holding a Bundle with key "json". GetGameInfo reads
 		// the same shape on the receiving side.
 		message.putString("json", json);
 		ComponentName tComp = new ComponentName(BundleID, ActivityName);
 		tIntent.setComponent(tComp);
 		tIntent.setAction("Android.intent.action.MAIN");
 		// The explicit component picks the target. NEW_TASK lets it start from a non-activity
 		// context and opens it in its own task.
 		tIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
 		tIntent.putExtra("message", message);
 		startActivity(tIntent);
	}
	
	/**
	 * @{ android玩家手机游戏版本信息 
	 * param:BundleID 包名 
	 * return 返回App版本字符串 例:1.5.3
	**/
	public String GetAppVersion(String BundleID)
	{
		// Returns an empty string when the package is missing or the lookup throws.
		String version = "";
		try{
			PackageInfo pi = getPackageManager().getPackageInfo(BundleID, 0);
			version = pi.versionName;
		}catch(Exception e ){
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * @{ android下载游戏 
	 * param:url 游戏下载的地址 
	 * param:GameName 游戏的名字 
	 * param:bundleID 传入bundleID,用于保存文件的名字 
	 * param:version 传入version,用于保存文件的名字 
	 *     文件名字是bundleid_version.apk
	 * return 返回下载ID
	**/
	public String DownLoadApp(String url,String GameName,String bundleID,String version)
	{
		// Returns "-100" when bundleID_version.apk is already in /sdcard/download and the
		// installer opened straight away. Returns "-1" when the URL went to a viewer. Otherwise it
		// returns the DownloadManager id.
		long loadID = -1;
		//判断文件是否存在
		 if (fileIsExists("/sdcard/download/" + bundleID + "_" + version + ".apk")) {
		     // 已下载,直接安装
			 	Intent install = new Intent(Intent.ACTION_VIEW);
			 	File f = new File("/sdcard/download/" + bundleID + "_" + version + ".apk");
			 	Uri downloadFileUri = Uri.fromFile(f);
			 	install.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");	 	
			 	install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(install);
			loadID = -100;
			return String.valueOf(loadID);
		 }
		 else {
			 // DownloadManager exists only from GINGERBREAD (API 9), so older systems hand the URL
			 // to whatever app views it.
			 if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) //2.2以下
				 {
					Uri uri = Uri.parse(url);
				 	Intent downloadIntent = new Intent(Intent.ACTION_VIEW, uri);
				 	startActivity(downloadIntent);
				 }
			 else {
						DownloadManager downloadManager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
						
						 Uri uri = Uri.parse(url);
						 DownloadManager.Request request = new DownloadManager.Request(uri);
			 
						// 下载请求的网络类型与显示设定
						request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
						request.setVisibleInDownloadsUi(true); 
						request.setTitle(GameName); // 窗口名 
						// The file is saved as ".apktemp", so a partial download never matches the
						// ".apk" check above. InstallApp renames it later.
						request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, bundleID + "_" + version + ".apktemp");
	
						// 队列中追加下载事件，并返回下载ID
						loadID = downloadManager.enqueue(request);
				}
		 }



		if(isDebug)
			System.out.println("下载ID"+loadID);
	
		return String.valueOf(loadID);
		
	}
	/**
	 * @{ 下载进度
	 * param:loadID 下载服务的ID
	 * return 返回已下载的比例(0~1)
	**/
	public String GetLoadRate( long loadID)
	{
		if(isDebug)
			System.out.println("下载ID == "+loadID);
		DownloadManager downloadManager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
		Query query = new Query();
		query.setFilterById(loadID);
		Cursor c = downloadManager.query(query);
		// If no row matches the id, both sizes become 0 and "0" is returned. The total size also
		// stays non-positive until the server reports it, which gives "0" as well.
		boolean found = c.moveToFirst();
	    int fileSizeIdx =
	              c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
	    int bytesDLIdx =
	              c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
	    int fileSize = found ? c.getInt(fileSizeIdx) : 0;
	    int bytesDL = found ? c.getInt(bytesDLIdx) : 0;
	    c.close();

		if(fileSize <= 0)
		{
			return "0";
		}

	    // Example: 2,500,000 of 10,000,000 bytes gives "0.25".
	    float rate = (float)bytesDL / fileSize;
	    return Float.toString(rate);

	}
	/**
	 * @{ 安装下载好的游戏ID
	 * param:loadID 
	 * return  
	**/
	public void InstallApp(long loadID)
	{
		DownloadManager dManager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
		
		Intent install = new Intent(Intent.ACTION_VIEW);
	    Uri downloadFileUri = dManager.getUriForDownloadedFile(loadID);
	    
	    
	    // Only downloads saved under the temp name are renamed. Any other URI goes to the
	    // installer unchanged.
	    if(downloadFileUri.toString().contains("apktemp"))
	    {
	    	
	    	
	    	File oldfile = getFileByUri(downloadFileUri);
	    	Log.i("Unity","oldfile" + oldfile.toString());
	    	// Every "apktemp" in the path becomes "apk", e.g. ".../com.x_1.2.apktemp" becomes
	    	// ".../com.x_1.2.apk", the name DownLoadApp looks for.
	    	File newfile = new File(oldfile.toString().replace("apktemp", "apk"));
	    	Log.i("Unity","oldfile" + oldfile.toString());
	    		    	
	    	if(!oldfile.exists())
	    	{
	    		Log.i("Unity","重命名文件不存在");	    		
	    		return; 
	    	}
	    	else {
	    		// If the ".apk" is already there, it is reused and the temp file is left in place.
	    		if(newfile.exists())
		    	{
				     //存在重命名文件
		    		Log.i("Unity","已经存在！");
		    	}
	    		else 
				{
					oldfile.renameTo(newfile);  // 文件重命名
				}
			}
	    	// The installer is pointed at the ".apk" path as a file URI.
	    	downloadFileUri = Uri.fromFile(newfile);	 
	    }
		install.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");	 	
	    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(install);
	    
	}
	
	public File getFileByUri(Uri uri) {
		String path = null;
		// Turns a URI into a File. A "file" URI's decoded path is matched against MediaStore image
		// DATA, and the last matching row's DATA wins. A "content" URI gives the DATA column of
		// its first row. Other schemes return null.
		if ("file".equals(uri.getScheme())) {
			path = uri.getEncodedPath();
			if (path != null) {
				path = Uri.decode(path);
				ContentResolver cr = this.getContentResolver();
				StringBuffer buff = new StringBuffer();
				buff.append("(").append(Images.ImageColumns.DATA).append("=?)");
				
				Cursor cur = cr.query(
						Images.Media.EXTERNAL_CONTENT_URI,	
						new String[] { Images.ImageColumns._ID,	Images.ImageColumns.DATA },	
						buff.toString(), new String[] { path }, null);	
				int index = 0;
				int dataIdx = 0;
				for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) 
				{
					index = cur.getColumnIndex(Images.ImageColumns._ID);
					index = cur.getInt(index);
					dataIdx = cur.getColumnIndex(Images.ImageColumns.DATA);
					path = cur.getString(dataIdx);
				}
				cur.close();
				// The media content URI is built only so it can be logged.
				if (index == 0) {
				} else {
					Uri u = Uri.parse("content://media/external/images/media/"+ index);
					Log.i("Unity", "temp uri is :" + u);
				}
			}
			if (path != null) 
			{
				return new File(path);
			}
		} else if ("content".equals(uri.getScheme())) 
		{
			String[] proj = { MediaStore.Files.FileColumns.DATA };
			Cursor cursor = this.getContentResolver().query(uri, proj, null,
					null, null);
			if (cursor.moveToFirst()) 
			{
				int columnIndex = cursor.getColumnIndexOrThrow(
						MediaStore.Images.Media.DATA);
				path = cursor.getString(columnIndex);
			}
			cursor.close();
			if (path != null) 
			{
				return new File(path);
			}
		} else {
			Log.i("Unity", "Uri Scheme:" + uri.getScheme());
		}
		return null;
	}
	
	//判断文件是否存在
	public boolean fileIsExists(String sPath) {
	    // sPath 为路径名。
		try
	    {
	        // Any exception thrown while checking counts as "not present".
	        File f = new File(sPath);
	        if(f.exists())
	        {
	            return true;
	        }
	        return false;
	    }
	    catch (Exception e)
	    {
	        return false;
	    }
	}
 
	/**
	 * @{ 获取其他应用传入的游戏信息
	 * return 返回游戏配置
	**/
	 
	public String GetGameInfo()
	{
		Intent intent = getIntent();
		// Reads the Bundle that StartApp writes. Returns null when this app was started without
		// one.
		Bundle bd = intent.getBundleExtra("message");
		if(isDebug)
		System.out.println("接收其他应用发来的消息");
		if (bd != null) {
			String userinfo = bd.getString("json");
			if(isDebug)
			System.out.println(userinfo);
			return userinfo;
 		}
		else
			return null;
	}
	
	@Override
	public void onPause()
    {
		super.onPause();
		GameTools.LogWithType(_logType, "onPause");
		OnPauseDeal();
	}
	
	
	//被其他APP唤醒
	@Override
	public void onResume()
	{
		GameTools.LogWithType(_logType, "onResume");
		super.onResume();
		 
		// The payload is read here only for debug printing.
		Intent intent = getIntent();
		Bundle bd = intent.getBundleExtra("message");
		if(isDebug)
		System.out.println("onResume接收大厅发来的用户信息");
		if (bd != null) {
			String userinfo = bd.getString("json");
			if(isDebug)
			System.out.println(userinfo);

		}

		OnResumeDeal(); 

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		TrySendRoomInfo();
	}
	
	@Override  
	public void onConfigurationChanged(Configuration newConfig) {  
		super.onConfigurationChanged(newConfig);
		GameTools.LogWithType(_logType, "onConfigurationChanged");
		// After a configuration change, each visible dialog recomputes its size and hides the
		// system UI again.
		for(UniWebViewDialog dialog : UniDialogManager.Instance().GetShowList()) 
		{
			dialog.UpdateContentSize();
			dialog.HideSystemUI();
		}
	}
	

	/**
	 * Being a HashSet, a listener added twice is kept once. Dispatch order is not defined.
	 */
	private HashSet<IActivityResultEvent> _activityEvents = new HashSet<IActivityResultEvent>();
	
	@Override
	public void onActivityResult(int requestCode,int resultCode, Intent data)
	{
		Log.d("Unity","-->onActivityResult " + requestCode + " resultCode=" + resultCode + "  data = " + (data != null ? data.toString():"null"));
		// QQ登录相关的请求码
		if(requestCode == 11101 || requestCode == 10102){
			Tencent.onActivityResultData(requestCode,resultCode,data,TencentApi.loginListener);
		}
		// Runs after the Tencent handoff for each result, and super is called last.
		for(IActivityResultEvent e : _activityEvents) 
		{
			if(e != null) 
			{
				Log.d("Unity","-->e:" + e.getClass());
				e.onActivityResultEvent(requestCode, resultCode, data,this);
			}			
		}
		GameTools.LogWithType(_logType, "onActivityResult");
		super.onActivityResult(requestCode,resultCode,data);
	}
	
	public void addResultEvent(IActivityResultEvent event)
	{
		_activityEvents.add(event);
	}
	public void RemoveResultEvent(IActivityResultEvent event)
	{
		_activityEvents.remove(event);
	}

	public void SetDebug(boolean deb) 
	{
		isDebug = deb;
	}
	
	private void TrySendRoomInfo() 
	{
		// GameTools receives the current intent together with the stored target names.
		GameTools.TrySendRoomInfo(this.getIntent(),ReceiveGameObject,ReceiveMethod);
	}
	
	/**
	 * :保存到系统剪切板
	 * @param text
	 */
	public void SaveClipText(String text)
	{
		GameTools.SaveCLipboard(text);
	}
	
	
	/**
	 * :获取到系统剪切板
	 */
	public String GetClipText()
	{
		return GameTools.GetClipboard();
	}
	
	/**
	* 刷新文件系统
	*/
	public void UpdateFileState(String fileName)
	{
		GameTools.RefreshFileState(MainActivity.this, fileName);
	}
	
	private void OnResumeDeal()
	{
		GameTools.LogWithType(_logType, "OnResumeDeal");
		// Dialogs are hidden at once. The posted Runnable shows them again 200 ms later on the
		// thread that ran onResume.
		WebViewTools.ShowAllDialog(false);
		 
		final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
        		WebViewTools.ShowAllDialog(true);		
            }
        }, 200);
	}
	
	private void OnPauseDeal()
	{
		GameTools.LogWithType(_logType, "OnPauseDeal");
		WebViewTools.ShowAllDialog(false);
	}
	
	public String GetSystemInfo()
	{
		return GameTools.GetSystemInfo(this.getApplicationContext());
	}

}
