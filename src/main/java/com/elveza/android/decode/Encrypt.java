/*
 * Builds a time-stamped token for a user. It joins the current time, with its "T" removed, to at
 * most the first six characters of the user name, encodes the result as UTF-16LE, encrypts it
 * through the native DES interface with a fixed key, and returns it as lowercase hex.
 */
package com.elveza.android.decode;

import com.elveza.android.fund.util.TimeManager;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;

public class Encrypt {
	public static String encrypt(String userName) {
		 String Key="KEY_HERE";
		    SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
		    String time = TimeManager.getTimeNow();
		    time=time.replace("T", "");
		    // Names of six or more characters are cut to their first six; shorter names are used
		    // whole.
		    if(userName.length()>=6){
		    	userName = userName.substring(0, 6);
		    }
		    byte[] orignal2 =(byte[]) null;
			try {
		    	orignal2 =(time+userName).getBytes("UTF-16LE");
			
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		    // 输出缓冲区按8字节分组对齐
		    byte[] bytes;
		    // The output buffer is the input length rounded up to a multiple of 8, so 42 input
		    // bytes give 48 while 40 stay 40.
		    if(orignal2.length%8==0){
		        bytes=new byte[(orignal2.length/8)*8];
		    }else{
		        bytes=new byte[(orignal2.length/8+1)*8];
		    }

		    for (int i = 0; i < orignal2.length; i++) {
		        System.out.print(""+orignal2[i]+" ");
		    }
		    
	     
		            byte[] keyBytes=(byte[]) null;
					try {
						keyBytes = Key.getBytes();
					} catch (Exception e) {
						e.printStackTrace();
					}
		            JniDesDecode.SetKey(keyBytes,keyBytes.length);
		            JniDesDecode.Des_Encrypt(bytes,orignal2,orignal2.length,0,orignal2.length);
		        return byte2hex(bytes);
		 
	}
	
	private static  String byte2hex(byte[] b){
        String retString = new String();
        for(int i=0;i<b.length;i++){
            // Each byte is masked to 0–255 and zero-padded to two hex digits, so 0x0A becomes "0a"
            // and the string is twice the array length.
            String temp = Integer.toHexString( b[i] & 0xFF ).toLowerCase();
            if(temp.length() == 1){
                temp = '0' + temp;
            }
            retString += temp;
        }
        return retString.toString();
    }
}
