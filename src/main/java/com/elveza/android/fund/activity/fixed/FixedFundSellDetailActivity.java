/*
 * Shows the holdings of one fixed-term fund product that the launching Intent supplies, and lets
 * the user start a sell or an appointment sell for each holding. onCreate reads the serializable
 * extra into datas, then initView builds the title bar and a list whose adapter wraps the hold
 * list from datas. The title bar's second right button posts a status refresh, shows progress and
 * calls send; the reply comes back to httpCompleted under message id 10115, is turned into beans
 * and passed to mRefreshHandler. Row taps go to onClick, which picks the next screen by whether
 * the holding is redeemable and records this screen on the app's go-back stack.
 */
package com.elveza.android.fund.activity.fixed;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.RequestBaseActivity;
import com.elveza.android.fund.activity.fundtrade.util.FixedWithdrawalsBean;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.bean.fundtrade.FixedFundAssetsFundData;
import com.elveza.android.fund.bean.fundtrade.FixedFundAssetsFundHoldData;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.Interface.BaseInterface.RightSecondButtonClickable;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.CheckCurrentTask;
import com.elveza.android.fund.util.CheckTimeOver;
import com.elveza.android.fund.util.MD5;
import com.elveza.android.fund.util.TimeManager;
import com.elveza.android.fund.util.Toaster;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FixedFundSellDetailActivity extends RequestBaseActivity implements View.OnClickListener, RightSecondButtonClickable
{
    private GTitleBar mTitleBar;

    /**
     * Empty-state tip, shown only when the server returns an empty result; mupLearLayout is the
     * data area and is toggled the opposite way.
     */
    private RelativeLayout txtTip;
    private LinearLayout mupLearLayout;
    private MyAdapter adapter;
    private ListView listView;

    // 定期宝资产数据
    private FixedFundAssetsFundData datas;

    /**
     * Codes for mRefreshHandler. They are only compared with each other in handleMessage, so they
     * need to be distinct but have no other meaning.
     */
    private final int REFRESH_NODATA = 888;
    private final int REFRESH_STATUS = 899;
    private final int REFRESH__LIST = 666;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fixedfund_sell_details);

        // getIntentData must run before initView, because initListView only creates the adapter
        // when datas is already non-null.
        getIntentData();
        initView();
    }

    /**
     * Packs what and obj into a Message for mRefreshHandler. The handler is built with the
     * no-argument constructor while the activity is constructed, so it is bound to that thread's
     * looper and view changes are applied there.
     */
    private void sendRefreshMessage(int what, Object item)
    {
        Message msg = new Message();
        msg.what = what;
        msg.obj = item;
        mRefreshHandler.sendMessage(msg);
    }

    // 刷新UI的handler
    private Handler mRefreshHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // notifyDataSetChanged makes the ListView query the adapter again, and the adapter
                // reads the hold list it was constructed with.
                case REFRESH__LIST:
                    txtTip.setVisibility(View.GONE);
                    List<FixedWithdrawalsBean> holds = (List<FixedWithdrawalsBean>) msg.obj;
                    adapter.notifyDataSetChanged();
                    break;
                // An empty result shows the tip and hides the data area.
                case REFRESH_NODATA:
                    txtTip.setVisibility(View.VISIBLE);
                    mupLearLayout.setVisibility(View.GONE);
                    break;
                // Posted before each reload, so a previous empty state is cleared and the data
                // area is shown while the request is in flight.
                case REFRESH_STATUS:
                    txtTip.setVisibility(View.GONE);
                    mupLearLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void send()
    {
        // The request is signed from the logged-in user's fields. p1 is the MD5 of "key|time|uid";
        // for example key "k", time "t" and uid "u" give MD5("k|t|u"). p2 is the MD5 of uid alone.
        // Because the timestamp is part of p1, the signature changes with the time.
        final String ID = FundApp.mUser.getID();
        final String key = FundApp.mUser.getKey();
        final String uid = FundApp.mUser.getUID();
        // 当前时间戳
        final String time = TimeManager.getTimeForFund();
        // p1参数:MD5
        final String p1 = MD5.toMD5(key + "|" + time + "|" + uid);

        String url = UrlParser.getUrl(UrlParser.FUND_DO_URL, null);

        SpecialRequest req = new SpecialRequest(url);
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("type", "dqbrevokelist");
        params.put("p0", ID);
        params.put("p1", p1);
        params.put("p2", MD5.toMD5(uid));
        params.put("uid", uid);
        // PostPamams.getParams turns the table into the request body. msg_id 10115 is the value
        // httpCompleted switches on to recognise this reply.
        req.postParams = PostPamams.getParams(params);
        req.msg_id = 10115;
        mHttpHandler.sendRequest(req);
        super.send();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        CheckCurrentTask.onResume(this);
    }

    @Override
    protected void httpCompleted(ResponseInterface response) throws Exception
    {
        // A null response is ignored entirely, and closeProgress is not called either.
        if (response == null)
            return;

        closeProgress();
        SpecialResponse resp = null;
        if (response instanceof SpecialResponse)
        {
            resp = (SpecialResponse) response;
            switch (resp.msg_id)
            {
                case 10115:// 定期宝撤单列表
                    Log.d("定期宝撤单>>>>>>>>",resp.content );
                    JSONObject obj = new JSONObject(resp.content);
                    // CheckTimeOver.check sees the parsed object first; when it returns true, the
                    // method stops before succeed is read.
                    if (CheckTimeOver.check(this, obj))
                        return;
                    // When succeed is true, each element of result becomes a FixedWithdrawalsBean
                    // via setListData, so three elements give a three-item list posted with
                    // REFRESH__LIST, and an empty array posts REFRESH_NODATA. When succeed is
                    // false, desc is shown in a dialog. A missing key throws JSONException, which
                    // leaves the method because it declares throws Exception.
                    if (obj.getBoolean("succeed"))
                    {
                        JSONArray jsonArray = obj.getJSONArray("result");
                        if (jsonArray.length() > 0)
                        {
                            List<FixedWithdrawalsBean> list = new ArrayList<FixedWithdrawalsBean>();
                            int len = jsonArray.length();
                            FixedWithdrawalsBean fixedWithdrawalsBean;
                            for (int i = 0; i < len; i++)
                            {
                                fixedWithdrawalsBean = new FixedWithdrawalsBean();
                                fixedWithdrawalsBean.setListData(jsonArray.getJSONObject(i));
                                list.add(fixedWithdrawalsBean);
                            }
                            sendRefreshMessage(REFRESH__LIST, list);
                        }
                        else
                        {
                            sendRefreshMessage(REFRESH_NODATA, null);
                        }
                    }
                    else
                    {
                        Toaster.showDialog(this, obj.getString("desc"));
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    protected void initView()
    {
        mupLearLayout = (LinearLayout) findViewById(R.id.data_up_layout);
        txtTip = (RelativeLayout) findViewById(R.id.txt_tip);
        initTitleBar();
        initListView();

    }

    private void initTitleBar()
    {
        mTitleBar = (GTitleBar) findViewById(R.id.fixed_withdrawals_titlebar);
        TitleFactory.setTitlebar(this, mTitleBar, 10, "持有明细");
    }

    private void initListView()
    {
        listView = (ListView) findViewById(R.id.fixed_listview_fund_withdrawals);
        // Without intent data, no adapter is created and the list stays empty.
        if (datas != null)
        {
            adapter = new MyAdapter(datas.getHoldFundList());
            listView.setAdapter(adapter);
        }
    }

    @Override
    protected void getIntentData()
    {
        Intent intent = getIntent();
        if (intent != null)
        {
            // If the extra is absent, datas stays null.
            datas = (FixedFundAssetsFundData) intent.getSerializableExtra("FixedFundAssetsFundData");
        }
    }

    @Override
    protected void setIntentData()
    {
    }

    /**
     * Pushes a Bundle with "back2" set to this class name onto FundApp.GoBack, so the go-back
     * stack can return here. onClick calls it after starting the next screen.
     */
    public void setGoBack()
    {
        Bundle gobackBundle = new Bundle();
        gobackBundle.putString("back2", getClass().getName());
        FundApp.GoBack.push(gobackBundle);
    }

    @Override
    public void onRightSecondButtonClick()
    {
        // The order is status refresh first, then the progress indicator, then the request.
        sendRefreshMessage(REFRESH_STATUS, null);
        startProgress();
        send();
    }

    @Override
    public void onClick(View v)
    {
        // Only the sell button is handled. Its tag is the row's hold data, set in getView.
        // Disabled rows have no listener, so they never reach this method.
        if (v.getId() == R.id.button_sell)// 卖出
        {
            FixedFundAssetsFundHoldData holdData = (FixedFundAssetsFundHoldData) v.getTag();

            Intent mIntent = null;
            // A redeemable holding opens FixedFundSellNextActivity with the lower-case keys
            // fundCode and fundName. Otherwise the appointment screen receives the whole hold
            // object under CLASSNAME, plus capitalised keys and the redemption fields. Each
            // receiving screen must read the key spelling used for it here.
            if (holdData.allowRedempt())
            {
                mIntent = new Intent(this, FixedFundSellNextActivity.class);
                mIntent.putExtra("fundCode", holdData.getFixedFundAssetsData().getFundCode());
                mIntent.putExtra("fundName", holdData.getFixedFundAssetsData().getFundName());
            }
            else
            {
                mIntent = new Intent(this, FixedFundAppointSellNextActivity.class);
                mIntent.putExtra(FixedFundAssetsFundHoldData.CLASSNAME, holdData);
                mIntent.putExtra("FundCode", holdData.getFixedFundAssetsData().getFundCode());
                mIntent.putExtra("FundName", holdData.getFixedFundAssetsData().getFundName());

                // 赎回所需字段
                mIntent.putExtra("ExpireField", holdData.getExpiredField());
                mIntent.putExtra("NextExpiredDate", holdData.getNextExpireDate());
                mIntent.putExtra("DrawAccountDate", holdData.getDrawAccountDate());
                mIntent.putExtra("MinSh", holdData.getFixedFundAssetsData().getMinSh());
                mIntent.putExtra("MinHold", holdData.getFixedFundAssetsData().getMinHold());
                mIntent.putExtra("TotalVol", holdData.getFixedFundAssetsData().getTotalVol());
            }

            startActivity(mIntent);
            setGoBack(); // 这个页面加入返回堆栈返回时用
        }
    }


    /**
     * Adapter over the hold list passed at construction. The reference is stored as given, so the
     * list must be non-null for getCount.
     */
    private class MyAdapter extends BaseAdapter
    {
        private LayoutInflater mLayoutInflater;

        ArrayList<FixedFundAssetsFundHoldData> list;

        public MyAdapter(ArrayList<FixedFundAssetsFundHoldData> holdFundList)
        {
            mLayoutInflater = LayoutInflater.from(FixedFundSellDetailActivity.this);
            list = holdFundList;
        }

        @Override
        public int getCount()
        {
            return list.size();
        }

        @Override
        public Object getItem(int position)
        {
            return list.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Standard view recycling: a new row is inflated with a Holder stored in its tag, and
            // a recycled row reuses that Holder.
            Holder holder = null;
            if (convertView == null)
            {
                convertView = mLayoutInflater.inflate(R.layout.list_my_fixedfundassets, null);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            }
            else
            {
                holder = (Holder) convertView.getTag();
            }

            // Even positions get the light background and odd positions the dark one. The row
            // height is reset to 45 dp on every bind, including recycled rows.
            holder.background
                    .setBackgroundResource((position % 2 == 0 ? R.drawable.list_bg_light_myassets : R.drawable.list_bg_dark_myassets));
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.background.getLayoutParams();
            linearParams.height = dip2px(45);
            holder.background.setLayoutParams(linearParams);

            FixedFundAssetsFundHoldData data = list.get(position);

            // The status label is chosen by comparing the returned colour with resource colours:
            // yellow gives "即将到期", red gives "已到期", and any other colour gives "未到期". The same
            // colour is applied to all three texts.
            int allowRedemptDateColor = data.getAllowRedemptDateColor(FixedFundSellDetailActivity.this);
            if (allowRedemptDateColor == getResources().getColor(R.color.myassert_color_yellow))
            {
                holder.tv_tips.setText("即将到期");
            }
            else if (allowRedemptDateColor == getResources().getColor(R.color.myassert_color_red))
            {
                holder.tv_tips.setText("已到期");
            }
            else
            {
                holder.tv_tips.setText("未到期");
            }
            holder.tv_tips.setTextColor(allowRedemptDateColor);
            holder.tv_sharehold.setText(data.getAvailVol());
            holder.tv_sharehold.setTextColor(allowRedemptDateColor);
            holder.tv_dateopen.setText(data.getAllowRedemptDateFormat());
            holder.tv_dateopen.setTextColor(allowRedemptDateColor);
            holder.button_sell.setText((data.allowRedempt() ? "卖出" : "预约卖出")); // 根据是否可赎回判断按钮的文字
            // The button is enabled only when the available volume text is not exactly "0" and
            // canNotOperate is false. The comparison is on the string, so only the literal "0"
            // disables it.
            if (!data.getAvailVol().equals("0") && !data.canNotOperate())
            {
                holder.button_sell.setBackgroundResource(R.drawable.button_normal_fundpurchase_list);
                holder.button_sell.setTextColor(getResources().getColor(android.R.color.white));
                holder.button_sell.setOnClickListener(FixedFundSellDetailActivity.this);
            }
            else
            {
                // 可用份额为0或不可操作, 按钮不可点击
                holder.button_sell.setBackgroundResource(R.drawable.fund_list_buy_disable);
                holder.button_sell.setTextColor(getResources().getColor(R.color.fund_list_buy_disable));
                // Clearing the listener matters because a recycled view may still carry the
                // listener set for an enabled row.
                holder.button_sell.setOnClickListener(null);
            }
            // The tag is set in both states, so it always matches the row now bound.
            holder.button_sell.setTag(data);

            return convertView;
        }

        private class Holder
        {
            TextView tv_tips;

            TextView tv_sharehold;

            TextView tv_dateopen;

            TextView button_sell;

            LinearLayout background;

            public Holder(View convertView)
            {
                background = (LinearLayout) convertView.findViewById(R.id.item_background);
                tv_sharehold = (TextView) convertView.findViewById(R.id.tv_sharehold);
                tv_tips = (TextView) convertView.findViewById(R.id.tv_tips);
                tv_dateopen = (TextView) convertView.findViewById(R.id.tv_dateopen);
                button_sell = (TextView) convertView.findViewById(R.id.button_sell);
            }

        }

        /**
         * Multiplies dp by the screen density and adds 0.5 before truncating, which rounds. For
         * example, 45 dp at density 2.0 gives 90.5, so 90 px; at density 1.5 it gives 67.5 + 0.5,
         * so 68 px.
         */
        private int dip2px(int dpValue)
        {
            final float scale = getResources().getDisplayMetrics().density;
            return (int) ((double) dpValue * scale + 0.5d);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean dispatchKeyEvent = false;
        switch (keyCode)
        {
            // The back key is consumed and routed to FundApp.GoBack.goBack instead of the default
            // finish. All other keys go to the superclass.
            case KeyEvent.KEYCODE_BACK:
                dispatchKeyEvent = true;
                FundApp.GoBack.goBack(this);

                break;
            default:
                dispatchKeyEvent = super.onKeyDown(keyCode, event);
        }
        return dispatchKeyEvent;
    }
}
