/*
 * Loads and shows a signed-in user's asset summary and three sections of holdings, using three
 * independent HTTP requests. Each request carries the same four user tokens and is told apart by
 * its msg_id when httpCompleted parses the reply. Parsed rows pile up in four lists, and passShow
 * copies them into one message. UI changes go through mRefreshHandler, so they run on the thread
 * that created it. Success flags written by the parser decide how REFRESH_OVERTIME marks failed
 * sections, and the title-bar refresh re-requests only the sections not yet marked as loaded.
 */
package com.elveza.android.fund.activity.fundtrade;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.fundtrade.util.AssetsData;
import com.elveza.android.fund.activity.fundtrade.util.MyAssetsList;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.Interface.BaseInterface.RightSecondButtonClickable;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.CheckCurrentTask;
import com.elveza.android.fund.util.Functions;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.global.HttpListenerActivity;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own HTTP listener, back-stack participant, title-bar second-button handler and
 * per-section refresh listener for the MyAssetsList view.
 */
public class MyAssetsActivity extends HttpListenerActivity implements GoBackable, RightSecondButtonClickable, MyAssetsList.OnMyAssertRefreshListener{

    private MyAssetsList mAssetsList;
    private GTitleBar mTitleBar;
    /**
     * Message codes handled by mRefreshHandler; they only need to be distinct from each other for
     * the switch to route them.
     */
    private final int REFRESH_TITLE = 999;
    private final int REFRESH_LIST = 998;
    private final int SHOW_DATA = 997;
    private final int REFRESH_OVERTIME = 888;
    private RelativeLayout mTextView_noFund;
    
    /**
     * Section titles passed to the list as bankName; the index of each title must match the
     * fundListArray slot that passShow fills for it, and the array length sets that array's size.
     */
    private final String[] FundStyles = new String[] 
            { "定期宝余额明细", "基金产品", "券商理财产品", "我持有的理财产品到期一览" };
    
    /**
     * Parsed rows for each section; the response handlers append to them, passShow copies them,
     * and clearAllData empties them.
     */
    ArrayList<AssetsData> dqbDataList = new ArrayList<AssetsData>();
    ArrayList<AssetsData> owNDataList = new ArrayList<AssetsData>();
    ArrayList<AssetsData> productDataList = new ArrayList<AssetsData>();
    ArrayList<AssetsData> qsproductDataList = new ArrayList<AssetsData>();
    
    /**
     * Set to true only when the matching response reports success, and no shown code sets them
     * back to false; the REFRESH_OVERTIME case reads them to decide which parts to mark as failed.
     */
    private boolean dqbSuccess;
    private boolean productSuccess;
    private boolean mainSuccess;
    /**
     * Set by each of the three per-section refresh callbacks.
     */
    private boolean isSingleReq;
    
