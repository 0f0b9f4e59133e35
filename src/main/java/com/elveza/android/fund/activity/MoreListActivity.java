/*
 * Builds the "more" screen: six fixed menu rows sharing one click handler, plus a list of
 * recommended apps that fills in asynchronously. On the first entry in the process, it asks the
 * MoreAppInfoHelper singleton to download app info and gives it listHandler. On every resume, a
 * background thread reads the cached apps and icons and posts them to the same handler, which
 * fills the adapter on the main thread. Before opening another screen, most actions push this
 * class name onto FundApp.GoBack, and the back key and the login result return through
 * FundApp.GoBack.goBack. The flags clickedUpdate, isChecking and isFirstMore are public static, so
 * they outlive any single instance of the screen.
 */
package com.elveza.android.fund.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.adapter.MoreAppListAdatper;
import com.elveza.android.fund.network.bean.PackageMoreApps;
import com.elveza.android.fund.ui.MoreListItemView;
import com.elveza.android.fund.ui.MyListView;
import com.elveza.android.fund.ui.bottommenu.BottomMenu;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.update.MoreAppInfoHelper;
import com.elveza.android.fund.update.UpdateDialog;
import com.elveza.android.fund.util.FileOperation;
import com.elveza.android.fund.util.Functions;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.fundsync.activity.LoginActivity;
import com.elveza.android.network.http.RequestInterface;
import com.elveza.android.network.http.ResponseInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 更多
 */
public class MoreListActivity extends RequestBaseActivity implements View.OnClickListener, GoBackable {

    // 记录当前点击的是否是更新
    public static boolean clickedUpdate = false;
    // 记录当前是否再进行更新的查找工作
    public static boolean isChecking = false;
    // 第一次进入到更多的界面的flag
    public static boolean isFirstMore = true;
    /**
     * Holds the recommended-app rows; only listHandler replaces its list.
     */
    private MoreAppListAdatper adapter;
    private MyListView listView;

    private final String KEY_I_WANT_EXP = "i_want_exp";
    private final String KEY_I_WANT_BUY = "i_want_buy";
    private final String KEY_EXP_DEADLINE = "exp_deadline";
    private final String KEY_BUY_DEADLINE = "buy_deadline";

    private final int INDEX_IWANT = 9;
    private final int INDEX_DEADLINE = 10;
    private final int INDEX_CALL = 11;

    private String titleName = "更多";
    /**
     * The order here fixes the index of each row in moreItems; initUI looks up the views in this
     * same order.
     */
    private int[] moreItemIds = {
            R.id.more_login,
            R.id.more_weibo_account,
            R.id.feed_back,
            R.id.more_info,
            R.id.hot_line,
            R.id.more_help};

    private boolean tag = true;
    private boolean existUpdate = false;
    private boolean isNormalScreen = true;
    private SharedPreferences sp;
    private GTitleBar mTitleBar;

    private TextView more_text;

    private boolean isLooked_More;
    private boolean isLookedCountManager = false;
    private boolean isLookedUserGuide = false;
    private boolean isLookedVersionCheck = false;
    private final int tempRes = R.drawable.more_icon_info;


