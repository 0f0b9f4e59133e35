/*
 * Fund trading hall screen: on each resume it posts an asset-summary request (msg_id 26520) and a
 * tips request, then fills per-product totals and profits when httpCompleted receives the reply.
 * httpCompleted sorts replies by msg_id: 30112 carries the friendly word, 26520 the assets, and
 * 32212 the hint banner text. bFirstRequest picks the indicator, a modal dialog for the first load
 * and the inherited progress for later ones. bDonotRefresh, set by some clicks or by a result
 * extra, skips the reload on the next resume. Each navigation first pushes this class onto
 * FundApp.GoBack, and back() pops it.
 */
package com.elveza.android.fund.activity.fundtrade;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.CashTreasure.CashTreasureActivity;
import com.elveza.android.fund.activity.fixed.FixedFundPurchaseChooseActivity;
import com.elveza.android.fund.activity.fixed.FixedFundSellAndAppointActivity;
import com.elveza.android.fund.activity.fixed.FixedHomeActivity;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.Interface.BaseInterface.LeftButtonClickable;
import com.elveza.android.fund.ui.Interface.BaseInterface.RightSecondButtonClickable;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.CheckCurrentTask;
import com.elveza.android.fund.util.FriendlyTipsManager;
import com.elveza.android.fund.util.FriendlyWordManager;
import com.elveza.android.fund.util.Functions;
import com.elveza.android.fund.util.FundList;
import com.elveza.android.fund.util.SelfLoadManager;
import com.elveza.android.fund.util.Toaster;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.fundsync.activity.DisclaimerActivity;
import com.elveza.android.global.HttpListenerActivity;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;
import com.elveza.android.util.log.Logger;

import java.text.DecimalFormat;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 交易大厅
 */
