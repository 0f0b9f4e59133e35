/*
 * Collects usage and crash feedback and sends it to a server. A shared static buffer records each
 * screen's simple class name and visible time through onResume/onPause pairs. The close and
 * uninstall runnables put it, with device and version details, into a GBK URL-encoded query
 * string, fetch the report URL through download, and reset the buffer. The open and error
 * runnables poll every 200 ms until FundApp.dmsc.service() is non-null. They then send phone info,
 * or every .cr crash file in the app's files directory, through that service.
 */
package com.elveza.android.fund.feedback;

import com.elveza.android.fund.util.ServerIPManager;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.bean.user.User;
import com.elveza.android.fund.util.Functions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Date;
import java.util.TreeSet;

public class FeedBackManager
{
	/**
	 * Passed to sendFeedBackInfo by postReport, and its handleMessage ignores every message. It is
	 * built on the constructing thread, so that thread needs a Looper; a failure there is only
	 * printed and leaves the field null.
	 */
	Handler handler;
	private long startTime ;
	private long endTime;
	
	public FeedBackManager()
	{
		try
		{
			handler=new Handler()
			{
				public void handleMessage(Message msg)
				{
				}
			};
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Shared by all instances. Each onPause appends "Name;millis,", so a screen named Home shown
	 * from 1000 to 4500 ms adds "Home;3500,".
	 */
	public static  StringBuffer actionString = new StringBuffer();											//用户动作
	/**
	 * Reported by CloseFeedBackThread after the "SMS;" label.
	 */
	public static int sendSMSToFriendCount = 0;														//推荐给朋友条数统计
	/**
	 * Must come before onPause for the same screen; otherwise onPause measures from whatever
	 * startTime was stored last.
	 */
	public void onResume(Context context){
		startTime = new Date().getTime();
	}
	public void onPause(Context context){
		endTime = new Date().getTime();
		actionString.append(context.getClass().getSimpleName()+";"+(endTime-startTime)+",");
	}
	/**
	 * Resolves urlStr through ServerIPManager.toBaseAddress and reads the whole response as UTF-8,
	 * dropping line breaks. Any failure prints the trace and returns null.
	 */
	public String download(String urlStr)
	{ 
		StringBuffer sb = new StringBuffer(); 
		String line = null;
		String result = null;
		BufferedReader buffer = null; 
		try
		{ 
			URL url = new URL(ServerIPManager.toBaseAddress(urlStr));
			HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
			buffer = new BufferedReader(new InputStreamReader(urlConn.getInputStream(),"utf-8")); 
			while((line=buffer.readLine())!=null)
			{ 
				sb.append(line); 
			}
			// Encodes to UTF-8 and decodes with the platform default charset, which leaves the
			// text unchanged only when that default is UTF-8.
			result = new String(sb.toString().getBytes("utf-8"));
		}
		catch(Exception e)
		{ 
			e.printStackTrace(); 
		}
		finally
		{
			try
			{
				// If the reader was never opened, close throws and that is caught here too.
				buffer.close();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return result; 
	}  

	/**
	 * Waits for the service and then sends phone info with type 1. The loop ends only after that
	 * one send or an exception.
	 */
	public class OpenFeedBackThread implements Runnable{
		Handler handler=new Handler()
		{
			public void handleMessage(Message msg)
			{

			}
		};
		Context context;
		public OpenFeedBackThread(Activity activity){
			this.context = activity;
		}
		public void run(){
			try{
				while(true)
				{
					// Checks every 200 ms; an interrupt is only printed and polling continues.
					if(FundApp.dmsc.service()==null)
					{
						try
						{  
							Thread.sleep(200);  
						}
						catch (InterruptedException ex)
						{  
							ex.printStackTrace();  
						} 
					}
					else
					{
						if(FundApp.dmsc.service()!=null)
						{
							FetchData fetch = new FetchData(context);
							String phoneInfo = fetch.getPhoneInfo();
							FundApp.dmsc.service().sendFeedBackInfo(handler,phoneInfo,1);
							return;
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	} 
	
	/**
	 * Polls the same way as OpenFeedBackThread but has no outer catch, then uploads the crash
	 * files once.
	 */
	public class ErrorFeedBackThread implements Runnable{
		Context context;
		public ErrorFeedBackThread(Context c){
			this.context = c;
		}
		public void run(){
			while(true)
			{
				if(FundApp.dmsc.service()==null)
				{
					try
					{  
						Thread.sleep(200);  
					}
					catch (InterruptedException ex)
					{  
						ex.printStackTrace();  
					} 
				}
				else
				{
					if(FundApp.dmsc.service()!=null)
					{
						sendCrashReportsToServer(context);
						return;
					}
				}
			}
		}
	} 
	
	/**
	 * Sends "deviceId|time" with type 3 a single time, and only if the service is already up; it
	 * does not wait for it.
	 */
	public class WidgetFeedBackThread implements Runnable{
		private long time;
		private Context context;
		Handler handler=new Handler()
		{
			public void handleMessage(Message msg)
			{

			}
		};
		public WidgetFeedBackThread(Context context, long existTime){
			this.context = context;
			this.time = existTime;
		}
		public void run(){
			try{
				if(FundApp.dmsc.service()!=null)
				{
					String widgetInfo = Functions.getDeviceId(context)+"|"+time;
					FundApp.dmsc.service().sendFeedBackInfo(handler,widgetInfo,3);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 卸载时向后台发消息
	 * */
	public class UninstallFeedbackThread implements Runnable{
		Context context;
		public UninstallFeedbackThread(Context c){
			this.context = c;
		}
		/**
		 * Reports only the GBK-encoded device ID, then clears the action buffer even when download
		 * returned null.
		 */
		public void run(){
			try
			{
				String actionInfo = URLEncoder.encode(Functions.getDeviceId(context),"gbk");
				download("http://ustat.example/report/android_uninstall?d="+actionInfo);
				actionString = new StringBuffer();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 退出时发送用户行为信息
	 * */
	public class CloseFeedBackThread implements Runnable{
		Context context;
		public CloseFeedBackThread(Activity activity){
			this.context = activity;
		}
		public void run(){
			try {
				if(FundApp.dmsc.service()!=null)
				{
					TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
					String deviceId = telephonyManager.getDeviceId();
					// Report layout is deviceId|versionCode|Android_0 or
					// Android_1|SMS;n,SMS2;0|actions, e.g.
					// "123|42|Android_1|SMS;2,SMS2;0|Home;3500,", and the whole string is GBK
					// URL-encoded below.
					String actionInfo = deviceId + "|" + FundApp.getFundAppInstance().getPackageManager().getPackageInfo(FundApp.getFundAppInstance().getPackageName(), 0).versionCode + "|"+ (User.mPermissionStatus==0?"Android_0":"Android_1") + "|"+"SMS;"+FeedBackManager.sendSMSToFriendCount+","+"SMS2;"+0+"|"+FeedBackManager.actionString.toString();
					actionInfo = URLEncoder.encode(actionInfo,"gbk");
					download("http://ustat.example/report/android_action?d="+actionInfo);
					// Cleared only when a report was attempted, so actions keep accumulating while
					// the service is null.
					actionString = new StringBuffer();
				}
			}catch (Exception e) {
					e.printStackTrace();
			}
		}
	} 
	
	
	/**
	 * Handles each .cr file in name order, since the TreeSet sorts the names and drops duplicates.
	 * It joins the file's lines with '.', posts the result, and deletes the file whether or not
	 * reading succeeded.
	 */
	private void sendCrashReportsToServer(Context ctx) 
	{  
	     String[] crFiles = getCrashReportFiles(ctx);  
	     if (crFiles != null && crFiles.length > 0)
	     {  
	         TreeSet<String> sortedFiles = new TreeSet<String>();  
	         sortedFiles.addAll(Arrays.asList(crFiles));  
	         for (String fileName : sortedFiles) 
	         {  
	            File cr = new File(ctx.getFilesDir(), fileName);  
	            try 
	            {
					BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(cr)));
					StringBuffer sb = new StringBuffer();
					String data ;
					while ((data = br.readLine()) != null ) {
						sb.append(data+".");
					}
					postReport(sb.toString(),ctx);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
	            cr.delete();  
	         }  
	     }  
	 }  
	 
			 
	     /**
		 * 发送错误日志
		 * */	
		private void postReport(String error,Context context) 
		{
				try {
					FetchData fetch = new FetchData(context);
					StringBuffer info = new StringBuffer();
					// Header fields are local IP|SDK level|versionCode|1001|Android_0 or
					// Android_1|model|, and the crash text follows; the whole message is sent with
					// type 4.
					info.append(fetch.getLocalIpAddress()).append("|")
					.append(Integer.parseInt(Build.VERSION.SDK)).append("|")
					.append(FundApp.getFundAppInstance().getPackageManager().getPackageInfo(FundApp.getFundAppInstance().getPackageName(), 0).versionCode)
					.append("|").append("1001").append("|")
					.append(User.mPermissionStatus==0?"Android_0":"Android_1").append("|")
					.append(android.os.Build.MODEL).append("|");
					FundApp.dmsc.service().sendFeedBackInfo(handler,info+error,4);
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	/**
	 * Returns null if the files directory can't be listed; the caller treats null the same as an
	 * empty list.
	 */
	private String[] getCrashReportFiles(Context ctx) 
	{  
	     File filesDir = ctx.getFilesDir();  
	 	 FilenameFilter filter = new FilenameFilter() 
	 	 {  
	 		 public boolean accept(File dir, String name) 
	 		 {  
	 			 return name.endsWith(".cr");  
	 		 }  
	 	 };  
	 	 return filesDir.list(filter);  
	}  
}
