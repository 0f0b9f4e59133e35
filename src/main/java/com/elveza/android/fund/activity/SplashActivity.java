/*
 * Runs the launch screen: restores the saved user, shows a swipeable guide the first time each app
 * version starts, and otherwise shows a cached ad or waits before opening FundHomeActivity. Timing
 * runs through mHandler, whose messages land in obtainMsg as FLY_AD, SHOW_AD and REDIRECT_TO, each
 * step scheduling the next. The ad JSON is read from the ADVERTISE_SPLASH preference, which
 * SplashAdService fills. That service starts only after showWelcome has read the preference, so a
 * launch shows the ad saved by an earlier run. isRedirect lets a tap on the ad cancel the pending
 * home redirect.
 */
package com.elveza.android.fund.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.fundtrade.LoginActivity;
import com.elveza.android.fund.adapter.GuideListAdpterGallery;
import com.elveza.android.fund.bean.SplshAd;
import com.elveza.android.fund.bean.user.User;
import com.elveza.android.fund.ui.MyGuideGallery;
import com.elveza.android.fund.util.AsyncImageLoader;
import com.elveza.android.fund.util.Const;
import com.elveza.android.fund.util.Functions;
import com.elveza.android.fund.util.FundUserManager;
import com.elveza.android.fund.util.HandlerInterface;
import com.elveza.android.fund.util.MyHandlerManager;
import com.elveza.android.fundsync.activity.DisclaimerActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity implements
		AdapterView.OnItemSelectedListener, HandlerInterface {

	/**
	 * Every delayed step of the splash flow is posted here and handled in obtainMsg, since this
	 * activity registers itself as the HandlerInterface.
	 */
	private MyHandlerManager.MyHandler mHandler;

	private SharedPreferences pf;

	/**
	 * Stays true through the splash fade-out, so the fade's end hides the splash layer instead of
	 * redirecting, leaving the guide on screen.
	 */
	private boolean isShowGuide = false;
	
	/**
	 * Cleared when the ad is tapped, so a REDIRECT_TO message already queued does nothing once the
	 * ad page is open.
	 */
	private boolean isRedirect = true;

	private MyGuideGallery gallery;// 引导页面展现图
	private RadioGroup rg;// 引导动图点
	private ImageView[] dots;
	private int currentViewPos;

	private RelativeLayout splashView;
	
	private SplshAd splashAd;
	
	/**
	 * Set either from the loader's return value or later by its callback, and checked for null
	 * when SHOW_AD runs.
	 */
	private Drawable adIllustration;
	
    private AsyncImageLoader asyncImageLoader;
    
    private View ad_view;
	
	public final static String ADVERTISE_SPLASH = "advertise_splash";
	
	public final static int REDIRECT_TO = 10001;
	public final static int SHOW_AD = 10002;
	public final static int FLY_AD = 10003;
	
	

	/** Called when activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		mHandler = MyHandlerManager.getHandlerManager().getHandler(this);

		asyncImageLoader = new AsyncImageLoader();
		pf = getPreference();
		initUser();
		String prevsionSign = null;
		String currentVersion = "";
		prevsionSign = pf.getString(Const.VERSION_SIGN, null);
		try {
			currentVersion = Functions.getVersionName(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A missing sign (first install) or a different one (after an upgrade) stores the current
		// version and turns on the guide, so it appears once per version.
		if (prevsionSign == null || !prevsionSign.equals(currentVersion)) {
			pf.edit().putString(Const.VERSION_SIGN, currentVersion).commit();
			isShowGuide = true;
			showGuide();
		}

		showWelcome();
		startService(new Intent(this, SplashAdService.class));
	}
	
	private void initUser() {
		// The user counts as logged in only when a saved User exists and a non-empty lock password
		// hash is stored under its UID plus "lock_pwd"; otherwise FundApp gets a new User.
		User user = (User) FundUserManager.readObject(pf, "user_key");
		String keyhash = pf.getString(user == null ? "" : user.getUID() + "lock_pwd", "");

		if (user != null && !keyhash.equals("")) {
			FundApp.mUser = user;
			LoginActivity.bHasLogined = true;
			FundHomeActivity.FIRST_TIME = true;
		} else {
			FundApp.mUser = new User();
		}
	}

	@SuppressLint("NewApi")
	private void showAd(final Drawable adpic) {
		ad_view = findViewById(R.id.ad_view);
		ad_view.setVisibility(View.VISIBLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        	ad_view.setBackground(adpic);
        } else {
        	ad_view.setBackgroundDrawable(adpic);
        }
		
		AlphaAnimation aa = new AlphaAnimation(0.001f, 2.0f);
		aa.setDuration(2000);
		ad_view.startAnimation(aa);
		
		// Only an href starting with "http" reacts to a tap, opening the ad page in place of home.
		ad_view.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
            	if(splashAd.getHref().startsWith("http")) {
            		isRedirect = false;
            		redirectToAdClass();
            	}
            }
		});
	}

	private void showGuide() {
		Integer[] image = new Integer[] { R.drawable.galleryone,
				R.drawable.gallerytwo, R.drawable.gallerythree };

		gallery = (MyGuideGallery) findViewById(R.id.gallery);
		gallery.setVisibility(View.VISIBLE);
		gallery.setAdapter(new GuideListAdpterGallery(this, image, mHandler));
		gallery.setSpacing(0);
		gallery.setCallbackDuringFling(true);
		gallery.setOnItemSelectedListener(this);
		rg = (RadioGroup) findViewById(R.id.gallery_mark);
		rg.setVisibility(View.VISIBLE);
		dots = gallery.initDot(rg, image.length);
		currentViewPos = 0;
	}

	private void showWelcome() {
		splashView = (RelativeLayout) findViewById(R.id.splash_view);

		if (isShowGuide) {
			AlphaAnimation aa = new AlphaAnimation(2.0f, 0.001f);
			aa.setDuration(1000);
			splashView.startAnimation(aa);
			aa.setAnimationListener(new Animation.AnimationListener() {

				public void onAnimationEnd(Animation animation) {
					if (!isShowGuide) {
						redirectTo();
					} else {
						splashView.setVisibility(View.GONE);
					}
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationStart(Animation animation) {
				}
			});
		} else {
			// restoreAd returns null when nothing is stored or the text is not valid JSON, and in
			// that case home opens after a fixed two seconds.
			if(restoreAd()!=null) {
	            splashAd = resolveAd(restoreAd());
	            mHandler.sendEmptyMessage(FLY_AD);
			} else {
				mHandler.sendEmptyMessageDelayed(REDIRECT_TO, 2000);
			}
		}
	}
	
	private JSONObject restoreAd() {
		JSONObject object = null;
		try {
			// An absent preference yields the empty string, which JSONObject rejects with
			// JSONException, so the method returns null.
			object = new JSONObject(pf.getString(ADVERTISE_SPLASH, ""));
		} catch (JSONException e) {

		}
		return object;
	}
	
	/**
	 * Missing keys fall back to the opt* defaults, so an absent showtime becomes 0.
	 */
	private SplshAd resolveAd(JSONObject adJson) {
    	SplshAd splashAd = new SplshAd();
		if(adJson.optString("img")!=null) {
			splashAd.setImg(adJson.optString("img"));
		}
		if(adJson.optString("href")!=null) {
			splashAd.setHref(adJson.optString("href"));
		}
		
		if(adJson.optString("md5")!=null) {
			splashAd.setMd5(adJson.optString("md5"));
		}
		
		splashAd.setIslocation(adJson.optBoolean("islocation"));
		
		splashAd.setShowtime(adJson.optInt("showtime"));
    	return splashAd;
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

	public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
                               long id) {
		// Swiping from page 0 to page 1 re-enables dots[0], disables dots[1] and sets
		// currentViewPos to 1, so the disabled dot always marks the visible page.
		dots[currentViewPos].setEnabled(true);
		dots[position].setEnabled(false);
		currentViewPos = position;
	}

	public void onNothingSelected(AdapterView<?> arg0) {
	}

	private void redirectTo() {
		Intent fundHome = new Intent(SplashActivity.this,
				FundHomeActivity.class);
		startActivity(fundHome);
		// finish drops the splash from the back stack, so Back from home does not return here.
		finish();
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	private void redirectToAdClass(){
		Intent intent =new Intent(this,DisclaimerActivity.class);
		intent.putExtra("url", splashAd.getHref());
		intent.putExtra("from", "splash");
		intent.putExtra("title", "");
		intent.putExtra("style", 10);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

	}

	@Override
	public void obtainMsg(Message msg) {
		switch (msg.what) {
		case FLY_AD:

			// loadDrawable may return a cached image at once; otherwise the callback fills
			// adIllustration later, and SHOW_AD half a second on decides with whatever has arrived
			// by then.
			adIllustration = asyncImageLoader.loadDrawable(splashAd.getImg(), true, false, new AsyncImageLoader.ImageCallback() {
                public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					try {
						adIllustration = imageDrawable;
					} catch (Exception e) {

					}

                }});
			mHandler.sendEmptyMessageDelayed(SHOW_AD, 500);
		    break;

		case SHOW_AD:
			if(adIllustration!=null) {
				showAd(adIllustration);
				// showtime is in seconds: a showtime of 3 keeps the ad up for 3000 ms before
				// REDIRECT_TO. Without an image, the redirect follows 500 ms later instead.
				mHandler.sendEmptyMessageDelayed(REDIRECT_TO, splashAd.getShowtime()*1000);
			} else {
				mHandler.sendEmptyMessageDelayed(REDIRECT_TO, 500);
			}
			
			break;
		case REDIRECT_TO:
			if(isRedirect){
				redirectTo();
			}
			
			break;
		}
	}

}