    /**
     * Static, so one value is shared by every instance of this activity; null and -999 are what
     * they hold until some other code assigns them.
     */
    public static String mRiskName = null;
    public static int iRiskLevel = -999;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set before initView, because findViewById finds nothing without
        // a layout. The three requests are sent back to back, so their replies can arrive in any
        // order, and each reply is handled on its own by msg_id.
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_my_assets);
        
        initView();
        
        sendGetMyAssetMainRequest();
        sendGetMyAssetFixedBagRequest();
        sendGetMyAssetMyFundInfoListRequest();
    }
    
    /**
     * 初期化
     */
    @Override
    public void initView(){
        mAssetsList = (MyAssetsList) findViewById(R.id.my_assets_data);
        // Registers this activity so the list's per-section retry actions reach onDqbRefresh,
        // onProductRefresh and onMainDataRefresh.
        mAssetsList.setMyAssertRefreshListener(this);
        mTitleBar = (GTitleBar) findViewById(R.id.title_myAssets);
        mTextView_noFund = (RelativeLayout) findViewById(R.id.textView_noFund);
        
        TitleFactory.setTitlebar(MyAssetsActivity.this, mTitleBar, 88, "我的资产");
    }
    
    @Override
    public void onResume() {
        super.onResume();
        CheckCurrentTask.onResume(MyAssetsActivity.this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    
    /**
     * 获取资产列表第2部定期宝数据
     */
    private void sendGetMyAssetFixedBagRequest(){
        // FundApp.mUser must already be set, because its tokens are read directly. msg_id 26522 is
        // the key httpCompleted uses to send this reply to the fixed-bag parser.
        SpecialRequest hr = new SpecialRequest(UrlParser.URL_GetMyAssetFixedBag);
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("MobileKey", Functions.getDeviceId(this));
        params.put("CToken", FundApp.mUser.getcToken());
        params.put("UToken", FundApp.mUser.getuToken());
        params.put("Uid", FundApp.mUser.getUID());
        hr.postParams = PostPamams.getParams(params);
        hr.msg_id = 26522;
        sendRequest(hr);
    }
    
    /**
     * 获取资产列表第1部主体数据
     */
    private void sendGetMyAssetMainRequest(){
        // The same four parameters as the other requests; only the URL and msg_id 26520 differ,
        // and 26520 selects the parser that builds the ten-value summary array.
        SpecialRequest hr = new SpecialRequest(UrlParser.URL_GetMyAssetMain);
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("MobileKey", Functions.getDeviceId(this));
        params.put("CToken", FundApp.mUser.getcToken());
        params.put("UToken", FundApp.mUser.getuToken());
        params.put("Uid", FundApp.mUser.getUID());
        hr.postParams = PostPamams.getParams(params);
        hr.msg_id = 26520;
        sendRequest(hr);
    }
    
    /**
     * 获取资产列表第3,4部分
     */
    private void sendGetMyAssetMyFundInfoListRequest(){
        // One reply to this request fills three lists (FundInfo, QslcInfo, LcFundInfo), so a
        // single success flag covers all of them.
        SpecialRequest hr = new SpecialRequest(UrlParser.URL_GetMyAssetMyFundInfoList);
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("MobileKey", Functions.getDeviceId(this));
        params.put("CToken", FundApp.mUser.getcToken());
        params.put("UToken", FundApp.mUser.getuToken());
        params.put("Uid", FundApp.mUser.getUID());
        hr.postParams = PostPamams.getParams(params);
        hr.msg_id = 26523;
        sendRequest(hr);
    }
    
    /**
     * Wraps the payload in a Message and hands it to mRefreshHandler, so the view updates run on
     * that handler's thread whichever thread calls this.
     */
    private void sendRefreshMessage(int what, Object obj){
        final Message mes = new Message();
        mes.what = what;
        mes.obj = obj;
        mRefreshHandler.sendMessage(mes);
    }
    
    /**
     * The no-argument Handler is bound to the looper of the thread that builds this activity, and
     * that thread runs every case below.
     */
    private Handler mRefreshHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_TITLE://refresh title
                    // The ten-element array built in the 26520 case; setValue reads it by index.
                    double[] value = (double[]) msg.obj;
                    mAssetsList.setValue(value);
                   break;
                case REFRESH_LIST://refresh listData
                    // Titles and per-section snapshot lists from passShow, passed on together; the
                    // loop only logs the size of each section.
                    BankInfoMessage bInfo = (BankInfoMessage) msg.obj;
                    
                    mAssetsList.addBankInfo(bInfo.bankName,bInfo.fundListArray);
                    int len  = bInfo.fundListArray.length;
                    for (int i = 0; i < len; i++) {
                        Log.d("fundListArray>>>>>"+i,
                                ">>>>"+bInfo.fundListArray[i].size()+">>>>");
                    }
                    break;
                case SHOW_DATA://show data only
                    // True shows the list and hides the placeholder, and false does the reverse.
                    boolean isOk = (Boolean) msg.obj;            
                    mAssetsList.setVisibility(isOk ? View.VISIBLE : View.GONE);
                    mTextView_noFund.setVisibility(isOk ? View.GONE : View.VISIBLE);
                    break;
                case REFRESH_OVERTIME:
                    // The spinner is closed every time. Nothing else happens unless the main data
                    // has failed; then the summary area is marked as timed out. The whole list is
                    // marked as timed out and redrawn only if both sections have failed as well.
                    // For example, with main and fixed-bag data both failed but products loaded,
                    // only setMainDataOverTime runs.
                    closeProgress();
                    if (!mainSuccess) {
                        mAssetsList.setMainDataOverTime();
                        
                        if (!dqbSuccess && !productSuccess) {
                            mAssetsList.setOverTime(true);
                            passShow();
                        }
                    }
                    
                    break;
                default:
                   break;
            }
         }

     };
    
    @Override
    public void exception(Exception exception, HttpHandler h) {
        // An exception with a null message posts nothing. Any other message posts REFRESH_OVERTIME
        // whether or not it starts with "timeout"; the branch changes only the logging.
        if (exception.getMessage() != null) {
            Log.d("e.getMessage()>>>>>>", exception.getMessage());
            if (exception.getMessage().startsWith("timeout")) {
                mRefreshHandler.sendEmptyMessage(REFRESH_OVERTIME);
                
                Log.d(">>>>>>>>>>>>>>>>>", "超时>>>>>");
            } else {
                mRefreshHandler.sendEmptyMessage(REFRESH_OVERTIME);
            }
        }
    }

    @Override
    public void httpCompleted(ResponseInterface response) throws Exception {
        // The spinner is closed on every non-null reply, so the first reply to arrive dismisses
        // it. A null reply closes it and reports failure with an empty message.
        if (response != null) {
            closeProgress();
            if (response instanceof SpecialResponse) {
                SpecialResponse sr = (SpecialResponse) response;
                // Only the three known msg_ids are handled; a reply with any other id is ignored
                // after the spinner closes.
                switch (sr.msg_id) {
                case 26520:
                    Log.d("我的资产主体数据>>>>>>>>", sr.content);
                    JSONObject obj = new JSONObject(sr.content);
                    // optBoolean gives false when Success is missing or not a boolean, so such a
                    // reply is treated as a failure and posts REFRESH_OVERTIME.
                    if (obj.optBoolean("Success")) {
                        mainSuccess = true;

                        // Index layout: 0 and 1 are the first value and benefit pair, 2 and 3 fund
                        // value and profit, 4 and 5 Qslc value and profit, 6 and 7 totals, and 8
                        // and 9 Dqb value and profit. setValue must read the same positions.
                        // getDouble throws JSONException when a key is missing or not numeric, and
                        // the exception leaves through the declared throws.
                        double[] myAssets = new double [10];
                        JSONObject myAssets_json = obj.getJSONObject("Data");
                        // 活期宝
                        myAssets[0] = myAssets_json.getDouble("HqbValue"); // 持有金额
                        myAssets[1] = myAssets_json.getDouble("HqbBenifit"); // 昨日收益
                        // 资金账户
                        myAssets[2] = myAssets_json.getDouble("FundValue"); // 持有金额
                        myAssets[3] = myAssets_json.getDouble("TotalFdProfit"); // 历史收益
                        // 券商理财
                        myAssets[4] = myAssets_json.getDouble("QslcValue");
                        myAssets[5] = myAssets_json.getDouble("TotalFinancialFdProfit");

                        myAssets[6] = myAssets_json.getDouble("TotalValue");
                        myAssets[7] = myAssets_json.getDouble("TotalBenifit");
                        //定期宝
                        myAssets[8] = myAssets_json.getDouble("DqbValue");
                        myAssets[9] = myAssets_json.getDouble("FixedBagfdProfit");
                        
                        sendRefreshMessage(REFRESH_TITLE, myAssets);

                    }else{
                        mRefreshHandler.sendEmptyMessage(REFRESH_OVERTIME);
                    }
                    break;
                    
                case 26522:
                    // 定期宝余额明细
                    Log.d("我的资产定期宝数据>>>>>>>>", sr.content);
                    JSONObject obj_dqb = new JSONObject(sr.content);
                    // Marking the section as having data means the title-bar refresh will neither
                    // clear nor re-request it. Rows are appended to dqbDataList, not swapped in
                    // for its old contents.
                    if (obj_dqb.optBoolean("Success")) {                    
                        dqbSuccess = true;
                        mAssetsList.setHasDataDqb(true);
                        
                        JSONArray arr_dqb = obj_dqb.getJSONObject("Data").getJSONArray("MyAssetFixedBagItemDetailList");
                        int len_dqb = arr_dqb.length();

                        for (int i = 0; i < len_dqb; i++) {
                            AssetsData assetsData = new AssetsData();
                            assetsData.setMyAssertDQBData(arr_dqb.getJSONObject(i));
                            dqbDataList.add(assetsData);
                        }
                        Log.d(">>>>dqbDataList大小>>>", dqbDataList.size()+"");
                        passShow();
                        
                    }else{
                        mRefreshHandler.sendEmptyMessage(REFRESH_OVERTIME);
                    }
                    break;
                    
                case 26523:
                    //我的资产:持有产品解析
                    Log.d("我的资产持有产品数据>>>>>>>>", sr.content);
                    JSONObject obj_p = new JSONObject(sr.content);
                    // getJSONArray throws if any of the three keys is missing, so a success reply
                    // must contain FundInfo, QslcInfo and LcFundInfo. The first two use
                    // setAssetsDataV2 and the expiry list uses setoutDateAssetsData.
                    if (obj_p.optBoolean("Success")) {                        
                        productSuccess = true;
                        mAssetsList.setHasDataProduct(true);
                        
                        JSONObject jObj = obj_p.getJSONObject("Data");
                        JSONArray proArr = jObj.getJSONArray("FundInfo");

                        // 基金产品
                        int p_len = proArr.length();

                        for (int i = 0; i < p_len; i++) {
                            AssetsData assetsData = new AssetsData();
                            assetsData.setAssetsDataV2(proArr.getJSONObject(i));
                            productDataList.add(assetsData);
                        }
                        // 券商理财产品
                        JSONArray proArr_qs = jObj.getJSONArray("QslcInfo");
                        int p_len_qs = proArr_qs.length();
                        for (int i = 0; i < p_len_qs; i++) {
                            AssetsData assetsData = new AssetsData();
                            assetsData.setAssetsDataV2(proArr_qs.getJSONObject(i));
                            qsproductDataList.add(assetsData);
                        }

                        // 您持有的产品到期一览
                        JSONArray proArr_owN = jObj.getJSONArray("LcFundInfo");
                        int p_len_owN = proArr_owN.length();
                        for (int i = 0; i < p_len_owN; i++) {
                            AssetsData assetsData = new AssetsData();
                            assetsData.setoutDateAssetsData(proArr_owN.getJSONObject(i));
                            owNDataList.add(assetsData);
                        }

                        // Every successful section reply redraws all four sections from the
                        // current lists, so a section that has not replied yet shows empty until
                        // its own reply triggers another passShow.
                        passShow();
                    }else{
                        mRefreshHandler.sendEmptyMessage(REFRESH_OVERTIME);
                    }
                    break;
                }
            }
        } else {
            closeProgress();
            failProgress("");
        }
    }
    
    /**
     * Carries a REFRESH_LIST payload; bankName[i] is the title for fundListArray[i].
     */
    class BankInfoMessage{
        String[] bankName;
        ArrayList[] fundListArray; 
    }
    
    // fundListArray = new ArrayList[4]{定期宝，基金产品，券商理财产品，定期到期一览}
    private void passShow() {
        // Each list is copied into a fresh ArrayList, so the handler gets a snapshot rather than
        // the live lists that later replies keep adding to. Slots 0 to 3 are fixed-bag, fund, Qslc
        // and expiry rows, the same order as FundStyles, which therefore needs exactly four
        // entries for these assignments.
        int size = FundStyles.length;
        ArrayList[] fundListArray = new ArrayList[size];
        fundListArray[0] = new ArrayList<AssetsData>();
        fundListArray[1] = new ArrayList<AssetsData>();
        fundListArray[2] = new ArrayList<AssetsData>();
        fundListArray[3] = new ArrayList<AssetsData>();
        fundListArray[0].addAll(dqbDataList);
        fundListArray[1].addAll(productDataList);
        fundListArray[2].addAll(qsproductDataList);
        fundListArray[3].addAll(owNDataList);

        BankInfoMessage bankInfos = new BankInfoMessage();
        bankInfos.bankName = FundStyles;
        bankInfos.fundListArray = fundListArray;
        
        sendRefreshMessage(REFRESH_LIST, bankInfos);
     }
    
    @Override
    protected void getIntentData() {
    }

    @Override
    protected void setIntentData() {
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so true is returned, and it is delegated to FundApp.GoBack. Every
        // other key goes to the default handling and returns its result.
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                FundApp.GoBack.goBack(MyAssetsActivity.this);
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }
    
    @Override
    public void setGoBack() {
        // Pushes this class's name under "back2" onto FundApp.GoBack's stack.
        Bundle bundle = new Bundle();
        bundle.putString("back2", getClass().getName());
        FundApp.GoBack.push(bundle);
    }
    

    @Override
    public void onRightSecondButtonClick() {
        // The title-bar refresh. Clearing comes before sending so new replies are not appended to
        // old rows. Main data is always fetched again, while each section is fetched again only if
        // it is not marked as loaded, so a loaded section keeps its rows.
        startProgress();
        clearAllData();
        
        sendGetMyAssetMainRequest();
        
        if (!mAssetsList.isHasDataDqb()) {
            sendGetMyAssetFixedBagRequest();
        }
        if (!mAssetsList.isHasDataProduct()) {
            sendGetMyAssetMyFundInfoListRequest();
        }
    }
    
    private void clearAllData(){
        // Each list is cleared under the same "not loaded" condition that decides whether its
        // request is sent again above; the size check only skips clearing a list that is already
        // empty.
        if (!mAssetsList.isHasDataDqb() && dqbDataList.size() > 0) {
            dqbDataList.clear();
        }
        if (!mAssetsList.isHasDataProduct() && productDataList.size() > 0) {
            productDataList.clear();
        }
        if (!mAssetsList.isHasDataProduct() && qsproductDataList.size() > 0) {
            qsproductDataList.clear();
        }
        // This list is cleared only when the product section is not marked as loaded.
        if (!mAssetsList.isHasDataProduct() && owNDataList.size() > 0) {
            owNDataList.clear();
        }
    }
    
    @Override
    public void onDqbRefresh() {
        // A retry for one section from the list view: it sends just that section's request and
        // leaves the lists and the other sections as they are.
        isSingleReq=true;
        sendGetMyAssetFixedBagRequest();
    }
    
    @Override
    public void onProductRefresh() {
        isSingleReq=true;
        sendGetMyAssetMyFundInfoListRequest();
    }
    
    @Override
    public void onMainDataRefresh() {
        isSingleReq=true;
        sendGetMyAssetMainRequest();
    }
    
    // 假数据demo===================
    String str = "{\"succeed\":true,\"scode\":200,\"desc\":\"我的资产获取成功\",\"userInfo\":{\"customerNo\":\"00000000000000000000000000000000\",\"customerName\":\"测试用户\",\"accLoginTimes\":433,\"certificateType\":\"0\",\"certificateNo\":\"000000000000000000\",\"mobileTel\":\"00000000000\",\"reservedInfo\":\"示例\",\"lastLoginTime\":\"2013-8-2810:43:37\",\"openTime\":\"\",\"risk\":\"3\",\"riskName\":\"积极型\"},\"myAsserts\":{\"totalValue\":7931.81,\"totalBenifit\":-248.19,\"hqbValue\":0,\"hqbBenifit\":0,\"fundValue\":7931.81,\"fundBenifit\":-248.19,\"dqlcValue\":1000,\"dqlcBenifit\":0,\"qslcValue\":0,\"qslcBenifit\":0,\"dqbValue\":1000,\"dqbBenifit\":0,\"bankCount\":1,\"hasUnvalidateBank\":false,\"fundCount\":3,\"dingTouCount\":1,\"fundInfo\":[{\"shareID\":\"442964\",\"fundCode\":\"020025\",\"fundName\":\"国泰中小板300联接\",\"bankCardNo\":\"8283\",\"bankName\":\"浦东发展银行\",\"fundCompany\":\"国泰基金\",\"fundCompanyNo\":\"02\",\"fundType\":\"8\",\"fundTypeName\":\"指数型\",\"nav\":\"1.0730\",\"date\":\"1377561600000\",\"holdingShare\":\"950.33\",\"availableShare\":\"950.33\",\"refMarketVal\":\"1019.70\",\"floatProfitLoss\":\"19.70\",\"unallocatedRevenue\":\"0.00\",\"method\":\"true\",\"methodReason\":\"\"},\t\t\t{\"shareID\":\"442964\",\"fundCode\":\"020025\",\"fundName\":\"国泰中小板300联接\",\"bankCardNo\":\"8888\",\"bankName\":\"工商银行银行\",\"fundCompany\":\"国泰基金\",\"fundCompanyNo\":\"02\",\"fundType\":\"8\",\"fundTypeName\":\"指数型\",\"nav\":\"1.0731\",\"date\":\"1377561700000\",\"holdingShare\":\"950.34\",\"availableShare\":\"950.34\",\"refMarketVal\":\"1019.71\",\"floatProfitLoss\":\"19.71\",\"unallocatedRevenue\":\"0.01\",\"method\":\"false\",\"methodReason\":\"这条是编的\"},{\"shareID\":\"208504\",\"fundCode\":\"150103\",\"fundName\":\"银河银泰理财\",\"bankCardNo\":\"8283\",\"bankName\":\"浦东发展银行\",\"fundCompany\":\"银河基金\",\"fundCompanyNo\":\"15\",\"fundType\":\"4\",\"fundTypeName\":\"混合型\",\"nav\":\"1.1545\",\"date\":\"1377561600000\",\"holdingShare\":\"163.77\",\"availableShare\":\"163.77\",\"refMarketVal\":\"189.07\",\"floatProfitLoss\":\"9.07\",\"unallocatedRevenue\":\"0.00\",\"method\":\"true\",\"methodReason\":\"\"},{\"shareID\":\"32656\",\"fundCode\":\"481009\",\"fundName\":\"工银沪深300\",\"bankCardNo\":\"8283\",\"bankName\":\"浦东发展银行\",\"fundCompany\":\"工银瑞信\",\"fundCompanyNo\":\"48\",\"fundType\":\"8\",\"fundTypeName\":\"指数型\",\"nav\":\"0.8436\",\"date\":\"1377561600000\",\"holdingShare\":\"7969.46\",\"availableShare\":\"7969.46\",\"refMarketVal\":\"6723.03\",\"floatProfitLoss\":\"-276.97\",\"unallocatedRevenue\":\"0.00\",\"method\":\"true\",\"methodReason\":\"\"}],\"qslcInfo\":[],\"dqlcInfo\":[{\"fundCode\":\"485118\",\"fundName\":\"工银7天理财债券A\",\"nav\":\"\",\"date\":\"\",\"periods\":\"1\",\"availableShare\":\"1000.00\",\"unallocatedRevenue\":\"0.00\",\"totalShare\":\"1000.00\",\"firstBuyDate\":\"2013-08-26\",\"expirationDate\":\"2013-08-30\"}],\"dqlDetail\":[{\"fundCode\":\"485118\",\"fundName\":\"工银7天理财债券A\",\"availableVol\":\"0.00\",\"totalVol\":\"1000.00\",\"sumProfit\":\"0\",\"annual7D\":\"4.6500\",\"navDate\":\"08-27\"}]},\"time\":\"2013-08-2810:58:19\"}";
    /**
     * A sample reply in the shape the 26523 parser expects: Data holding FundInfo, QslcInfo and
     * LcFundInfo arrays, with a top-level Success flag.
     */
    String ownProduct = "{\"Data\":{\"FundInfo\":[{\"TotalFloatProfitAndLossByFund\":0,\"TotalRefTotalMarketValByFund\":16,\"BankCode\":\"003\",\"FdProfit\":0.00,\"ShareId\":1069119,\"FundCode\":\"530002\",\"FundName\":\"建信货币\",\"BankCardNo\":\"6617\",\"BankName\":\"中国农业银行\",\"FundCompany\":\"建信基金\",\"FundCompanyNo\":\"53\",\"FundType\":\"2\",\"FundTypeName\":\"货币型\",\"Nav\":1,\"Date\":\"02-18\",\"HoldingShare\":\"16.00\",\"AvailableShare\":\"16.00\",\"RefMarketVal\":\"16.00\",\"FloatProfitLoss\":\"0.00\",\"UnAllocatedRevenue\":\"0.00\",\"Method\":true,\"MethodReason\":null,\"Annual7D\":5.7040,\"UnitAccrual\":1.4331},{\"TotalFloatProfitAndLossByFund\":0,\"TotalRefTotalMarketValByFund\":10,\"BankCode\":\"003\",\"FdProfit\":0.00,\"ShareId\":1290809,\"FundCode\":\"660007\",\"FundName\":\"农银货币A\",\"BankCardNo\":\"6617\",\"BankName\":\"中国农业银行\",\"FundCompany\":\"农银汇理\",\"FundCompanyNo\":\"66\",\"FundType\":\"2\",\"FundTypeName\":\"货币型\",\"Nav\":1,\"Date\":\"02-18\",\"HoldingShare\":\"10.00\",\"AvailableShare\":\"10.00\",\"RefMarketVal\":\"10.00\",\"FloatProfitLoss\":\"0.00\",\"UnAllocatedRevenue\":\"0.00\",\"Method\":true,\"MethodReason\":null,\"Annual7D\":5.7230,\"UnitAccrual\":1.5150}],\"FundCount\":2,\"QslcInfo\":[{\"TotalFloatProfitAndLossByFund\":0,\"TotalRefTotalMarketValByFund\":16,\"BankCode\":\"003\",\"FdProfit\":0.00,\"ShareId\":1069119,\"FundCode\":\"530002\",\"FundName\":\"建信货币\",\"BankCardNo\":\"6617\",\"BankName\":\"中国农业银行\",\"FundCompany\":\"建信基金\",\"FundCompanyNo\":\"53\",\"FundType\":\"2\",\"FundTypeName\":\"货币型\",\"Nav\":1,\"Date\":\"02-18\",\"HoldingShare\":\"16.00\",\"AvailableShare\":\"16.00\",\"RefMarketVal\":\"16.00\",\"FloatProfitLoss\":\"0.00\",\"UnAllocatedRevenue\":\"0.00\",\"Method\":true,\"MethodReason\":null,\"Annual7D\":5.7040,\"UnitAccrual\":1.4331},{\"TotalFloatProfitAndLossByFund\":0,\"TotalRefTotalMarketValByFund\":10,\"BankCode\":\"003\",\"FdProfit\":0.00,\"ShareId\":1290809,\"FundCode\":\"660007\",\"FundName\":\"农银货币A\",\"BankCardNo\":\"6617\",\"BankName\":\"中国农业银行\",\"FundCompany\":\"农银汇理\",\"FundCompanyNo\":\"66\",\"FundType\":\"2\",\"FundTypeName\":\"货币型\",\"Nav\":1,\"Date\":\"02-18\",\"HoldingShare\":\"10.00\",\"AvailableShare\":\"10.00\",\"RefMarketVal\":\"10.00\",\"FloatProfitLoss\":\"0.00\",\"UnAllocatedRevenue\":\"0.00\",\"Method\":true,\"MethodReason\":null,\"Annual7D\":5.7230,\"UnitAccrual\":1.5150}],\"DqlcValue\":101.98,\"DqlcBenifit\":0,\"LcFundInfo\":[{\"FundCode\":\"000089\",\"FundName\":\"民生家盈理财月度债券A\",\"Nav\":1.0,\"Date\":\"02-18\",\"TotalShare\":\"101.98\",\"AvailableShare\":\"101.98\",\"UnallocatedRevenue\":\"0.00\",\"FirstBuyDate\":\"2013-10-17 00:00:00\",\"Periods\":5,\"ExpirationDate\":\"03-14 15:00~03-17 15:00\",\"ClassName\":\"\"}]},\"ErrorCode\":0,\"ErrorMessage\":[],\"FirstError\":null,\"DebugError\":null,\"Success\":true,\"HasWrongToken\":false}";
    
    
}
