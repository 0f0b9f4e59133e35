/*
 * Exposes one native method whose code comes from the ssologin library, which is loaded when the
 * class initializes.
 */
package com.elveza.android.util.ndk;

import com.elveza.android.bean.PackageSSO;

public class SSOLogin
{
  public static native Object GetLogin2Resp(String first, String second, String third, PackageSSO packageSso);

  static
  {
    System.loadLibrary("ssologin");
  }
}
