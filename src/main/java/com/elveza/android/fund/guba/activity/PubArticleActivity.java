/*
 * Lets a user write a titled post about one stock, publish it to a discussion board, and then move
 * on to that stock's board screen. The title bar's right button checks both fields and calls
 * pubArticle, which builds a GBK-encoded GET URL and sends it through mHttpHandler. httpCompleted
 * turns an "ok" reply into a message for handler, which clears the inputs and then either goes
 * back or, when opened from "main", resolves the stock through queryStock. queryStock reads the
 * local stock database when initDataBase has opened it; otherwise it asks the network, and that
 * CommonResponse is also parsed in httpCompleted. Anonymous users see login and SMS-registration
 * buttons.
 */
package com.elveza.android.fund.guba.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.telephony.gsm.SmsManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elveza.android.decode.Encrypt;
import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.FundDetailActivityGroup;
import com.elveza.android.fund.activity.RequestBaseActivity;
import com.elveza.android.fund.activity.fundtrade.LoginActivity;
import com.elveza.android.fund.bean.Fund;
import com.elveza.android.fund.bean.Stock;
import com.elveza.android.fund.network.utils.GlobalFunction;
import com.elveza.android.fund.stockquery.StockQueryHelper;
import com.elveza.android.fund.stockquery.StockTableUpdater;
import com.elveza.android.fund.ui.Interface.BaseInterface.RightButtonClickable;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.TradeLauncher;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.network.http.CommonRequest;
import com.elveza.android.network.http.CommonResponse;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;
import com.elveza.android.network.http.StructRequest;
import com.elveza.android.network.http.StructResponse;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PubArticleActivity extends RequestBaseActivity implements View.OnClickListener, GoBackable,
        RightButtonClickable {
    public static final String DATAMGR_GUBA_DES_KEY = "PLACEHOLDER_DES_KEY";
    private ProgressDialog mypDialog;
    private EditText title;
    private EditText content;
    /**
     * Filled from the starting intent in init, except titleStr and contentStr, which are read from
     * the inputs on each right-button press.
     */
    private String contentStr, titleStr, stockId, stockName, from;
    Button login, register;
    /**
     * Holds the login and register buttons; onResume hides it for logged-in users.
     */
    View btns;
    TextView pubname;
    private GTitleBar titleBar;
    /**
     * Created in each onResume and stopped in onPause; sendRequest also creates one if it is still
     * null.
     */
    private HttpHandler mHttpHandler;

    /**
     * Opened by initDataBase; isDataBaseAvailable records whether it is open and decides which
     * lookup path queryStock takes.
     */
    SQLiteDatabase database;
    boolean isDataBaseAvailable;

    static {
        // Runs once when the class is first loaded, before any instance exists; a missing library
        // makes loading fail with UnsatisfiedLinkError.
        System.loadLibrary("JniTest");
    }

    @Override
    protected void onDestroy() {
        // Cancels the progress dialog so it is not left attached to a window that is going away.
        if (mypDialog != null) {
            mypDialog.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.newarticle);
        init();
        initDataBase();

        // 自动打开输入键盘
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 500);

    }

    private void init() {
        titleBar = (GTitleBar) findViewById(R.id.guba_main_head);
        pubname = (TextView) findViewById(R.id.pubname);
        btns = findViewById(R.id.btns);
        login = (Button) findViewById(R.id.login);
        register = (Button) findViewById(R.id.register);
        login.setOnClickListener(this);
        register.setOnClickListener(this);
        title = (EditText) findViewById(R.id.newarticletitle);
        content = (EditText) findViewById(R.id.newarticlecontent);
        Intent intent = getIntent();
        stockId = intent.getStringExtra("stockId");
        stockName = intent.getStringExtra("stockName");
        from = intent.getStringExtra("from");
        TitleFactory.setTitlebar(this, titleBar, 111, "发布主题");
        titleBar.getRightButton().setText("发布");
    }

    @Override
    protected void onResume() {
        // A new handler on every resume, because onPause stops the previous one.
        mHttpHandler = new HttpHandler(this, 1000);
        // Login state is read on each resume, so coming back from LoginActivity updates the name
        // line and the buttons.
        if (LoginActivity.bHasLogined) {
            btns.setVisibility(View.GONE);
            pubname.setText(FundApp.mUser.getNickName());
        } else {
            btns.setVisibility(View.VISIBLE);
            pubname.setText("您目前是匿名发表");
        }
        super.onResume();
    }

    /**
     * Runs on the main thread; arg1 is 1 or -1, set by httpCompleted from the publish reply.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            int result = msg.arg1;
            // 发布失败
            if (result == -1) {
                closeProgress();
                Toast toast = Toast.makeText(PubArticleActivity.this, "发布失败，请重试", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            // 发布成功
            else if (result == 1) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(content.getWindowToken(), 0);// 隐藏软键盘
                closeProgress();
                Toast toast = Toast.makeText(PubArticleActivity.this, "发布成功，请等待列表刷新", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // 清空输入框
                title.setText("");
                content.setText("");
                // Marks that a new post exists so another screen can refresh; the "main" branch
                // clears it again because it opens the stock's board directly.
                FundApp.mHasNewArticle = true;
                if (from != null) {
                    if (from.equals("list")) {
                        FundApp.GoBack.goBack(PubArticleActivity.this);
                    } else if (from.equals("main")) {
                        FundApp.mHasNewArticle = false;
                        queryStock(stockId, stockName);
                    }
                } else {
                    // Lowers the recorded back-stack size by one before going back, the same
                    // adjustment enterGubaList makes before it starts a screen.
                    if (FundApp.GoBack.goBackStack != null) {
                        FundApp.GoBack.setBackStackSize(FundApp.GoBack.goBackStack.size() - 1);
                    }
                    FundApp.GoBack.goBack(PubArticleActivity.this);
                }
            }
        }
    };

    private AlertDialog warningDialog;

    /**
     * 弹出提示信息
     */
    public void popupDialog(String warningStr) {
        // Only one warning shows at a time; a warning asked for while one is visible is dropped.
        if (warningDialog == null || !warningDialog.isShowing()) {
            warningDialog = new AlertDialog.Builder(this).setMessage(warningStr)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dlg, int which) {
                        }
                    }).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any pending request so its reply does not arrive while the activity is paused.
        if (mHttpHandler != null) {
            mHttpHandler.stop();
        }
    }

    protected void onRestart() {
        if (mypDialog != null) {
            mypDialog.cancel();
        }
        super.onStart();
    }

    /*
     * 将要发布的文章根据股票ID拼接成URL并发送
     */
    public void pubArticle(String str, String title, String content) {
        // Progress is shown before the connectivity check, so the no-connection branch has to
        // close it.
        startProgress();
        if (GlobalFunction.isConnectOnce(this, true)) {
            String iPi = FundApp.mUser.getPI();
            String area = GubaArticleActivity.getArea(str);

            String pubPI = "";
            try {
                // An empty PI means no logged-in user: the post is sent as type 4 without a pi
                // parameter; otherwise it is sent as type 3 with the PI appended.
                if (iPi.equals("")) {
                    pubPI = area + "/ruanjian_post.aspx?" + "code=" + str + "&type=4" + "&title="
                            + URLEncoder.encode(title, "gbk") + "&text=" + URLEncoder.encode(content, "gbk")
                            + "&pass=" + Encrypt.encrypt(content);
                    // Re-reads the UTF-8 bytes as GBK; ASCII characters, which include the
                    // percent-encoded title and text, come through unchanged.
                    pubPI = new String(pubPI.getBytes("utf-8"), "gbk");
                } else {
                    pubPI = area + "/ruanjian_post.aspx?" + "code=" + str + "&type=3" + "&title="
                            + URLEncoder.encode(title, "gbk") + "&text=" + URLEncoder.encode(content, "gbk")
                            + "&pass=" + Encrypt.encrypt(content) + "&pi=";
                    pubPI = new String(pubPI.getBytes("utf-8"), "gbk");
                    // The PI is appended after the charset round trip, so it is only
                    // percent-encoded in GBK.
                    pubPI = pubPI + URLEncoder.encode(iPi, "gbk");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            SpecialRequest request = new SpecialRequest(pubPI);
            // msg_id 5 tags the request so httpCompleted can send its reply to the publish
            // handling.
            request.msg_id = 5;
            mHttpHandler.sendRequest(request);
        } else {
            closeProgress();
        }

    }

    /**
     * 设置返回键功能
     */
    public void setGoBack() {
        // Records this class under "back2" on the shared back stack so that returning from the
        // login screen comes back here.
        Bundle gobackBundle = new Bundle();
        gobackBundle.putString("back2", getClass().getName());
        FundApp.GoBack.push(gobackBundle);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the activity is finishing, every key is consumed.
        if (isFinishing())
            return true;
        else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // A first press of Back goes through the app-wide back stack instead of the default
            // finish; repeated Back events fall through to super.
            FundApp.GoBack.goBack(this);
        } else
            return super.onKeyDown(keyCode, event);
        return true;
    }

    /**
     * Shows the registration prompt with the text from msg.obj; confirming sends the registration
     * SMS.
     */
    Handler registerHandler = new Handler() {
        public void handleMessage(Message msg) {
            String message = (String) msg.obj;
            AlertDialog.Builder builder = new AlertDialog.Builder(PubArticleActivity.this);
            builder.setTitle("免费注册");
            builder.setMessage(message).setCancelable(true)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            sendMSGForRegister();
                        }
                    }).setNegativeButton("取消", null);
            AlertDialog alert = builder.create();
            alert.show();
            super.handleMessage(msg);
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login) {
            turnToLogin();
        }
        if (v.getId() == R.id.register) {
            turnToResister();
        }
    }

    private void turnToResister() {
        // sendMessage only queues the dialog, so the button is enabled again before the dialog
        // appears.
        register.setClickable(false);
        String strPhoneModel = Build.MODEL;
        Message msg = new Message();
        // If MODEL is null, msg.obj stays null and the dialog opens with no message.
        if (strPhoneModel != null) {
            // This one model gets written SMS instructions; every other model gets a confirm
            // prompt that sends the SMS itself.
            if (strPhoneModel.equals("M9")) {
                msg.obj = "尊敬的用户,请发送短信免费注册示例客户端，编辑短信\"a\"，移动用户发送到106500000000001，联通用户发送到1065000000002，电信用户发送到1065000000003，账号和密码将以短信的形式发送到您的手机。";
            } else {
                msg.obj = "按\"确定\"注册成为免费用户，账号和密码将以短信的形式发送到您的手机。";
            }
        }
        registerHandler.sendMessage(msg);
        register.setClickable(true);
    }

    private void turnToLogin() {
        setGoBack();
        TradeLauncher.startActivityPlain(this, getClass(), null);
    }

    private void sendMSGForRegister() {
        SmsManager smsManager = SmsManager.getDefault();
        String number = getPNumber();
        // The body is "a"; no sent or delivery intents are given, so the result of sending is not
        // reported back.
        smsManager.sendTextMessage(number, null, "a", null, null);
    }

    /**
     * Picks the SMS destination from the SIM operator code; an empty or unlisted code keeps the
     * default set on the first line. For example, "46001" picks the second number.
     */
    private String getPNumber() {
        String number = "1065000000003";
        TelephonyManager tm = (TelephonyManager) getSystemService(this.TELEPHONY_SERVICE);
        String iNumeric = tm.getSimOperator();
        if (iNumeric.length() > 0) {
            if (iNumeric.equals("46000") || iNumeric.equals("46002")) {
                number = "106500000000001";
            } else if (iNumeric.equals("46001")) {
                number = "1065000000002";
            } else if (iNumeric.equals("46003")) {
                number = "1065000000003";
            }
        }
        return number;
    }

    @Override
    public void httpCompleted(ResponseInterface resp) {
        if (resp != null) {
            if (resp instanceof SpecialResponse) {
                SpecialResponse response = (SpecialResponse) resp;
                Message msg_new = new Message();
                // Only msg_id 5 is handled; a reply with any other id sends no message.
                switch (response.msg_id) {
                    case 5:// 发布
                        // The reply is trimmed and compared ignoring case, so " OK\n" counts as
                        // success; a null body counts as failure.
                        if (response.content != null && response.content.trim().equalsIgnoreCase("ok")) {
                            msg_new.arg1 = 1;
                        } else {
                            msg_new.arg1 = -1;
                        }
                        handler.sendMessage(msg_new);
                        break;
                }
            } else if (resp instanceof CommonResponse) {
                // Only the stock lookup from sendRequest gives a CommonResponse; 2000 is the same
                // value used to build that request.
                byte[] tmp = ((CommonResponse) resp).getData(2000);
                if (tmp != null) {
                    List<Stock> stockList = new ArrayList<Stock>();
                    StructResponse in = new StructResponse(tmp);
                    // Payload layout: a short count followed by that many code and name string
                    // pairs; a count of zero or less leaves the list empty.
                    int count = in.readShort();
                    if (count > 0) {
                        for (int i = 0; i < count; i++) {
                            String code = in.readString();
                            String name = in.readString();
                            stockList.add(new Stock(code, name, FundApp.getFundAppInstance()));
                        }
                    }
                    if (stockList != null && stockList.size() > 0) {
                        for (Stock stock : stockList) {
                            // The first stock whose name, with spaces removed, contains stockName
                            // is used. If none matches, a "Guba" + stockId code is used instead.
                            // If the list is empty, the same fallback code is used.
                            if (stock.getStockName().replace(" ", "").contains(stockName)) {
                                enterGubaList(new Fund(stock.getStockName(), stock.getStockNum()));
                                closeProgress();
                                return;
                            }
                        }
                    }
                    // Reached when the list has stocks but none of their names contains stockName.
                    enterGubaList(new Fund(stockName, "Guba" + stockId));
                    closeProgress();
                } else {
                    // No payload came back, so the fallback "Guba" code is used without any
                    // lookup.
                    enterGubaList(new Fund(stockName, "Guba" + stockId));
                }
            }
        }

    }

    @Override
    public void exception(Exception e, HttpHandler handler) {
        // Connection failures show CONNECTION_FAILED; any other exception fails the progress with
        // an empty message.
        if (isConnectionException(e)) {
            failProgress(CONNECTION_FAILED);
        } else {
            failProgress("");
        }

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void getIntentData() {

    }

    @Override
    protected void setIntentData() {

    }

    private void initDataBase() {
        // While the stock table is being updated, opening is put off: the finish handler calls
        // initDataBase again. Otherwise any earlier handler is cleared so the callback cannot fire
        // again.
        StockTableUpdater updater = StockTableUpdater.getInstance(this);
        boolean isInUpdate = updater.isInUpdate();
        if (!isInUpdate) {
            if (database == null || !database.isOpen()) {
                database = StockQueryHelper.openDatabase(this);
            }
            updater.setOnFinishUpdateHandler(null);
        } else {
            updater.setOnFinishUpdateHandler(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    initDataBase();
                    super.handleMessage(msg);
                }

            });
        }

        // Recomputed on every call, so the delayed call after an update turns the flag on once the
        // database opens.
        if (database != null && database.isOpen()) {
            isDataBaseAvailable = true;
        } else {
            isDataBaseAvailable = false;
        }
    }

    /**
     * Application instance used by queryStock to check each matched code with
     * vecFreeStockHasStock.
     */
    FundApp global = FundApp.getFundAppInstance();

    public void queryStock(String cId, String cName) {
        if (isDataBaseAvailable) {
            List<Fund> stockList = StockQueryHelper.queryStock(database, cId);
            // A single row is used as it is. Otherwise the first row whose name, with spaces
            // removed, equals cName is chosen; with zero rows or no match, a "Guba" + cId code is
            // used. For example, with two rows and the second named cName, the second opens unless
            // its code starts with BI or BK, in which case nothing opens.
            if (stockList.size() != 1) {
                for (Fund qr : stockList) {
                    if (qr.getmFundName().replace(" ", "").equals(cName)) {
                        if (qr.getmFundCode().startsWith("BI")
                                || qr.getmFundCode().startsWith("BK")) {// 查询结果可能包含板块，这里要过滤掉板块
                            return;
                        }
                        Fund fund = new Fund(qr.getmFundName(), qr.getmFundCode(), global.vecFreeStockHasStock(qr
                                .getmFundCode()));
                        enterGubaList(fund);
                        return;
                    }
                }
                enterGubaList(new Fund(cName, "Guba" + cId));
            } else {
                Fund qr = stockList.get(0);
                Fund fund = new Fund(qr.getmFundName(), qr.getmFundCode());
                enterGubaList(fund);
            }
        } else {
            // Without the database, the lookup goes to the network; the reply is matched by name
            // in httpCompleted.
            sendRequest(cId, cName);
        }
    }

    /**
     * Opens FundDetailActivityGroup for the fund, passing the fund and a screen index of 4 as
     * extras.
     */
    public void enterGubaList(Fund fund) {
        Intent itemintent = new Intent();
        itemintent.setClass(PubArticleActivity.this, FundDetailActivityGroup.class);
        itemintent.putExtra("fund", fund);
        itemintent.putExtra("whichScreen", 4);
        // Lowers the recorded back-stack size by one before the new screen starts.
        if (FundApp.GoBack.goBackStack != null) {
            FundApp.GoBack.setBackStackSize(FundApp.GoBack.goBackStack.size() - 1);
        }
        startActivity(itemintent);
    }

    private void sendRequest(String code, String name) {
        // Only the code is written; the name match later uses the stockName field instead of this
        // name argument.
        StructRequest output = new StructRequest(2000);
        output.writeString(code);
        CommonRequest stockRequest = new CommonRequest(output, 0);
        // The struct output is closed once the CommonRequest has been built from it, and progress
        // starts after the request is sent.
        output.cloese();
        if (mHttpHandler == null) {
            mHttpHandler = new HttpHandler(this, 1000);
        }
        mHttpHandler.sendRequest(stockRequest);
        startProgress();
    }

    @Override
    public void onRightButtonClick() {
        try {
            // Encodes with the default charset and decodes as UTF-8; Android's default is UTF-8,
            // so the text normally comes back unchanged.
            titleStr = new String(title.getText().toString().getBytes(), "utf-8");
            contentStr = new String(content.getText().toString().getBytes(), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Whitespace-only input counts as empty; the title is checked first, so with both fields
        // empty only the title warning appears.
        if (titleStr == null || titleStr.trim().equals("")) {
            popupDialog("请输入标题");
        } else if (contentStr == null || contentStr.trim().equals("")) {
            popupDialog("请输入正文");
        } else {
            // Both fields are trimmed before sending, and stockId is trimmed as well because
            // pubArticle uses it both as the post's code and to choose the area.
            pubArticle(stockId.trim(), titleStr.trim(), contentStr.trim());
        }
    }
}
