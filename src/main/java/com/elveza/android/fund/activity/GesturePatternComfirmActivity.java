/*
 * Checks a drawn unlock pattern against the one stored for the current user in SharedPreferences.
 * On a match it opens a destination chosen from intent extras; otherwise it counts down the
 * remaining attempts. Both preference keys are the user's UID plus a suffix: "lock_pwd" holds the
 * pattern string and "lock_pwd_fail_frequency" holds the attempts left, which start at 5. Deferred
 * work goes through a MyHandlerManager handler that calls back into obtainMsg. Message 10001
 * resets the pattern view, and 10002 closes this screen and opens LoginActivity with the reason
 * code in arg1.
 */
package com.elveza.android.fund.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.CashTreasure.CashTreasureActivity;
import com.elveza.android.fund.activity.fixed.FixedFundPurchaseChooseActivity;
import com.elveza.android.fund.activity.fixed.FixedHomeActivity;
import com.elveza.android.fund.activity.fundtrade.LoginActivity;
import com.elveza.android.fund.activity.fundtrade.TradeAccountSettingActivity;
import com.elveza.android.fund.activity.fundtrade.TradeMainActivity;
import com.elveza.android.fund.util.HandlerInterface;
import com.elveza.android.fund.util.MyHandlerManager;
import com.elveza.android.fund.util.TradeLauncher;
import com.elveza.android.fund.util.lockpattern.LockPatternUtils;
import com.elveza.android.fund.util.lockpattern.LockPatternView;

import java.util.List;

