/*
 * Lazily created singleton that fetches the logged-in user's asset data and keeps the user's risk
 * name and level. sendGetMyAssets reads the user from FundApp.mUser and a time string from
 * TimeManager, signs them with MD5 and posts the request tagged with message id 10006. When the
 * reply arrives, completed sends replies with that id to onGetBankResponse, which writes the
 * results into static fields of MyAssetsActivity. Errors are only printed and the exception
 * callback does nothing, so those fields keep whatever they held before.
 */
package com.elveza.android.fund.util;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.activity.fundtrade.MyAssetsActivity;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.HttpListener;
import com.elveza.android.network.http.RequestInterface;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 基金预加载管理器，预先加载用户的风险等级数据
 *
 */
public class PreLoadManager implements HttpListener
{
    private static PreLoadManager sInstance;

    private HttpHandler mHttpHandler;

    private PreLoadManager()
    {

    }

    /**
     * Synchronized, so concurrent first calls still create just one instance.
     */
    public static synchronized PreLoadManager getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new PreLoadManager();
        }
        return sInstance;
    }

    public void sendGetMyAssets()
    {
        if (mHttpHandler == null)
        {
            // Created on the first send and reused afterwards, with this object as the listener
            // for replies.
            mHttpHandler = new HttpHandler(this, 1000);
        }
        String p0, p1, p2;
        String uid;
        p0 = FundApp.mUser.getID();
        String key = FundApp.mUser.getKey();
        uid = FundApp.mUser.getUID();
        String dateTime = TimeManager.getTimeForFund();
        // The signature hashes key, time and uid joined with "|"; the server can check it only if
        // it builds the same string from the same time.
        p1 = MD5.toMD5(key + "|" + dateTime + "|" + uid);
        String url = UrlParser.getUrl(UrlParser.FUND_DO_URL, null);
        SpecialRequest request = new SpecialRequest(url);
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("type", "my_v20");
        params.put("p0", p0);
        params.put("p1", p1);
        // p2 hashes the uid alone, while the uid is also sent in plain as its own parameter.
        p2 = MD5.toMD5(uid);
        params.put("p2", p2);
        params.put("uid", uid);
        request.postParams = PostPamams.getParams(params);
        // This id must match the case in completed, or the reply is ignored.
        request.msg_id = 10006;
        mHttpHandler.sendRequest(request, true);
    }

    @Override
    public boolean acceptResponse(RequestInterface request)
    {
        // Accepts every response; selection happens in completed by type and message id.
        return true;
    }

    @Override
    public void completed(ResponseInterface resp)
    {
        if ((resp != null) && (resp instanceof SpecialResponse))
        {
            SpecialResponse response = (SpecialResponse) resp;
            switch (response.msg_id)
            {
            case 10006:
                onGetBankResponse(response);
                break;
            }
        }
    }

    @Override
    public void exception(Exception e, HttpHandler http)
    {

    }

    private void onGetBankResponse(SpecialResponse response)
    {
        try
        {
            JSONObject obj = new JSONObject(response.content);
            if (obj.getBoolean("succeed"))
            {
                JSONObject userinfo = obj.getJSONObject("userInfo");
                // The risk name is stored before the level is parsed, so a non-numeric "risk"
                // leaves the new name alongside the old level.
                MyAssetsActivity.mRiskName = userinfo.getString("riskName"); // 用户风险级别名称
                String risk = userinfo.getString("risk"); // 用户风险级别代码
                MyAssetsActivity.iRiskLevel = Integer.parseInt(risk);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
