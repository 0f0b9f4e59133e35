/*
 * Shows the details of one bank card passed in through the intent, and each time the screen
 * resumes it asks the fund server for the branch tied to that card. onCreate reads the BankInfo
 * and binds the views. onResume sends the branch request, and httpCompleted routes the reply by
 * msg_id to getUserBranch, which stores the parsed branch in branchInfo. Tapping the branch row
 * records this screen for back navigation and opens BankCardValidateActivity with both the card
 * and the branch. The back key hands control to FundApp.GoBack rather than finishing directly.
 */
package com.elveza.android.fund.activity.fundtrade;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.RequestBaseActivity;
import com.elveza.android.fund.activity.fundtrade.util.BankBranchInfo;
import com.elveza.android.fund.activity.fundtrade.util.BankInfo;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.BankList;
import com.elveza.android.fund.util.CheckCurrentTask;
import com.elveza.android.fund.util.CheckTimeOver;
import com.elveza.android.fund.util.MD5;
import com.elveza.android.fund.util.TimeManager;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;
import com.elveza.android.util.log.Logger;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡管理模块
 */
public class BankCardManagementDetailActivity extends RequestBaseActivity implements View.OnClickListener, GoBackable {
    private ImageView iv_bankicon;
    private TextView tv_item_bankcardname, tv_item_bankcardinvalidate, tv_item_bankcardno;
    private GTitleBar mTitleBar;
    /**
     * Set from the intent extra keyed by BankInfo.CLASSNAME; if it is absent it stays null and no
     * views are bound.
     */
    private BankInfo bankInfo;
    /**
     * Stays null until a successful reply carrying bankCode arrives, and is forwarded as it is,
     * possibly still null.
     */
    private BankBranchInfo branchInfo;//存储支行信息
    private RelativeLayout rl_changebranch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bankcard_managementdetail);
        getIntentData();
        // initView dereferences bankInfo throughout, so without a card the layout is left
        // unpopulated.
        if (bankInfo != null) {
            initView();
        }
    }

    @Override
    protected void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            bankInfo = (BankInfo) intent.getSerializableExtra(BankInfo.CLASSNAME);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CheckCurrentTask.onResume(this);
        // Runs on every resume, so the branch lookup repeats each time the screen returns to the
        // front. If onCreate found no BankInfo in the intent, bankInfo is null here and the
        // lookup is skipped.
        if (!LoginActivity.bHasLogined || bankInfo == null || !bankInfo.hasBranch()) return;//未登录或不需要显示支行信息
        sendGetBranchRequest();
    }


    private void sendGetBranchRequest() {
        // The progress shown here is closed in httpCompleted when the reply arrives.
        startProgress();
        SpecialRequest request = new SpecialRequest(UrlParser.getUrl(UrlParser.FUND_DO_URL, null));
        // This id comes back on the response and is matched in httpCompleted to pick
        // getUserBranch.
        request.msg_id = 15008;
        Hashtable<String, String> params = new Hashtable<String, String>();
        final String ID = FundApp.mUser.getID();
        final String key = FundApp.mUser.getKey();
        final String uid = FundApp.mUser.getUID();
        final String time = TimeManager.getTimeForFund();
        // Fields are joined with "|" before hashing, so key "k", time "t" and uid "u" give the
        // string "k|t|u"; p2 likewise hashes uid, a "|" and the account number.
        final String p1 = MD5.toMD5(key + "|" + time + "|" + uid);
        final String p2 = MD5.toMD5(uid + "|" + bankInfo.getAccountNo());
        params.put("type", "getuserbranch");
        params.put("p0", ID);
        params.put("p1", p1);
        params.put("p2", p2);
        params.put("uid", uid);
        params.put("bankcardno", bankInfo.getAccountNo());
        request.postParams = PostPamams.getParams(params);
        mHttpHandler.sendRequest(request);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The handler is stopped and dropped on pause; the null check keeps a second pause from
        // dereferencing it.
        if (mHttpHandler != null) {
            mHttpHandler.stop();
            mHttpHandler = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void httpCompleted(ResponseInterface resp) {
        closeProgress();
        // A null response counts as a failure, while other response types and other msg_ids are
        // ignored without feedback.
        if (resp != null) {
            if (resp instanceof SpecialResponse) {
                SpecialResponse response = (SpecialResponse) resp;
                Logger.d(response.content);
                switch (response.msg_id) {
                    case 15008:
                        getUserBranch(response.content);
                        break;
                    default:
                        break;
                }
            }
        } else {
            failProgress("");
        }
    }


    private void getUserBranch(String content) {
        try {
            JSONObject obj = new JSONObject(content);
            // When check returns true the body is not read at all.
            if (!CheckTimeOver.check(this, obj)) {
                // getString throws if "succeed" is missing; the catch below then leaves branchInfo
                // at its previous value.
                String succeed = obj.getString("succeed");
                if (succeed.equals("true")) {
                    JSONObject jsonObj = obj.getJSONObject("result");
                    // A result without bankCode also leaves branchInfo unchanged.
                    if (jsonObj.has("bankCode"))
                        branchInfo = new BankBranchInfo(jsonObj);//存储支行信息类
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initView() {
        mTitleBar = (GTitleBar) findViewById(R.id.titlebar_bankcard_invalidate);
        TitleFactory.setTitlebar(this, mTitleBar, 10, "银行卡详情");
        iv_bankicon = (ImageView) findViewById(R.id.iv_bankicon);
        tv_item_bankcardname = (TextView) findViewById(R.id.tv_item_bankcardname);
        tv_item_bankcardinvalidate = (TextView) findViewById(R.id.tv_item_bankcardinvalidate);
        tv_item_bankcardno = (TextView) findViewById(R.id.tv_item_bankcardno);
        rl_changebranch = (RelativeLayout) findViewById(R.id.rl_changebranch);
        // The logo resource is looked up from the bank code, so the icon follows the card's bank.
        iv_bankicon.setImageResource(BankList.getBankLogoiconID(bankInfo.getBankCode()));
        tv_item_bankcardname.setText(bankInfo.getBankName());
        tv_item_bankcardno.setText("尾号" + bankInfo.getBankCardNoLast4Digitals());
        // The invalid label is hidden only when the status string is exactly "true"; any other
        // value shows it.
        tv_item_bankcardinvalidate.setVisibility(bankInfo.getBankStatus().equals("true") ? View.GONE : View.VISIBLE);
        rl_changebranch.setOnClickListener(this);
    }

    @Override
    protected void setIntentData() {

    }

    @Override
    public void onClick(View v) {
        // Only the branch row has this activity as its listener, so other views never reach this
        // branch.
        if (v == rl_changebranch) {
            // Pushed before leaving so the next screen's back navigation can return here.
            setGoBack();
            Intent intent = new Intent(this, BankCardValidateActivity.class);
            intent.putExtra(BankInfo.CLASSNAME, bankInfo);
            // This may be null if the lookup has not finished or did not succeed.
            intent.putExtra("BankBranchInfo", branchInfo);
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rc = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed here and rc stays true, so the default finish is never
                // triggered.
                FundApp.GoBack.goBack(this);
                break;
            default:
                rc = super.onKeyDown(keyCode, event);
                break;
        }
        return rc;
    }

    @Override
    public void setGoBack() {
        Bundle gobackBundle = new Bundle();
        // Stores the fully qualified class name under "back2" so GoBack can locate this screen
        // again.
        gobackBundle.putString("back2", this.getClass().getName());
        FundApp.GoBack.push(gobackBundle);
    }
}
