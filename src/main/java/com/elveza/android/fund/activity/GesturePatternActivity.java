/*
 * Lets the user set a gesture unlock pattern by drawing it twice. When isSetPwd is false, it
 * instead checks a drawn pattern against the stored one and counts failures. The stored pattern
 * and the remaining-attempt count both live in SharedPreferences under keys prefixed with the
 * current user's UID, so each account keeps its own. UI reactions that need a delay or leave the
 * screen are posted as message codes through mHandler and carried out in obtainMsg. The intent
 * extra read by getParamInt decides which title buttons show, what the back key does and which
 * result is set on finishing.
 */
package com.elveza.android.fund.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.fundtrade.LoginActivity;
import com.elveza.android.fund.activity.fundtrade.TradeAccountSettingActivity;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.HandlerInterface;
import com.elveza.android.fund.util.MyHandlerManager;
import com.elveza.android.fund.util.lockpattern.LockPatternThumb;
import com.elveza.android.fund.util.lockpattern.LockPatternUtils;
import com.elveza.android.fund.util.lockpattern.LockPatternView;
import com.elveza.android.fund.util.lockpattern.LockPatternView.Cell;

import java.util.Arrays;
import java.util.List;

public class GesturePatternActivity extends BaseActivity implements HandlerInterface {

	/**
	 * Suffix only; the full preference key is the user's UID followed by this text, and the same
	 * applies to the fail-frequency key.
	 */
	public static final String	KEY_LOCK_PWD					= "lock_pwd";
	/**
	 * Message codes that obtainMsg switches on; they only need to differ from each other.
	 */
	public static final int		CLEAR_PATTERN					= 10001;
	public static final int		EXIT_ACCOUNT					= 10002;
	public static final int		FINISH							= 10003;

	/**
	 * Sent as arg1 of EXIT_ACCOUNT, it ends up as the "forget_geture_or_change_account" extra on
	 * the LoginActivity intent.
	 */
	public static final int		FORGET_GETURE					= 967;
	public static final int		CHANGE_ACCOUNT					= 968;
	public static final int		FORM_RESULT						= 7978;

	public static final String	KEY_LOCK_PWD_FAIL_FREQUENCY	= "lock_pwd_fail_frequency";

	private TextView			tips;
	private TextView			wrongtips;
	private LockPatternView		lockPatternView;
	private LockPatternThumb	lockPatternThumb;
	private SharedPreferences	pf;

	private AlertDialog			dialog;
	private Intent				paramIntent;
	private GTitleBar			titleBar;