public class GesturePatternComfirmActivity extends BaseActivity implements HandlerInterface, View.OnClickListener {
    /**
     * When the "to" extra has this value, a successful unlock sets result code 187 and closes
     * instead of opening another screen.
     */
    public static final String COMMON_ONRESULT = "common_onresult";
    private LockPatternView lockPatternView;
    private TextView tips, name, forget_geture_pwd, change_other_account;
    private SharedPreferences pf;
    /**
     * The default of 5 is replaced in onCreate by the stored count, so remaining attempts carry
     * over when this screen is reopened.
     */
    private int remainOpp = 5;
    private MyHandlerManager.MyHandler mHandler;
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_pattern_comfirm);
        // Must be set before any pattern is drawn, because the failure branch and the dialog
        // buttons post messages to it.
        mHandler = MyHandlerManager.getHandlerManager().getHandler(this);
        // Must be assigned before getLockPaternString and getFailFrequency, which both read from
        // it.
        pf = getPreference();

        // An empty stored pattern means there is nothing to verify, so the user is sent to
        // GesturePatternActivity instead.
        if (getLockPaternString().equals("")) {
            startActivity(new Intent(this, GesturePatternActivity.class));
            finish();
        }
        // For example, after two earlier wrong tries the stored value is 3, so the next mistake
        // reports 2 attempts left.
        remainOpp = getFailFrequency();

        lockPatternView = (LockPatternView) findViewById(R.id.lpv_lock);
        tips = (TextView) findViewById(R.id.tips);
        name = (TextView) findViewById(R.id.name);
        tips.setText("请输入手势密码");
        // Assumes FundApp.mUser is set; its UID also forms every preference key used here.
        name.setText(FundApp.mUser.getmLoginName());


        forget_geture_pwd = (TextView) findViewById(R.id.forget_geture_pwd);
        change_other_account = (TextView) findViewById(R.id.change_other_account);

        forget_geture_pwd.setOnClickListener(this);
        change_other_account.setOnClickListener(this);

        lockPatternView.setTactileFeedbackEnabled(false);

        lockPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {

            @Override
            public void onPatternStart() {

            }

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                // Only 1 counts as success; both 0 (mismatch) and -1 (no stored pattern) take the
                // failure branch below.
                if (checkPattern(pattern) == 1) {
                    // A correct pattern restores the full five attempts for the next unlock.
                    saveFailFrequency(5);
                    Intent i = GesturePatternComfirmActivity.this.getIntent();
                    if (i != null) {
                        // Without a "to" extra, TradeLauncher's target opens (with its fund), unless
                        // the caller is the target (returnA); then, or with an unrecognised "to",
                        // the screen only closes and returns to whatever is below it.
                        if (i.getStringExtra("to") == null && i.getSerializableExtra(TradeLauncher.KEY_TARGET) != null
                                && !i.getBooleanExtra(TradeLauncher.KEY_RETURN, false)) {
                            // The target is read back as a Class from a Serializable extra, and
                            // the fund extra is passed on unchanged, even if it is absent.
                            startActivity(new Intent(GesturePatternComfirmActivity.this, (Class<?>) i.getSerializableExtra(TradeLauncher.KEY_TARGET))
                                    .putExtra(TradeLauncher.KEY_FUND, i.getSerializableExtra(TradeLauncher.KEY_FUND)));
                        } else if (i.getStringExtra("to") != null) {
                            String to = i.getStringExtra("to");
                            // Each recognised value opens one screen. "crash_key_charge" opens the
                            // same CashTreasureActivity as "crashtreasure" but adds recharge=true.
                            if (to.equals("crashtreasure")) {
                                Intent intent = new Intent(GesturePatternComfirmActivity.this, CashTreasureActivity.class);
                                GesturePatternComfirmActivity.this.startActivity(intent);
                            } else if (to.equals("GO_FIXED_HOME")) {
                                Intent intent = new Intent(GesturePatternComfirmActivity.this, FixedHomeActivity.class);
                                GesturePatternComfirmActivity.this.startActivity(intent);
                            } else if (to.equals("trademain")) {
                                Intent intent = new Intent(GesturePatternComfirmActivity.this, TradeMainActivity.class);
                                GesturePatternComfirmActivity.this.startActivity(intent);
                            } else if (to.equals("crash_key_charge")) {
                                Intent intent = new Intent(GesturePatternComfirmActivity.this, CashTreasureActivity.class)
                                        .putExtra("recharge", true);
                                GesturePatternComfirmActivity.this.startActivity(intent);
                            } else if (to.equals("fixed_gesture_tag")) {
                                GesturePatternComfirmActivity.this.startActivity(new Intent(GesturePatternComfirmActivity.this, FixedFundPurchaseChooseActivity.class));
                            } else if (to.equals("gesture_account_key")) {
                                GesturePatternComfirmActivity.this.startActivity(new Intent(GesturePatternComfirmActivity.this, TradeAccountSettingActivity.class));
                            } else if (to.equals(COMMON_ONRESULT)) {
                                Intent intent=new Intent();
                                // Returns an empty intent with code 187 to the caller that started
                                // this screen for a result.
                                setResult(187,intent);
                            }
                        }
                        // Every successful path ends here, so the unlock screen never stays open
                        // after it has routed the user.
                        finish();
                    } else {
                        finish();
                    }

                } else {
                    // Worked case: with 5 stored, the first miss saves 4 and shows 4 remaining;
                    // the fifth miss reaches 0 and takes the else branch.
                    remainOpp -= 1;
                    // Saved immediately, so leaving and reopening the screen does not restore the
                    // lost attempts.
                    saveFailFrequency(remainOpp);
                    if (remainOpp > 0) {
                        lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                        tips.setTextColor(getResources().getColor(R.color.geture_fail_text));
                        tips.setText("密码输入错误，还可输入" + remainOpp + "次");
                        // Leaves the wrong pattern visible for one second before message 10001
                        // clears it.
                        mHandler.sendEmptyMessageDelayed(10001, 1000);
                    } else {
                        Toast.makeText(GesturePatternComfirmActivity.this, "输错5次,请重新登录", Toast.LENGTH_SHORT).show();
                        // Clearing the pattern also resets the counter to 5 through
                        // saveLockPattern, so the next pattern starts with full attempts.
                        clearLock();
                        Message m = new Message();
                        m.what = 10002;
                        // 967 marks the forgotten or failed-pattern path for LoginActivity; 968
                        // marks the switch-account path.
                        m.arg1 = 967;
                        mHandler.sendMessage(m);
                    }
                }

            }

            @Override
            public void onPatternCleared() {

            }

            @Override
            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

            }


        });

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

    /**
     * Overwrites the stored pattern with whatever patternToString yields for null, then resets the
     * attempt counter.
     */
    public void clearLock() {
        saveLockPattern(null);
    }

    /**
     * commit() writes synchronously, so getLockPaternString sees the new value at once. Saving a
     * pattern always resets the attempt counter to 5.
     */
    public void saveLockPattern(List<LockPatternView.Cell> pattern) {
        pf.edit().putString(FundApp.mUser.getUID() + "lock_pwd",
                LockPatternUtils.patternToString(pattern)).commit();
        saveFailFrequency(5);
    }

    /**
     * Written synchronously with commit(), so a count saved just before the screen closes is
     * already stored.
     */
    public void saveFailFrequency(int frequency) {
        pf.edit().putInt(FundApp.mUser.getUID() + "lock_pwd_fail_frequency",
                frequency).commit();
    }

    /**
     * Returns 5 when no count has been stored for this user yet.
     */
    public int getFailFrequency() {
        return pf.getInt(FundApp.mUser.getUID() + "lock_pwd_fail_frequency", 5);
    }

    @Override
    public void obtainMsg(Message msg) {
        // Runs when the handler delivers a message: 10001 re-enables and clears the pattern view,
        // and 10002 sends the user to login.
        switch (msg.what) {
            case 10001:
                lockPatternView.setClickable(true);
                lockPatternView.clearPattern();
                break;
            case 10002:
                LoginActivity.quit(this, true);
                FundApp.GoBack.setBackStackSize(1);
                Intent intent = new Intent(this, LoginActivity.class);
                // Forwards the reason code (967 or 968) under "forget_geture_or_change_account" so
                // LoginActivity can tell which path led there.
                intent.putExtra("forget_geture_or_change_account", msg.arg1);
                startActivity(intent);
                // Closes the unlock screen once login has been started.
                finish();
                break;
        }

    }

    /**
     * 核对解锁图案
     */
    public int checkPattern(List<LockPatternView.Cell> pattern) {

        // Compares strings produced by patternToString. It returns 1 on a match, 0 on a mismatch
        // and -1 when no pattern is stored.
        String life = getLockPaternString();
        if (!life.equals("")) {
            if (life.equals(LockPatternUtils.patternToString(pattern))) {
                return 1;
            }
        } else {
            return -1;
        }
        return 0;// 密码不正确

    }

    public String getLockPaternString() {
        return pf.getString(FundApp.mUser.getUID() + "lock_pwd", "");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key sets FundHomeActivity.FIRST_TIME and leaves through FundApp.GoBack instead
        // of simply closing this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = this.getIntent();
            if (i != null) {
                if (i.getStringExtra("isFirst") != null) {
                    if (i.getStringExtra("isFirst").equals("true")) {
                        FundHomeActivity.FIRST_TIME = true;
                    }
                }
            }
            FundHomeActivity.FIRST_TIME = true;
            FundApp.GoBack.setBackStackSize(1);
            FundApp.GoBack.goBack(this);

        }
        // Returns false for every key, including back after it has been handled above.
        return false;
    }

    @Override
    public void onClick(View v) {
        // "Forget pattern": the button labelled "取消" only closes the dialog, while "重新登录" clears
        // the stored pattern and goes to login with code 967.
        if (v.getId() == R.id.forget_geture_pwd) {
            dialog = new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage("忘记手势密码，需重新登录")
                    .setPositiveButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Refers to the activity's dialog field, which holds the dialog most
                            // recently built by onClick.
                            GesturePatternComfirmActivity.this.dialog.cancel();
                            GesturePatternComfirmActivity.this.dialog.dismiss();
                        }
                    }).setNegativeButton("重新登录", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            GesturePatternComfirmActivity.this.dialog.cancel();
                            GesturePatternComfirmActivity.this.dialog.dismiss();
                            clearLock();
                            Message m = new Message();
                            m.what = 10002;
                            m.arg1 = 967;
                            mHandler.sendMessage(m);

                        }
                    }).show();


        } else if (v.getId() == R.id.change_other_account) {
            // "Switch account": confirming sends the user to login with code 968. Unlike the
            // forget path, it keeps the stored pattern and the attempt count.
            dialog = new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage("确定用其他账号登录？")
                    .setPositiveButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            GesturePatternComfirmActivity.this.dialog.cancel();
                            GesturePatternComfirmActivity.this.dialog.dismiss();
                        }
                    }).setNegativeButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            GesturePatternComfirmActivity.this.dialog.cancel();
                            GesturePatternComfirmActivity.this.dialog.dismiss();
                            Message m2 = new Message();
                            m2.what = 10002;
                            m2.arg1 = 968;
                            mHandler.sendMessage(m2);
                        }
                    }).show();
        }

    }
}
