/*
 * Builds WeChat webpage share messages and sends them through the IWXAPI handle that the caller
 * passes in. Every send method follows the same path. If WeChat is missing, it shows an install
 * alert. When sharing to the timeline, it checks the supported API level. It then wraps a
 * WXWebpageObject in a WXMediaMessage with a 150×150 thumbnail and sends a SendMessageToWX.Req
 * that carries a time-based transaction id. The methods differ only in where the URL and thumbnail
 * come from, and no state is kept between calls.
 */
package com.elveza.android.weixin;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elveza.android.fund.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WeixinUtil
{
  public static final String APP_ID = "YOUR_WEIXIN_APP_ID";
  /**
   * Side length in pixels of the square thumbnails; the send methods write the same 150 as a
   * literal.
   */
  public static final int THUMB_SIZE = 150;
  /**
   * Lowest getWXAppSupportAPI value that allows timeline sharing; each send method compares
   * against this same number written as a literal.
   */
  public static final int TIMELINE_SUPPORTED_VERSION = 553779201;

  /**
   * Calls to this overload do nothing; sharing is done by the overload that also takes
   * exchangeCode.
   */
  @Deprecated
  public static void sendToWx(Activity activity, IWXAPI api, int marketType, String name, String code, String description, boolean isTimeline)
  {
  }

  /**
   * Shares a quote page for one security, with a thumbnail made by rendering its name and code
   * into the share layout.
   */
  public static void sendToWx(final Activity activity, IWXAPI api, int marketType, String name, String code, String exchangeCode, String description, boolean isTimeline)
  {
    if (api.isWXAppInstalled())
    {
      if (isTimeline)
      {
        int supportedApi = api.getWXAppSupportAPI();
        // Only timeline shares are checked. A lower API level shows the level in hex in a long
        // toast (duration 1) and returns without sending, while chat shares skip the check.
        if (supportedApi < 553779201)
        {
          Toast.makeText(activity, "wxSdkVersion = " + Integer.toHexString(supportedApi) + "\ntimeline not supported", 1).show();
          return;
        }
      }
      // Any exception while building or sending, including the URL encoding one, is caught without
      // a message, so the user sees nothing on failure.
      try
      {
        Bitmap picture = getPic(activity, name, code);
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = shareToWxUrl(exchangeCode, code, name, marketType);
        WXMediaMessage mediaMessage = new WXMediaMessage(webpageObject);
        mediaMessage.description = description;
        mediaMessage.title = (name + " " + code);
        // The scaled copy is made before the source is recycled, because createScaledBitmap cannot
        // read a recycled bitmap.
        Bitmap thumbnail = Bitmap.createScaledBitmap(picture, 150, 150, true);
        picture.recycle();
        mediaMessage.thumbData = Util.bmpToByteArray(thumbnail, true);
        SendMessageToWX.Req request = new SendMessageToWX.Req();
        // Gives ids such as "webpage" followed by the current millisecond count, so requests sent
        // in different milliseconds can be told apart.
        request.transaction = buildTransaction("webpage");
        request.message = mediaMessage;
        // 1 = timeline, 0 = chat session
        request.scene = isTimeline ? 1 : 0;
        api.sendReq(request);
      }
      catch (Exception exception)
      {
      }
    }
    else
    {
      // Alert text asks the user to install WeChat first; only the confirm button gets a listener,
      // and cancel just closes the dialog.
      MMAlert.showAlert(activity, "您还没有安装微信，可先下载", "安装提示", activity.getString(R.string.app_ok), activity.getString(R.string.app_cancel), new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          // Opens WeChat's download page in a browser through an ACTION_VIEW intent.
          Uri downloadUri = Uri.parse("http://weixin.qq.com/cgi-bin/readtemplate?uin=&stype=&fr=&lang=zh_CN&check=false&t=w_index");
          activity.startActivity(new Intent("android.intent.action.VIEW", downloadUri));
        }
      }
      , null);
    }
  }

  /**
   * Despite the name, the thumbnail comes from the image file. If the file is missing, decodeFile
   * returns null, createScaledBitmap then throws inside the common method's try, and the error
   * toast is shown.
   */
  public static void sendFundToWxNoimg(Activity activity, IWXAPI api, String url, String title, String description, String imagePath, boolean isTimeline)
  {
    File imageFile = new File(imagePath);
    Bitmap bitmap = decodeFile(imageFile);
    sendFundToWximgCommon(activity, api, url, title, description, isTimeline, bitmap);
  }

  public static void sendFundToWximg(Activity activity, IWXAPI api, String url, String title, String description, boolean isTimeline)
  {
    // Uses a fixed app logo as the thumbnail for the caller's URL.
    Bitmap bitmap = getBitmapFromResources(activity, R.drawable.weixin_share_tt_logo);
    sendFundToWximgCommon(activity, api, url, title, description, isTimeline, bitmap);
  }

  /**
   * Takes ownership of bitmap. On a successful build it is recycled, so callers must not draw it
   * afterwards, but the install and timeline early returns leave it untouched.
   */
  public static void sendFundToWximgCommon(final Activity activity, IWXAPI api, String url, String title, String description, boolean isTimeline, Bitmap bitmap)
  {
    if (api.isWXAppInstalled())
    {
      if (isTimeline)
      {
        int supportedApi = api.getWXAppSupportAPI();
        if (supportedApi < 553779201)
        {
          Toast.makeText(activity, "wxSdkVersion = " + Integer.toHexString(supportedApi) + "\ntimeline not supported", 1).show();
          return;
        }
      }
      try
      {
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = url;
        WXMediaMessage mediaMessage = new WXMediaMessage(webpageObject);
        mediaMessage.description = description;
        // A null or empty title falls back to the app_name string resource.
        if (TextUtils.isEmpty(title))
          mediaMessage.title = activity.getResources().getString(R.string.app_name);
        else
          mediaMessage.title = title;
        mediaMessage.thumbData = Util.bmpToByteArray(Bitmap.createScaledBitmap(bitmap, 150, 150, true), true);
        bitmap.recycle();
        SendMessageToWX.Req request = new SendMessageToWX.Req();
        request.transaction = buildTransaction("webpage");
        request.message = mediaMessage;
        request.scene = isTimeline ? 1 : 0;
        api.sendReq(request);
        Log.d(">>>>>>>>>>>>>>", "微信走完>>>>>>>>>>>>>>>>>>.");
      }
      catch (Exception exception)
      {
        // Unlike sendToWx, a failure here prints the stack trace and shows a generic error toast.
        exception.printStackTrace();
        Toast.makeText(activity, "出错了～", 1).show();
      }
    }
    else
    {
      MMAlert.showAlert(activity, "您还没有安装微信，可先下载", "安装提示", activity.getString(R.string.app_ok), activity.getString(R.string.app_cancel), new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          Uri downloadUri = Uri.parse("http://weixin.qq.com/cgi-bin/readtemplate?uin=&stype=&fr=&lang=zh_CN&check=false&t=w_index");
          activity.startActivity(new Intent("android.intent.action.VIEW", downloadUri));
        }
      }
      , null);
    }
  }

  public static Bitmap getBitmapFromResources(Activity activity, int resId)
  {
    Resources resources = activity.getResources();
    // BitmapFactory.decodeResource returns null when the resource cannot be decoded, which later
    // fails inside the send try block.
    return BitmapFactory.decodeResource(resources, resId);
  }

  /**
   * Shares a caller-supplied URL using the wx_default_image drawable as the thumbnail, whatever
   * the page content is.
   */
  public static void sendToWxNoimg(final Activity activity, IWXAPI api, String url, String title, String description, boolean isTimeline)
  {
    if (api.isWXAppInstalled())
    {
      if (isTimeline)
      {
        int supportedApi = api.getWXAppSupportAPI();
        if (supportedApi < 553779201)
        {
          Toast.makeText(activity, "wxSdkVersion = " + Integer.toHexString(supportedApi) + "\ntimeline not supported", 1).show();
          return;
        }
      }
      try
      {
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = url;
        WXMediaMessage mediaMessage = new WXMediaMessage(webpageObject);
        mediaMessage.description = description;
        if (TextUtils.isEmpty(title))
          mediaMessage.title = activity.getResources().getString(R.string.app_name);
        else
          mediaMessage.title = title;
        Bitmap defaultImage = BitmapFactory.decodeResource(activity.getResources(), R.drawable.wx_default_image);
        Bitmap thumbnail = Bitmap.createScaledBitmap(defaultImage, 150, 150, true);
        mediaMessage.thumbData = Util.bmpToByteArray(thumbnail, true);
        // The decoded drawable is recycled only after its scaled thumbnail exists.
        defaultImage.recycle();
        SendMessageToWX.Req request = new SendMessageToWX.Req();
        request.transaction = buildTransaction("webpage");
        request.message = mediaMessage;
        request.scene = isTimeline ? 1 : 0;
        api.sendReq(request);
        Log.d(">>>>>>>>>>>>>>", "微信走完>>>>>>>>>>>>>>>>>>.");
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
        Toast.makeText(activity, "出错了～", 1).show();
      }
    }
    else
    {
      MMAlert.showAlert(activity, "您还没有安装微信，可先下载", "安装提示", activity.getString(R.string.app_ok), activity.getString(R.string.app_cancel), new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          Uri downloadUri = Uri.parse("http://weixin.qq.com/cgi-bin/readtemplate?uin=&stype=&fr=&lang=zh_CN&check=false&t=w_index");
          activity.startActivity(new Intent("android.intent.action.VIEW", downloadUri));
        }
      }
      , null);
    }
  }

  private static String buildTransaction(String type)
  {
    // A null type yields only the millisecond count, with no prefix.
    return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
  }

  // Renders the share layout with stock name and code into a bitmap
  private static Bitmap getPic(Activity activity, String name, String code)
  {
    // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE; the layout is inflated
    // with no parent, so it is never shown on screen.
    LinearLayout contentLayout = (LinearLayout)((LayoutInflater)activity.getSystemService("layout_inflater")).inflate(R.layout.share_to_wx_pic, null);
    TextView nameView = (TextView)contentLayout.findViewById(R.id.stockname);
    TextView codeView = (TextView)contentLayout.findViewById(R.id.stockcode);
    nameView.setText(name);
    codeView.setText(code);
    contentLayout.setDrawingCacheEnabled(true);
    // Mode 0 is UNSPECIFIED, so the layout measures at its natural size before being laid out.
    int widthSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
    int heightSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
    contentLayout.measure(widthSpec, heightSpec);
    // Lays the view out as a 100 dp square; at density 2.0 that is 200×200 pixels.
    int right = (int)(100.0F * activity.getResources().getDisplayMetrics().density);
    int bottom = (int)(100.0F * activity.getResources().getDisplayMetrics().density);
    contentLayout.layout(0, 0, right, bottom);
    contentLayout.buildDrawingCache();
    // Returns the view's drawing cache bitmap, which sendToWx recycles once it has its thumbnail.
    Bitmap bitmap = contentLayout.getDrawingCache();
    return bitmap;
  }

  /**
   * Captures the window's decor view and crops off the status bar, giving a bitmap of the app
   * area.
   */
  public static Bitmap takeScreenShot(Activity activity)
  {
    View decorView = activity.getWindow().getDecorView();
    decorView.setDrawingCacheEnabled(true);
    decorView.buildDrawingCache();
    Bitmap fullBitmap = decorView.getDrawingCache();
    Rect frame = new Rect();
    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
    // The top of the visible frame is the status bar height. For example, with a top of 75 on a
    // 1920-pixel-tall display, the crop starts at row 75 and keeps 1845 rows.
    int statusBarHeight = frame.top;
    int width = activity.getWindowManager().getDefaultDisplay().getWidth();
    int height = activity.getWindowManager().getDefaultDisplay().getHeight();
    Bitmap screenshot = Bitmap.createBitmap(fullBitmap, 0, statusBarHeight, width, height - statusBarHeight);
    // Destroyed only after createBitmap has read the cropped region from fullBitmap.
    decorView.destroyDrawingCache();
    return screenshot;
  }

  private static String shareToWxUrl(String exchangeCode, String code, String name, int marketType)
    throws UnsupportedEncodingException
  {
    String url = "http://d.quotes-mobile.example";
    // Market type 0 picks the stock page, 1 picks the index page, and any other value keeps the
    // bare site address. Only name is URL-encoded as UTF-8; exchangeCode and code are inserted as
    // given.
    if (marketType == 0)
      url = "http://wap.quotes-mobile.example/3g/stock/stock.aspx?exchangecode=" + exchangeCode + "&code=" + code + "&name=" + URLEncoder.encode(name, "UTF-8") + "&fr=wx";
    else if (marketType == 1)
      url = "http://wap.quotes-mobile.example/3g/stock/StockIndex.aspx?exchangecode=" + exchangeCode + "&code=" + code + "&name=" + URLEncoder.encode(name, "UTF-8") + "&fr=wx";
    return url;
  }

  private static Bitmap decodeFile(File file)
  {
    Bitmap bitmap = null;
    try
    {
      BitmapFactory.Options options = new BitmapFactory.Options();
      // A sample size of 1 decodes at full resolution.
      options.inSampleSize = 1;
      bitmap = BitmapFactory.decodeStream(new FileInputStream(file), null, options);
    }
    catch (FileNotFoundException exception)
    {
    }
    // A missing file leaves bitmap null, and that null is returned to the caller.
    return bitmap;
  }
}