    public MoreListActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_list);
        // isFirstMore is static, so the download starts once per process rather than once per
        // screen instance.
        if (isFirstMore) {
            MoreAppInfoHelper helper = MoreAppInfoHelper.getInstance(this);
            // The handler is registered before the download starts so that downloaded results have
            // somewhere to be posted.
            helper.setListHandler(listHandler);
            helper.downloadMoreAppInfo();
            isFirstMore = false;
        }
        initUI();
    }

    private Dialog msgDialog;
    private BottomMenu mBottomMenu;
    public static ProgressBar mProgressBar;

    private void initUI() {
        // 标题栏
        mTitleBar = (GTitleBar) findViewById(R.id.TitleBar);
        TitleFactory.setTitlebar(this, mTitleBar, 10, titleName);

        // mProgressBar is static, so each new instance overwrites it with its own view;
        // getProgressBar and onPause use whichever was set last.
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);


        for (int i = 0; i < moreItemIds.length; i++) {
            moreItems[i] = (MoreListItemView) findViewById(moreItemIds[i]);
            if (moreItemIds[i] == R.id.more_weibo_account) {
                // Build.VERSION.SDK is a string, so it is parsed before comparing; the weibo row
                // is hidden on API level 3 and below.
                if (Integer.valueOf(Build.VERSION.SDK).intValue() <= 3) {
                    moreItems[i].setVisibility(View.GONE);
                }
            }
            // These rows are matched by their displayed text, not by id; the update row gets the
            // installed version name with a "v" prefix.
            if (moreItems[i].getText().equals("检查更新")) {
                moreItems[i].setVersionName("v" + UpdateDialog.getVersionName());
            }
            if (moreItems[i].getText().equals("联系客服")) {
                moreItems[i].setTel("400-1818-188");
            }
            // Every row, hidden ones included, gets this activity as its listener; onClick then
            // dispatches on the view id.
            moreItems[i].setOnClickListener(this);
        }
        listView = (MyListView) findViewById(R.id.more_app_list);
        adapter = new MoreAppListAdatper(this);
        listView.setAdapter(adapter);
        more_text = (TextView) findViewById(R.id.more_text);
        // A long press on the heading text opens the IP selection screen after pushing a back
        // entry; returning false reports the long click as not consumed.
        more_text.setOnLongClickListener(new TextView.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                setGoBack();
                startActivity(new Intent(MoreListActivity.this, IPSelectActivity.class));
                return false;
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        FundApp.lastActivity = this;
        // Only when SDK is exactly "3", each row is forced to fill the parent's width at a height
        // of 50 pixels.
        if (Build.VERSION.SDK.equals("3")) {
            for (int i = 0; i < moreItems.length; i++) {
                moreItems[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 50));
            }
        }
        // Re-done on every resume so that a login or logout made on another screen shows in the
        // account row.
        refreshAccountLayout();
        // 在后台读取已缓存的推荐应用及其图标，再交给列表显示
        new Thread() {
            @Override
            public void run() {
                MoreAppInfoHelper helper = MoreAppInfoHelper.getInstance(MoreListActivity.this);
                List<PackageMoreApps> tempList = helper.query();
                Map<String, Bitmap> picMap = helper.getBitmap();
                // With a null or empty cache nothing is posted, so the list keeps whatever it
                // showed before.
                if (tempList != null && tempList.size() >= 1) {
                    for (PackageMoreApps info : tempList) {
                        // Icons are matched by each app's pic key; an app whose key is not in
                        // picMap gets a null image.
                        info.setImg(picMap.get(info.getPic()));
                    }
                    // The handler reads only obj, so no what code is set.
                    Message message = new Message();
                    message.obj = tempList;
                    listHandler.sendMessage(message);
                }
            }
        }.start();
    }

    /**
     * Created during field initialisation on the main thread, so handleMessage runs there even
     * when the background thread or the helper download posts to it. Each message also reinstalls
     * the item click listener.
     */
    private Handler listHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            List<PackageMoreApps> list = (List<PackageMoreApps>) msg.obj;
            adapter.setList(list);
            adapter.notifyDataSetChanged();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    PackageMoreApps pack = (PackageMoreApps) parent.getAdapter().getItem(position);
                    // getUrl2 is used as a package name and getUrl1 as a download link. An
                    // installed app is launched, but if it has no launch intent nothing happens.
                    if (checkProgram(pack.getUrl2())) {
                        Intent intent = getPackageManager().getLaunchIntentForPackage(pack.getUrl2());
                        if (intent != null) {
                            startActivity(intent);
                        }
                    } else {
                        showDownloadRemind(pack.getUrl1().trim());
                    }
                }
            });
        }
    };


    /**
     * Stops at the first row that reports isAccountManage; at most one row is refreshed.
     */
    private void refreshAccountLayout() {
        for (int i = 0; i < moreItems.length; i++) {
            if (moreItems[i].isAccountManage()) {
                refreshAccountLayout(moreItems[i]);
                break;
            }
        }
    }

    private void refreshAccountLayout(MoreListItemView moreListItemView) {
        // Uses the in-memory FundApp.mPassFlag, not the persisted flag read by isPassPortLogin;
        // when logged in, the row shows the user name.
        if (FundApp.mPassFlag)
            moreListItemView.doLoginCondition(FundApp.mUser.getmEastUserName());
        else
            moreListItemView.doNotLoginCondition();
    }

    /*
    *  验证是否是登陆
    */
    public boolean isPassPortLogin() {
        // Reads the persisted PassFlag, defaulting to false when the key is absent.
        boolean flag = false;
        SharedPreferences settings = getSharedPreferences("eastmoney", 0);
        if (settings != null) {
            flag = settings.getBoolean("PassFlag", false);
        }
        return flag;
    }

    @Override
    public void httpCompleted(ResponseInterface response) {
    }

    @Override
    public boolean acceptResponse(RequestInterface request) {
        // Accepts every response, though httpCompleted does nothing with it.
        return true;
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

    @Override
    public void onClick(View v) {
        // One Intent is shared by all cases; each case sets its own target class and extras.
        Intent it = new Intent();
        switch (v.getId()) {
            case R.id.more_login:
                setGoBack();
                // Login is started for a result with request code 0 so that onActivityResult can
                // act on the NFinish extra.
                if (!FundApp.mPassFlag) {// 如果没登录成功那么跳到登录页面
                    it.setClass(MoreListActivity.this, LoginActivity.class);
                    it.putExtra("msg", "toHome");
                    startActivityForResult(it, 0);
                } else {
                    // Records in the user_guide preferences that the account manager has been
                    // viewed, writing the flag only when it is not yet set.
                    sp = getSharedPreferences("user_guide", 0);
                    isLookedVersionCheck = sp.getBoolean("looked_countmanager", false);
                    if (!isLookedVersionCheck) {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putBoolean("looked_countmanager", true);
                        editor.commit();
                    }
                    it.setClass(MoreListActivity.this, RoamingAccountManager.class);
                    startActivity(it);
                }
                break;
            case R.id.more_weibo_account:
                setGoBack();
                it.setClass(MoreListActivity.this, WeiboManageActivity.class);
                startActivity(it);
                break;
            case R.id.feed_back:
                setGoBack();
                it.setClass(MoreListActivity.this, FeedBack.class);
                it.putExtra("feedstyle", "1");
                startActivity(it);
                break;
            case R.id.more_info:
                // isChecking blocks a second update check while one is running. Nothing in this
                // class clears it, so repeat taps are ignored until something else resets it.
                if (!isChecking) {
                    isChecking = true;
                    clickedUpdate = true;
                    UpdateDialog dialog = UpdateDialog.getInstance();
                    dialog.startUpdate(true);
                    startProgress();
                }
                break;

            case R.id.hot_line:
                // Dials the support line through the shared Functions helper.
                Functions.dialnumber(this, "4001818188");
                break;
            case R.id.more_help:
                setGoBack();
                it.setClass(MoreListActivity.this, HelpListActivity.class);
                startActivity(it);
                break;

        }
    }

    private int[] iconResIds_1 = {R.drawable.more_icon_account, R.drawable.more_icon_account, R.drawable.more_icon_trade, R.drawable.more_icon_info};
    private int[] iconResIds_2 = {R.drawable.more_icon_account, R.drawable.more_icon_account, R.drawable.more_icon_trade, R.drawable.more_icon_info};

    /**
     * Sized from moreItemIds when the instance is constructed; this works because field
     * initialisers run in declaration order and moreItemIds is declared earlier.
     */
    private MoreListItemView[] moreItems = new MoreListItemView[moreItemIds.length];

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent it) {
        // Only RESULT_OK is handled; if the returning screen set NFinish to true, this screen also
        // leaves through the GoBack stack.
        switch (resultCode) {
            case RESULT_OK:
                Bundle bundle = it.getExtras();
                boolean flag = bundle.getBoolean("NFinish", false);
                if (flag) {
                    FundApp.GoBack.goBack(this);
                }
                break;
        }
    }

    /**
     * Sets existUpdate to true only when the stored VersionCode is greater than the installed
     * versionCode. For example, stored 12 and installed 10 gives true, while a missing key reads
     * as 0 and gives false for any installed code of 0 or more; a lookup failure also gives false.
     */
    private void isExistUpdate() {
        sp = getSharedPreferences("user_guide", MODE_WORLD_WRITEABLE);
        int newVersionCode = sp.getInt("VersionCode", 0);
        int nowVersionCode;
        PackageInfo pi = null;
        try {
            pi = getPackageManager().getPackageInfo(FundApp.getFundAppInstance().getPackageName(), 0);
            nowVersionCode = pi.versionCode;
            if (newVersionCode > nowVersionCode) {
                existUpdate = true;
            } else {
                existUpdate = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            existUpdate = false;
            e.printStackTrace();
        }
    }

    /**
     * Returns false only for displays of exactly 240x320 or 320x480 pixels (width by height). The
     * comparison is order-sensitive, so a 320x240 display counts as normal.
     */
    private boolean isNormalScreen() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float mScreenHeight = dm.heightPixels;
        float mScreenWidth = dm.widthPixels;
        if ((mScreenWidth == 240 && mScreenHeight == 320) || (mScreenWidth == 320 && mScreenHeight == 480)) {
            return false;
        }
        return true;
    }

    @Override
    public void setGoBack() {
        Bundle bundle = new Bundle();
        bundle.putString("back2", getClass().getName());
        FundApp.GoBack.push(bundle);
    }

    @Override
    protected void onDestroy() {
        // 当界面关闭的时候把全局变量还原回去
        clickedUpdate = false;
        super.onDestroy();
    }

    public ProgressBar getProgressBar() {
        return mProgressBar;
    }

    public static Handler mHandler;

    @Override
    public void onPause() {
        super.onPause();
        // Hides the shared progress bar whenever the screen leaves the foreground.
        mProgressBar.setVisibility(android.view.View.GONE);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // While finishing, every key is swallowed by returning true.
        if (isFinishing())
            return result;
        switch (keyCode) {
            //返回键
            case KeyEvent.KEYCODE_BACK:
                // Back clears clickedUpdate and returns through the GoBack stack instead of the
                // default finish; returning true marks the key as handled.
                clickedUpdate = false;
                tag = true;
                FundApp.GoBack.goBack(this);
                break;
            default:
                // Every other key gets the default handling.
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * 得到交易账号的列表 功能描述：如果为空，则为null；否则不为null；
     *
     * @return 返回交易账户列表对应的HashMap
     */
    public HashMap<String, Object> getTradeAccountList() {
        // Reads the file, splits it into lines, and uses only the last line, split on commas into
        // seven fields in order. For example, "A,1,B,2,C,3,999" gives traderName A, traderCode 1,
        // deptName B, deptCode 2, accountType C, accountTypeCode 3 and account 999. With fewer
        // fields the exception is caught and the map is returned holding only the fields read
        // before it.
        FileOperation fileOperation = new FileOperation();
        fileOperation.setFileName("/data/data/com.elveza.android.berlin/files/trade_account.txt");
        String content = fileOperation.getContent().trim();
        if (content == null || content.length() == 0) {
            return null;
        }
        String[] arr = content.split("\n");
        HashMap<String, Object> map = null;
        try {
            if (arr.length == 0) {
                return null;
            }
            map = new HashMap<String, Object>();
            String aa[] = arr[arr.length - 1].split(",");
            map.put("traderName", aa[0]);// trader name
            map.put("traderCode", aa[1]);// trader code
            map.put("deptName", aa[2]);// dept name
            map.put("deptCode", aa[3]);// dept code
            map.put("accountType", aa[4]);// account type
            map.put("accountTypeCode", aa[5]);// account type code
            map.put("account", aa[6]);// account

        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Pushes a fixed trade-login class name instead of this one, so the next goBack lands on that
     * screen.
     */
    public void fakeLoginSetGoBack() {
        Bundle gobackBundle = new Bundle();
        gobackBundle.putString("back2", "com.elveza.android.tel_to_security.activity.TradeLoginActivity");
        FundApp.GoBack.push(gobackBundle);
    }

    /**
     * The caller trims the url. Confirming opens it with ACTION_VIEW, and the dialog can also be
     * dismissed with the back key.
     */
    private void showDownloadRemind(final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您还未下载该软件，是否确定立即进行下载？");
        builder.setTitle("温馨提示");
        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(it);
            }
        });
        builder.setNegativeButton("关闭", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        builder.create().show();
    }


    /**
     * Lists every launcher activity and returns true as soon as one belongs to packName; a package
     * with no launcher activity counts as not installed.
     */
    public boolean checkProgram(String packName) {
        boolean flag = false;
        PackageManager pm = getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
        for (ResolveInfo ri : apps) {
            String pkg = ri.activityInfo.packageName;
            String cls = ri.activityInfo.name;
            if (!pkg.equals(packName))
                continue;
            flag = true;
            PackageInfo pif = null;
            try {
                pif = pm.getPackageInfo(pkg, 0);
            } catch (PackageManager.NameNotFoundException e) {

                e.printStackTrace();
            }
            String versionName = pif.versionName;
            int versionCode = pif.versionCode;
            break;
        }
        return flag;
    }
}