	private boolean				isSetPwd						= true;	//true设置手势密码;false验证手势密码
	private String				tmpPwd						= "";	//首次输入的密码
	private MyHandlerManager.MyHandler	mHandler;
	/**
	 * Attempts left before the stored pattern is wiped. onCreate overwrites it from the saved
	 * count, so the value 5 only holds until then.
	 */
	private int					remainOpp						= 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_pattern);
		// Must be set before any listener below can fire, since every listener posts through
		// mHandler.
		mHandler = MyHandlerManager.getHandlerManager().getHandler(this);

		pf = getPreference();
		paramIntent = getIntent();

		titleBar = (GTitleBar) findViewById(R.id.TitleBar);
		TitleFactory.setTitlebar(this, titleBar, 77, "设置手势密码", "跳过");
		titleBar.setSelfBackground(R.color.transparent);
		// Right "skip" button. The dialog's positive button only closes the dialog, while the
		// negative one skips by posting FINISH.
		titleBar.getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog = new AlertDialog.Builder(GesturePatternActivity.this)
						.setTitle("提示").setCancelable(false)
						.setMessage("手势密码，登录更安全快捷，确认跳过 ? ( 跳过后如需开启，可在账户管理中设置 )")
						.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						GesturePatternActivity.this.dialog.cancel();
						GesturePatternActivity.this.dialog.dismiss();
					}
				}).setNegativeButton("跳过", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						GesturePatternActivity.this.dialog.cancel();
						GesturePatternActivity.this.dialog.dismiss();
						mHandler.sendEmptyMessage(FINISH);
					}
				}).show();
			}
		});
		titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(FINISH);
			}
		});
		// A source of "setting" hides the skip button and a source of "login" hides the left
		// button. From login, the user can leave only through the skip confirmation.
		try {
			if (getParamInt().equals("setting")) {
				titleBar.getRightButton().setVisibility(View.GONE);
			}
			if (getParamInt().equals("login")) {
				titleBar.getLeftButton().setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}

		// Restores the attempts left from preferences, with a default of 5 when nothing was ever
		// saved for this UID.
		remainOpp = getFailFrequency();
		lockPatternView = (LockPatternView) findViewById(R.id.lpv_lock);
		lockPatternThumb = (LockPatternThumb) findViewById(R.id.lpt_lock);
		tips = (TextView) findViewById(R.id.tips);
		wrongtips = (TextView) findViewById(R.id.wrong_tips);

		// Tapping the retry hint is the only way to drop the first drawing held in tmpPwd and
		// start setting over.
		wrongtips.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lockPatternThumb.setPattern(null);
				wrongtips.setVisibility(View.INVISIBLE);
				tmpPwd = "";
				tips.setTextColor(getResources().getColor(R.color.white));
				tips.setText("绘制手势密码");
			}
		});

		tips.setText("绘制手势密码");
		lockPatternView.setTactileFeedbackEnabled(false);
		lockPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {

			public void onPatternStart() {
			}

			@Override
			public void onPatternDetected(List<Cell> pattern) {
				// In setting mode, the first valid draw fills tmpPwd and the second must produce
				// the same string.
				if (isSetPwd) {// 设置手势密码
					lockPatternThumb.setPattern(pattern);
					if (tmpPwd.equals("")) {
						wrongtips.setVisibility(View.INVISIBLE);
						// Fewer than four cells is rejected without touching tmpPwd, so the user
						// stays on the first step.
						if (pattern.size() < 4) {
							tips.setTextColor(getResources().getColor(R.color.geture_fail_text));
							tips.setText("手势密码至少需要连接4个点");
							lockPatternView.clearPattern();
						} else {
							tmpPwd = LockPatternUtils.patternToString(pattern);
							tips.setTextColor(getResources().getColor(R.color.white));
							tips.setText("再次绘制解锁图案");
							lockPatternView.clearPattern();
						}

					} else {
						// 第一步已完成，现在要匹配两次输入的手势是否一致
						if (tmpPwd.equals(LockPatternUtils.patternToString(pattern))) {// 匹配成功
							saveLockPattern(pattern);
							tips.setTextColor(getResources().getColor(R.color.white));
							tips.setText("设置成功");
							Toast t = Toast.makeText(GesturePatternActivity.this, " √ 设置成功", Toast.LENGTH_SHORT);
							t.setGravity(Gravity.CENTER, 0, 0);
							t.show();
							mHandler.sendEmptyMessageDelayed(FINISH, 1000);
						} else {
							// Touch stays disabled until CLEAR_PATTERN re-enables it one second
							// later. tmpPwd is kept, so the next draw is still compared with the
							// first one.
							lockPatternView.setClickable(false);
							wrongtips.setVisibility(View.VISIBLE);
							wrongtips.setText("重新设置手势");
							tips.setTextColor(getResources().getColor(R.color.geture_fail_text));
							tips.setText("与上次绘制不一致,请重新绘制");
							lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
							mHandler.sendEmptyMessageDelayed(CLEAR_PATTERN, 1000);
						}
					}
				} else {
					// 已经有密码了，需要输入手势密码验证
					int result = checkPattern(pattern);
					if (1 == result) {
						// A correct pattern switches to setting mode, so the next draws define a
						// new pattern, and the stored counter goes back to 5.
						isSetPwd = true;
						lockPatternView.clearPattern();
						tips.setTextColor(getResources().getColor(R.color.white));
						tips.setText("请输入新密码");
						saveFailFrequency(5);
					} else {
						// The count is decremented and persisted before the check. Starting from
						// 5, four wrong draws leave 1; the fifth reaches 0 and triggers the wipe
						// and logout.
						remainOpp--;
						saveFailFrequency(remainOpp);
						if (remainOpp > 0) {
							// 密码输入不正确
							lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
							tips.setTextColor(getResources().getColor(R.color.geture_fail_text));
							tips.setText("密码输入错误，还可输入" + remainOpp + "次");
							mHandler.sendEmptyMessageDelayed(CLEAR_PATTERN, 1000);
						} else {
							Toast.makeText(GesturePatternActivity.this, "输错5次,请重新登录", Toast.LENGTH_SHORT).show();
							clearLock();
							// arg1 carries the logout reason, which obtainMsg copies into the
							// login intent.
							Message m = new Message();
							m.what = EXIT_ACCOUNT;
							m.arg1 = FORGET_GETURE;
							mHandler.sendMessage(m);
						}
					}

				}
			}

			public void onPatternCleared() {
			}

			@Override
			public void onPatternCellAdded(List<Cell> pattern) {
			}
		});

	}

	/**
	 * 请求参数
	 */
	public String getParamInt() {
		// Returns the first non-null extra among "from", "login" and "setting", or "" if none is
		// set. For example, from="login" gives "login" even when a "setting" extra is also
		// present.
		String paramType = "";
		try {
			paramType = paramIntent != null && paramIntent.getStringExtra("from") != null ? paramIntent
					.getStringExtra("from") : paramIntent != null && paramIntent.getStringExtra("login") != null ? paramIntent
					.getStringExtra("login") : paramIntent != null && paramIntent.getStringExtra("setting") != null ? paramIntent
					.getStringExtra("setting") : "";
		} catch (Exception e) {
		}

		return paramType;
	}

	/**
	 * 保存手势密码
	 * 
	 * @param pattern 需要保存的pattern
	 */
	public void saveLockPattern(List<Cell> pattern) {

		// commit writes synchronously. The attempt counter is reset to 5 after every save,
		// including the one made by clearLock.
		pf.edit().putString(FundApp.mUser.getUID() + KEY_LOCK_PWD, LockPatternUtils.patternToString(pattern)).commit();
		saveFailFrequency(5);
	}

	/**
	 * 获取手势密码string
	 */
	public String getLockPaternString() {
		return pf.getString(FundApp.mUser.getUID() + KEY_LOCK_PWD, "");
	}

	/**
	 * 设置手势密码验证失败次数
	 * 
	 * @param frequency
	 */
	public void saveFailFrequency(int frequency) {
		pf.edit().putInt(FundApp.mUser.getUID() + KEY_LOCK_PWD_FAIL_FREQUENCY, frequency).commit();
	}

	/**
	 * 获取手势密码验证失败次数
	 */
	public int getFailFrequency() {
		// Returns 5 when no count has been stored for this UID.
		int frequency = pf.getInt(FundApp.mUser.getUID() + KEY_LOCK_PWD_FAIL_FREQUENCY, 5);
		return frequency;
	}

	/**
	 * 验证手势密码
	 * 
	 * @param pattern 需要验证的pattern
	 * @return 0手势密码错误 ，1手势密码正确，-1没有手势密码不需要验证
	 */
	public int checkPattern(List<Cell> pattern) {
		// An empty stored string means no pattern, so the method returns -1 without comparing.
		String correctPwd = getLockPaternString();
		if (!correctPwd.equals("")) {
			if (correctPwd.equals(LockPatternUtils.patternToString(pattern))) {
				return 1;
			} else {
				return 0;
			}
		} else {
			return -1;
		}
	}

	/**
	 * 清空手势密码
	 */
	public void clearLock() {
		// Stores whatever LockPatternUtils yields for a null pattern, and resets the counter
		// through saveLockPattern.
		saveLockPattern(null);
	}

	/**
	 * Encodes each cell of a three-column grid as row*3+column, so row 1, column 2 becomes 5.
	 * Cells (0,0), (1,1) and (2,2) give "[0, 4, 8]", and a null pattern gives "".
	 */
	public static String patternToString(List<Cell> pattern) {
		if (pattern == null) {
			return "";
		}
		final int patternSize = pattern.size();

		byte[] res = new byte[patternSize];
		for (int i = 0; i < patternSize; i++) {
			com.elveza.android.fund.util.lockpattern.LockPatternView.Cell cell = pattern.get(i);
			res[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
		}
		return Arrays.toString(res);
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
	public void obtainMsg(Message msg) {
		switch (msg.what) {
		// Re-enables touch after a mismatch and removes the drawn trace.
		case CLEAR_PATTERN:
			lockPatternView.setClickable(true);
			lockPatternView.clearPattern();
			break;
		case EXIT_ACCOUNT:
			// Ends the session through LoginActivity.quit, trims the back stack to one entry, then
			// opens login with arg1 attached.
			LoginActivity.quit(this, true);
			FundApp.GoBack.setBackStackSize(1);
			Intent it = new Intent(this, LoginActivity.class);
			it.putExtra("forget_geture_or_change_account", msg.arg1);
			startActivity(it);
			finish();
			break;
		case FINISH:
			// Sets FORM_RESULT only when the source is login or setting; any other source just
			// finishes. If an exception is thrown, the activity still finishes.
			try {
				Intent mIntent = null;
				if (getParamInt().equals("login")) {
					mIntent = new Intent(GesturePatternActivity.this, LoginActivity.class);
					setResult(FORM_RESULT, mIntent);
				} else if (getParamInt().equals("setting")) {
					mIntent = new Intent(GesturePatternActivity.this, TradeAccountSettingActivity.class);
					setResult(FORM_RESULT, mIntent);
				}
				finish();
			} catch (Exception e) {
				finish();
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press is handled, so holding the key does not stack dialogs. From login
		// it asks for confirmation like the skip button. Returning true keeps the default back
		// handling from running.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (getParamInt().equals("login")) {
				dialog = new AlertDialog.Builder(this).setTitle("提示").setCancelable(false)
						.setMessage("手势密码，登录更安全快捷，确认跳过 ? ( 跳过后如需开启，可在账户管理中设置 )")
						.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						GesturePatternActivity.this.dialog.cancel();
						GesturePatternActivity.this.dialog.dismiss();
					}
				}).setNegativeButton("跳过", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						GesturePatternActivity.this.dialog.cancel();
						GesturePatternActivity.this.dialog.dismiss();
						mHandler.sendEmptyMessage(FINISH);
					}
				}).show();
			} else {
				mHandler.sendEmptyMessage(FINISH);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
