/*
 * Shows the banks that can be used to open an account and hands the chosen one to
 * OpenAccountRelevanceBankCardActivity, or back to the caller when "rechoose" is set. The list and
 * hint start from BankCardPreLoad's copies. When the list is empty on resume, it is fetched from
 * the server and filtered, and the adapter is rebuilt in obtainMsg. contextID, real name and phone
 * number from the incoming intent are passed on unchanged to the next screen.
 */
package com.elveza.android.fund.activity.fundtrade;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.fundtrade.ui.OpenAccountBankCardListView;
import com.elveza.android.fund.activity.fundtrade.util.BankCardHelper;
import com.elveza.android.fund.activity.fundtrade.util.BankCardPreLoad;
import com.elveza.android.fund.activity.fundtrade.util.OpenAccountBankInfo;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.HandlerInterface;
import com.elveza.android.fund.util.MyHandlerManager;
import com.elveza.android.fund.util.Toaster;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.global.HttpListenerActivity;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;
import com.elveza.android.util.log.Logger;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 【开户--支持银行卡列表】页面。
 */
public class OpenAccountBankCardListActivity extends HttpListenerActivity implements View.OnClickListener, GoBackable,
        HandlerInterface, AdapterView.OnItemClickListener{

    private GTitleBar mTitleBar;
    private OpenAccountBankCardListView bklistview;
    private boolean rechoose;
    private String mRealName;
    private String mPhoneNumber;
    /**
     * Replaced in onCreate by the list BankCardPreLoad returns, and onGetBankResponse clears and
     * refills that same object.
     */
    private ArrayList<OpenAccountBankInfo> bankinfos = new ArrayList<OpenAccountBankInfo>();
    private MyHandlerManager.MyHandler mHandler;
    private String hint = "";

    private String contextID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_openaccount_bankcard);
        mHandler = MyHandlerManager.getHandlerManager().getHandler(this);
        bankinfos = BankCardPreLoad.getInstance().getBankInfos();
        hint = BankCardPreLoad.getInstance().getHint();
        getIntentData();
        initView();
    }

    @Override
    protected void getIntentData() {
        if (getIntent() != null) {
            rechoose = getIntent().getBooleanExtra("rechoose", false);
            contextID = getIntent().getStringExtra("contextID");
            mRealName = getIntent().getStringExtra("real_name");
            mPhoneNumber = getIntent().getStringExtra("phone_number");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fetch happens only while the list is empty, so each resume after a failed or empty
        // fetch tries again.
        if (bankinfos.size() == 0) {
            sendBankInfoRequest();
            startProgress();
        }
    }

    private void sendBankInfoRequest() {
        SpecialRequest request = new SpecialRequest(UrlParser.getUrl(UrlParser.URL_GetBankListForMobileAdd, null));
        request.msg_id = 15012;

        Hashtable<String, String> params = new Hashtable<String, String>();
        // No parameters of its own; getParamsNew builds the body from this context and the empty
        // table.
        request.postParams = PostPamams.getParamsNew(this, params);
        sendRequest(request);
    }

    @Override
    public void httpCompleted(ResponseInterface resp) throws Exception {
        if (resp != null) {
            if (resp instanceof SpecialResponse) {
                SpecialResponse response = (SpecialResponse) resp;
                switch (response.msg_id) {
                case 15012: {
                    // The progress indicator is closed before parsing, so it also goes away when
                    // the reply reports failure.
                    closeProgress();
                    onGetBankResponse(response);
                    break;
                }

                default:
                    break;
                }
            }
        } else {
            failProgress("");
        }
    }

    private void onGetBankResponse(SpecialResponse response) throws Exception {
        JSONObject obj = new JSONObject(response.content);
        Logger.d(response.content);
        if (obj.getBoolean("Success")) {
            // Cleared only on success, so a failed reply leaves the earlier list in place.
            bankinfos.clear();
            JSONArray datas = obj.getJSONObject("Data").getJSONArray("BankList");
            // Example: Platform "1010" has '0' at index 3 and is skipped, "1011" is kept.
            for (int i = 0; i < datas.length(); i++) {
                // Skips banks whose Platform string has '0' at index 3. optString gives "" when
                // the key is absent, and a value shorter than 4 characters is kept.
                if (!datas.getJSONObject(i).optString("Platform").startsWith("0", 3)) {
                    OpenAccountBankInfo bankInfo = new OpenAccountBankInfo(datas.getJSONObject(i));
                    bankinfos.add(bankInfo);
                }
            }

            // getString throws if BankListInformation is absent, after the list has already been
            // refilled, and then no refresh message is sent.
            hint = obj.getJSONObject("Data").getString("BankListInformation");
            // Message 0 through mHandler leads to the adapter being rebuilt in obtainMsg.
            mHandler.sendEmptyMessage(0);
        } else {
            Toaster.showDialog(this, obj.getString("FirstError"));
        }
    }

    @Override
    protected void initView() {
        mTitleBar = (GTitleBar) findViewById(R.id.titlebar_bankcard_invalidate);
        TitleFactory.setTitlebar(this, mTitleBar, 10, "请选择开户银行卡");
        bklistview = (OpenAccountBankCardListView) findViewById(R.id.lv_openaccount_bankcards);
        bklistview.setOptype(BankCardHelper.OPTYPE_OPENACCOUNT);
        bklistview.setonItemClickListener(this);
        // The first display uses the preloaded list and hint, which may be empty until the fetch
        // returns.
        bklistview.setAdapter(bankinfos, hint);

    }

    @Override
    protected void setIntentData() {

    }

    @Override
    public void onClick(View v) {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rtn = true;
        switch (keyCode) {
            // Back goes through the GoBack stack instead of the default finish.
            case KeyEvent.KEYCODE_BACK:
                FundApp.GoBack.goBack(OpenAccountBankCardListActivity.this);
                break;
            default:
                rtn = super.onKeyDown(keyCode, event);
                break;
        }
        return rtn;
    }

    @Override
    public void setGoBack() {
        Bundle gobackBundle = new Bundle();
        gobackBundle.putString("back2", getClass().getName());
        FundApp.GoBack.push(gobackBundle);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on banks that are not available do nothing. initSeletedPayChannel runs before
        // putExtra, so the extra carries the chosen channel.
        if (bankinfos.get(position).isAvalable()) {
            Intent intent = new Intent();
            intent.setClass(this, OpenAccountRelevanceBankCardActivity.class);
            bankinfos.get(position).initSeletedPayChannel();
            intent.putExtra("OpenAccountBankInfo", bankinfos.get(position));
            intent.putExtra("fromBank", true).putExtra("contextID", contextID)
                    .putExtra("real_name", mRealName).putExtra("phone_number", mPhoneNumber);
            // When re-choosing, the intent goes back to the caller with result code 1 and this
            // screen closes through GoBack. Otherwise this screen is pushed onto GoBack before the
            // next one starts.
            if (rechoose) {
                setResult(1, intent);
                FundApp.GoBack.goBack(OpenAccountBankCardListActivity.this);
            } else {
                setGoBack();
                startActivity(intent);
            }
        }
    }

    @Override
    public void obtainMsg(Message msg) {
        // Rebuilds the adapter from the current bankinfos and hint whatever the message holds.
        bklistview.setAdapter(bankinfos, hint);
    }
}
