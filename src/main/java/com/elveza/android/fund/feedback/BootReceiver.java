/*
 * Starts UninstallDetectService on every broadcast it receives; the intent's action is never
 * checked, so any delivered broadcast starts the service.
 */
package com.elveza.android.fund.feedback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {  

	
	@Override  
	public void onReceive(Context context, Intent intent) {  
		//启动我们自己的服务  
		Intent fundService = new Intent(context,UninstallDetectService.class);  
		context.startService(fundService); 
	}  
}