public class TradeMainActivity extends HttpListenerActivity implements GoBackable,
        LeftButtonClickable, RightSecondButtonClickable, OnClickListener {

    public final static String KEY_TRADEMAINACTIVITY = "trademain";

    public static final String TAG = TradeMainActivity.class.getName();

    /**
     * Shared singleton: onCreate initializes it and asks for a word, httpCompleted hands it the
     * 30112 reply, and setFriendlyWord reads the stored text.
     */
    private FriendlyWordManager mFriendlyWordManager = FriendlyWordManager.getInstance();
    private TextView mTextView_friendlyWord;
    private GTitleBar mTitleBar;
    /**
     * Stays true only until the first sendMyRequest, so only the first load uses the cancelable
     * modal dialog.
     */
    private boolean bFirstRequest = true;
    /**
     * Created lazily by showProgressDialog and reused on later loads; cancelling it leaves the
     * screen through FundApp.GoBack.
     */
    private ProgressDialog mProgressDialog;
    private LinearLayout layout_root;
    /**
     * Hint banner, made visible when a 32212 reply has non-empty tips and hidden again by the
     * close icon.
     */
    private LinearLayout rlHintTradeMain;
    private TextView tvTradeMainHint;
    private ImageView ivTradeMainClose;

    /**
     * Filled from BankCount in each successful 26520 reply and passed as the "card" extra to the
     * account settings screen; it is 0 until the first success.
     */
    private int iBankCount;//绑定银行卡数

    /**
     * Holds the post params of the last asset request, so a server error about Uid can be uploaded
     * together with what was sent.
     */
    private String logDebug = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_main);
        initView();

        // init runs before requestFriendlyWord so the manager is ready when the 30112 reply
        // arrives.
        mFriendlyWordManager.init();
        mFriendlyWordManager.requestFriendlyWord(this);
    }

    @Override
    protected void onResume() {
        Logger.d("onResume");
        CheckCurrentTask.onResume(this);
        super.onResume();
        setFriendlyWord();
        // The update flag is cleared before sending, so the fund list reloads once per login
        // update; its reply is taken by FundList.onGetResponse at the top of httpCompleted.
        if (LoginActivity.bHasLogined && LoginActivity.bUpdate) {
            LoginActivity.bUpdate = false;
            FundList.sendRequest(this);
        }
   
        // The flag is consumed here: when a launched screen set it, this resume skips the reload,
        // and resetting it afterwards makes the next resume reload again.
        if(!bDonotRefresh){
        	sendMyRequest();
        }
        bDonotRefresh = false;
    }

    /**
     * Shows a loading indicator and sends both the asset request and the tips request; called from
     * onResume and from the title bar refresh button.
     */
    private void sendMyRequest() {
        if (bFirstRequest) {
            bFirstRequest = false;
            showProgressDialog();
        } else {
            // Starts the inherited progress only when the modal dialog is not already visible, so
            // the two indicators are not shown together.
            if (mProgressDialog == null || !mProgressDialog.isShowing())
                startProgress();
        }

        sendGetMyAssetMainRequest();
        // The tips reply comes back with msg_id 32212 and is handled in httpCompleted.
        FriendlyTipsManager.sendGetFriendlyTipsRequest(this);
    }

    /**
     * Any exception from building or showing the dialog is printed and swallowed, so sendMyRequest
     * still sends its requests.
     */
    private void showProgressDialog() {
        try {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setMessage("载入中...");
                mProgressDialog.setCanceledOnTouchOutside(false);
                // Cancelable with the back key but not by outside touches; cancelling the first
                // load takes the user off this screen instead of leaving the dialog's wait.
                mProgressDialog.setCancelable(true);
                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        FundApp.GoBack.goBack(TradeMainActivity.this);
                    }
                });

            }
            if (!mProgressDialog.isShowing())
                mProgressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }

    /**
     * Posts the user's Uid as the only parameter; msg_id 26520 is the id that httpCompleted
     * matches to parse the asset reply.
     */
    private void sendGetMyAssetMainRequest() {
        SpecialRequest request = new SpecialRequest(UrlParser.URL_GetMyAssetMain);

        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("Uid", FundApp.mUser.getUID());
        request.postParams = PostPamams.getParamsNew(this, params);
        // Kept so the error branch in httpCompleted can log these params when the server reports a
        // Uid problem.
        logDebug = request.postParams;//参数为空，记录日志

        request.msg_id = 26520;
        sendRequest(request);
    }

    @Override
    protected void getIntentData() {
    }

    @Override
    protected void setIntentData() {
    }

    @Override
    public void initView() {
        mTitleBar = (GTitleBar) findViewById(R.id.title_tradeMain);
        mTitleBar.setProgressBarInTitle(false);
        mTextView_friendlyWord = (TextView) findViewById(R.id.textView_name);
        TitleFactory.setTitlebar(this, mTitleBar,
                88, "基金交易");
        findViewById(R.id.tvShowSafe).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // The return entry is pushed before the disclaimer screen opens, so GoBack can
                // route back here.
                setGoBack();
                Intent intent = new Intent(TradeMainActivity.this, DisclaimerActivity.class);
                intent.putExtra("title", getResources().getString(R.string.title_showsafe));
                // Appending the current milliseconds makes every opened URL differ, so a cached
                // copy of the page is not reused.
                String urlstr = getResources().getString(R.string.url_showsafe) + "?v="
                        + System.currentTimeMillis();
                intent.putExtra("url", urlstr);
                intent.putExtra("style", 16);
                startActivity(intent);
                // Returning from the safety page does not reload the assets.
                bDonotRefresh = true;
            }
        });
        findViewById(R.id.layout_hqb).setOnClickListener(this);
        findViewById(R.id.layout_dqb).setOnClickListener(this);
        findViewById(R.id.layout_fundProduct).setOnClickListener(this);

        layout_root = (LinearLayout) findViewById(R.id.layout_root);
        rlHintTradeMain = (LinearLayout) findViewById(R.id.rlHintTradeMain);
        tvTradeMainHint = (TextView) findViewById(R.id.tvTradeMainHint);
        ivTradeMainClose = (ImageView) findViewById(R.id.ivTradeMainClose);
        ivTradeMainClose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the hint until a later tips reply shows it again; requestLayout makes the
                // root re-measure without the banner.
                rlHintTradeMain.setVisibility(View.GONE);
                layout_root.requestLayout();
            }
        });

        findViewById(R.id.layout_buy).setOnClickListener(this);
        findViewById(R.id.layout_sell).setOnClickListener(this);
        findViewById(R.id.layout_cancel).setOnClickListener(this);
        findViewById(R.id.layout_query).setOnClickListener(this);

        findViewById(R.id.button_dqb_cunkuan).setOnClickListener(this);
        findViewById(R.id.button_dqb_qukuan).setOnClickListener(this);
        findViewById(R.id.button_hqb_chongzhi).setOnClickListener(this);
        findViewById(R.id.button_hqb_quxian).setOnClickListener(this);
        findViewById(R.id.button_fundProduct_buy).setOnClickListener(this);
        findViewById(R.id.button_fundProduct_sell).setOnClickListener(this);

        findViewById(R.id.button_accountCenter).setOnClickListener(this);
    }

    @SuppressWarnings("deprecation")
    private void setFriendlyWord() {
        final SpannableStringBuilder friendlyWord = mFriendlyWordManager.getFriendlyWord();
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mTextView_friendlyWord.setText(friendlyWord);
            }
        });
    }

    private void back() {
        // When logged in, the back stack size is set to 1 before going back; otherwise goBack is
        // called as it is.
        if (LoginActivity.bHasLogined)
            FundApp.GoBack.setBackStackSize(1);
        FundApp.GoBack.goBack(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and routed through back(), the same path as the title
        // bar's left button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setGoBack() {
        // The bundle stores this class's name under "back2" so GoBack can return to this screen.
        Bundle gobackBundle = new Bundle();
        gobackBundle.putString("back2", this.getClass().getName());
        FundApp.GoBack.push(gobackBundle);

    }

    @Override
    public void onLeftButtonClick() {
        back();
    }

    @Override
    public void httpCompleted(ResponseInterface resp) throws Exception {
        // FundList checks each reply first; a true result means it took the reply and nothing else
        // runs.
        if (FundList.onGetResponse(this, resp))
            return;
        if (resp == null) {
            return;
        } else if (resp instanceof SpecialResponse) {
            final SpecialResponse response = (SpecialResponse) resp;
            Logger.d(response.content);
            switch (response.msg_id) {
                case 30112:
                    // The displayed word is refreshed only when the manager accepted the reply.
                    if (mFriendlyWordManager.onGetFriendlyWord(this, response))
                        setFriendlyWord();
                    break;
                case 26520: //交易大厅资产信息
                    // Expects a Success flag and a Data object; every Data field read below is
                    // required, since getDouble and getInt throw JSONException when one is absent.
                    JSONObject obj = new JSONObject(response.content);
                    // optBoolean gives false when Success is missing, which sends the reply to the
                    // error branch.
                    boolean sucess = obj.optBoolean("Success");
                    if (sucess) {
                        JSONObject myAssets = obj.getJSONObject("Data");

                        final double TotalValue = myAssets.getDouble("TotalValue");
                        final double HqbValue = myAssets.getDouble("HqbValue");
                        final double HqbBenifit = myAssets.getDouble("HqbBenifit");
                        final double DqbValue = myAssets.getDouble("DqbValue");
                        final double FixedBagfdProfit = myAssets.getDouble("FixedBagfdProfit");
                        final double FundValue = myAssets.getDouble("FundValue");
                        final double TotalFdProfit = myAssets.getDouble("TotalFdProfit");
                        final double QslcValue = myAssets.getDouble("QslcValue");
                        final double TotalFinancialFdProfit = myAssets.getDouble("TotalFinancialFdProfit");

                        iBankCount = myAssets.getInt("BankCount");

                        Logger.d("BankCount  = " + iBankCount);

                        // The parsed values are final locals so the Runnable can read them when it
                        // sets the texts.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                ((TextView) findViewById(R.id.textView_totalValue))
                                        .setText(upValueFormatText(TotalValue));
                                ((TextView) findViewById(R.id.textView_hqb_totalVol))
                                        .setText(upValueFormatText(HqbValue));
                                setProfitText(((TextView) findViewById(R.id.textView_hqb_totalProfit)),
                                        HqbBenifit);

                                ((TextView) findViewById(R.id.textView_dqb_totalVol))
                                        .setText(upValueFormatText(DqbValue));
                                setProfitText(((TextView) findViewById(R.id.textView_dqb_totalProfit)),
                                        FixedBagfdProfit);

                                ((TextView) findViewById(R.id.textView_fundProduct_totalVol))
                                        .setText(upValueFormatText(FundValue));
                                setProfitText(((TextView) findViewById(R.id.textView_fundProduct_totalProfit)),
                                        TotalFdProfit);

                                ((TextView) findViewById(R.id.textView_licai_totalVol))
                                        .setText(upValueFormatText(QslcValue));
                                setProfitText(((TextView) findViewById(R.id.textView_licai_totalProfit)),
                                        TotalFinancialFdProfit);
                                View layout_qs = findViewById(R.id.layout_quanshang);
                                // The brokerage section is shown only when its value or its profit
                                // is positive, for example value 0 and profit -5 hide it;
                                // visibility changes only when it differs.
                                if (QslcValue > 0 || TotalFinancialFdProfit > 0) {
                                    if (layout_qs.getVisibility() != View.VISIBLE)
                                        layout_qs.setVisibility(View.VISIBLE);
                                } else {
                                    if (layout_qs.getVisibility() != View.GONE)
                                        layout_qs.setVisibility(View.GONE);
                                }
                            }
                        });
                    } else {
                        // The server's first error is shown in a dialog unless it mentions "Uid";
                        // in that case it is not shown, and the params kept in logDebug are
                        // uploaded instead.
                        if (!obj.getString("FirstError").contains("Uid"))
                            Toaster.showDialog(this, obj.getString("FirstError"));
                        else {
                            //上传日志
                            SelfLoadManager.getInstance(this).sendLogMessage("参数Uid为空：" + logDebug);
                        }
                    }

                    // Both indicators are dismissed after success or a server error, since either
                    // may be showing, depending on bFirstRequest.
                    hideProgressDialog();
                    closeProgress();
                    break;
                case 32212:
                    final String tips = FriendlyTipsManager.onGetFriendlyTipsResponse(this, response);
                    // The banner appears only when the tips text is non-empty and
                    // FriendlyTipsManager.showTips() allows it.
                    if (!Functions.isNull(tips) && FriendlyTipsManager.showTips()) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                tvTradeMainHint.setText(tips);
                                rlHintTradeMain.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
        } else {
            // A non-null reply that is not a SpecialResponse ends the inherited progress as failed
            // with an empty message.
            failProgress("");
        }
    }

    /**
     * Positive profit turns red and negative turns dark green; zero leaves the color the view
     * already had, then the value is formatted like the amounts.
     */
    private void setProfitText(TextView textView, double profit) {
        if (profit > 0)
            textView.setTextColor(getResources().getColor(R.color.myassert_color_red));
        else if (profit < 0)
            textView.setTextColor(getResources().getColor(R.color.green_dark));
        textView.setText(upValueFormatText(profit));
    }

    /**
     * Fewer decimals for larger amounts: 1234.5 gives "1234.50", 12345678.91 gives "12345678.9",
     * and 123456789.6 gives "123456790". Negatives always fall in the first branch. There is no
     * grouping, and the default locale's decimal symbol is used.
     */
    public static String upValueFormatText(double value) {
        DecimalFormat df0;// 格式化
        if (value < 10000000)
            df0 = new DecimalFormat("#0.00");
        else if ((10000000 <= value) && (value < 100000000))
            df0 = new DecimalFormat("#0.0");
        else
            df0 = new DecimalFormat("#0");
        return df0.format(value);
    }

    @Override
    public void exception(Exception e, HttpHandler handler) {
        // A timeout only dismisses the modal dialog; any other exception, or one with a null
        // message, goes to the superclass handling.
        if (e.getMessage() != null && e.getMessage().startsWith("timeout"))
            hideProgressDialog();
        else
            super.exception(e, handler);
    }

    /**
     * Set by the safety link, account center, query and the "donotRefresh" result extra; read and
     * reset in onResume.
     */
    private boolean bDonotRefresh = false;    //是否刷新交易主页

    @Override
    public void onClick(View v) {
        // A return entry is pushed for every click, before the view id picks the destination.
        setGoBack();
        int i = v.getId();
        if (i == R.id.button_accountCenter) {
            startActivity(new Intent(TradeMainActivity.this, TradeAccountSettingActivity.class)
                    .putExtra("card", iBankCount));
            // Only account center and query, besides the safety link, skip the asset reload on
            // return; the other destinations reload it.
            bDonotRefresh = true;

        } else if (i == R.id.layout_buy) {
            startActivity(new Intent(TradeMainActivity.this, FundPurchaseActivity.class));
        } else if (i == R.id.layout_cancel) {
            startActivity(new Intent(TradeMainActivity.this, FundWithdrawalsActivity.class));
        } else if (i == R.id.layout_query) {
            startActivity(new Intent(TradeMainActivity.this, TradeQueryActivity.class));
            bDonotRefresh = true;

        } else if (i == R.id.layout_sell) {
            startActivity(new Intent(TradeMainActivity.this, FundRedemptionActivity.class));
        } else if (i == R.id.layout_hqb) {
            // The same cash screen opens with a different boolean extra for each entry:
            // "fromTradeMain" for the panel, "recharge" for top-up and "witGuide" for withdrawal.
            startActivity(new Intent(TradeMainActivity.this, CashTreasureActivity.class)
                    .putExtra("fromTradeMain", true));
        } else if (i == R.id.layout_dqb) {
            startActivity(new Intent(TradeMainActivity.this, FixedHomeActivity.class));
        } else if (i == R.id.layout_fundProduct) {
            startActivity(new Intent(TradeMainActivity.this, FundProductsActivity.class));
        } else if (i == R.id.button_dqb_cunkuan) {
            startActivity(new Intent(TradeMainActivity.this, FixedFundPurchaseChooseActivity.class));
        } else if (i == R.id.button_dqb_qukuan) {
            startActivity(new Intent(TradeMainActivity.this, FixedFundSellAndAppointActivity.class));
        } else if (i == R.id.button_hqb_chongzhi) {
            startActivity(new Intent(TradeMainActivity.this, CashTreasureActivity.class)
                    .putExtra("recharge", true));
        } else if (i == R.id.button_hqb_quxian) {
            startActivity(new Intent(TradeMainActivity.this, CashTreasureActivity.class)
                    .putExtra("witGuide", true));
        } else if (i == R.id.button_fundProduct_buy) {
            startActivity(new Intent(TradeMainActivity.this, FundPurchaseActivity.class));
        } else if (i == R.id.button_fundProduct_sell) {
            startActivity(new Intent(TradeMainActivity.this, FundRedemptionActivity.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Android delivers a result before onResume, so a "donotRefresh" extra set to true skips
        // the reload in the resume that follows.
        if (null != data) {
            if (data.getBooleanExtra("donotRefresh", false)) {
                Logger.d("DonotRefresh");
                bDonotRefresh = true;
            }
        }
    }

    @Override
    public void onRightSecondButtonClick() {
        // The refresh button reloads right away; after the first load this uses the inherited
        // progress, unless the modal dialog is still visible.
        sendMyRequest();
        setFriendlyWord();
    }
}
