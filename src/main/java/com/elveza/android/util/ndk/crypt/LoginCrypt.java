/*
 * Builds login values: a timestamp in seconds, its yyyy-MM-dd form, and a password made from an
 * MD5 hash plus a time and then encrypted by the native DES routines in login_crypt.
 */
package com.elveza.android.util.ndk.crypt;

import com.elveza.android.decode.MD5;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LoginCrypt
{
  static
  {
    System.loadLibrary("login_crypt");
  }

  // Current time in whole seconds (first 10 digits of the millisecond value)
  public static String getTimeStamp()
  {
    long now = System.currentTimeMillis();
    String millis = String.valueOf(now);
    // Takes the first 10 digits, so 1700000000123 ms gives "1700000000"; this relies on the
    // millisecond value having 13 digits.
    return millis.substring(0, 10);
  }

  public static String getDate(String timestamp)
  {
    // Turns seconds back into milliseconds; a non-numeric timestamp throws NumberFormatException.
    return new SimpleDateFormat("yyyy-MM-dd").format(new Date(1000L * Long.parseLong(timestamp)));
  }

  public static String getPWD(String pwd, String time)
  {
    String plainPwd = MD5.toMD5(pwd) + "_" + time;
    return DESEncrypt("YOUR_DES_KEY", plainPwd);
  }

  public static native String DESDecrypt(String key, String data);

  public static native String DESEncrypt(String key, String data);
}
