/*
 * Sets up a shared GTitleBar for each screen: which buttons show, their backgrounds and text, the
 * title text, and where button clicks go. setTitle handles a few type codes, each in its own
 * helper, and a helper changes the bar only when the Context implements that screen's callback
 * interface. setTitlebar first wires listeners from whichever click interfaces the Context
 * implements. It then resets the bar to a default and lets a style switch change only what differs
 * from it. A code that neither switch knows is ignored by setTitle and leaves setTitlebar's
 * default in place.
 */
package com.elveza.android.fund.ui.titlebar;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.ui.Interface.ActivityInterface.GubaHomeTiTle;
import com.elveza.android.fund.ui.Interface.ActivityInterface.SearchTiTle;
import com.elveza.android.fund.ui.Interface.ActivityInterface.TitleHome;
import com.elveza.android.fund.ui.Interface.ActivityInterface.WeiboShareable;
import com.elveza.android.fund.ui.Interface.BaseInterface.LeftButtonClickable;
import com.elveza.android.fund.ui.Interface.BaseInterface.RightButtonClickable;
import com.elveza.android.fund.ui.Interface.BaseInterface.RightSecondButtonClickable;
import com.elveza.android.fund.util.DisplayUtil;

// 设置所需的某些控件
public class TitleFactory {
	
    /**
     * Codes 0, 1, 2, 32 and 33 are dispatched by setTitle; all other codes below are styles for
     * setTitlebar. A setTitle code passed to setTitlebar matches no case there, so it gets the
     * plain default bar.
     */
    public static final int TITLE_TYPE_FundHome = 0;
    public static final int TITLE_TYPE_GUBAMAIN = 1;
    public static final int TITLE_TYPE_SEARCH = 2;
	/**首页**/	
    public static final int TITLE_TYPE_HOME = 22;
    /**自选基金**/
    public static final int TITLE_TYPE_SELFFUND = 23;
    /**基金排行**/
    public static final int TITLE_TYPE_FUNDRANKING = 30;
	public static final int TITLE_APPLY_ACCEPTED = 31;
	/**新浪微博分享**/
	public static final int TITLE_TYEE_SINAWEIBOSHARE = 32;
	/**腾讯微博分享**/
	public static final int TITLE_TYEE_TXWEIBOSHARE = 33;
	/**普通**/
    public static final int TITLE_TYPE_NORMAL = 10;
    /**左侧无按钮**/
    public static final int TITLE_NO_BUTTON = 12;
    /**刷新**/
    public static final int TITLE_TYEP_REFRESH = 11;
    public static final int TITLE_TYPE_INFONEWMAIN = 20;
    public static final int TITLE_TYPE_INFONEWCONTENT = 21;
    
    public static final int TITLE_TYPE_RIGHT_REG_BTN = 16;
    
    public static final int TITLE_TYPE_RIGH_BTN_WORD = 77;
    
    public static final int TITLE_TYPE_SHARE_STYLE = 99;
    public static final int TITLE_TYPE_FIXED = 88;
    public static final int TITLE_TYPE_FIXED_HOME = 89;
    public static final int TITLE_TYPE_ARTICLE = 9999;

    public static final int TITLE_TYPE_ASSERTDETAIL = 66;
    /**文章类**/
    public static final int TITLE_TYPE_PUB_ARTICLE = 111;
    // 股吧主页时 参数1：标题名称 参数2：标题代码
    public static void setTitle(GTitleBar gtb, int type, Context c, String... args) {
        // Unknown types fall through without touching the bar. The args are read only for
        // TITLE_TYPE_GUBAMAIN, where they must hold at least a name and a code.
        switch (type) {
        case TITLE_TYPE_FundHome:
            setTitleWithTypeX(gtb, c);// 基金主页
            break;
        case TITLE_TYPE_GUBAMAIN:
            setTitleWithGubaHome(gtb, c, args);// 基金吧
            break;
        case TITLE_TYPE_SEARCH:
            setTitleWithSearch(gtb, c);// 搜索
            break;
        case TITLE_TYEE_SINAWEIBOSHARE:
        	setTitleWithTypeSinaWeiboShare(gtb, c); //新浪微博分享
        	break;
        case TITLE_TYEE_TXWEIBOSHARE:
        	setTitleWithTypeTXWeiboShare(gtb, c);  //腾讯分享
        	break;
        }
    }

    /**
     * Acts only when the Context is a WeiboShareable. It hides the second right button with GONE
     * so it takes no room, shows the left and right buttons with their text cleared, gives the
     * right button the share background and forwards both clicks to the Context.
     */
    private static void setTitleWithTypeSinaWeiboShare(final GTitleBar gtb, final Context c) { //新浪微博分享
		if (c instanceof WeiboShareable) {
			final WeiboShareable p = (WeiboShareable) c;
			final TextView tvTitle = gtb.getTitleNameView();
			final TextView leftButton = gtb.getLeftButton();
			final TextView rigthButton = gtb.getRightButton();
			gtb.setSecondToRightButtonVisibility(View.GONE);
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setEnabled(true);
			rigthButton.setVisibility(View.VISIBLE);
			gtb.setLogoInVisible();
			rigthButton.setBackgroundResource(R.drawable.titlebar_share);
			leftButton.setText("");
			rigthButton.setText("");
			tvTitle.setText("新浪微博分享");
			  leftButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						p.onLeftButtonClick();
					}
				});
			  rigthButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						p.onRightButtonClick();
					}
				});
		}
		
	}

	/**
	 * Matches the Sina helper step for step; the only difference is the title text.
	 */
	private static void setTitleWithTypeTXWeiboShare(final GTitleBar gtb, final Context c) { //腾讯微博分享
		if (c instanceof WeiboShareable) {
			final WeiboShareable p = (WeiboShareable) c;
			final TextView tvTitle = gtb.getTitleNameView();
			final TextView leftButton = gtb.getLeftButton();
			final TextView rigthButton = gtb.getRightButton();
			gtb.setSecondToRightButtonVisibility(View.GONE);
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setEnabled(true);
			rigthButton.setVisibility(View.VISIBLE);
			gtb.setLogoInVisible();
			rigthButton.setBackgroundResource(R.drawable.titlebar_share);
			leftButton.setText("");
			rigthButton.setText("");
			tvTitle.setText("腾讯微博分享");
			  leftButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						p.onLeftButtonClick();
					}
				});
			  rigthButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						p.onRightButtonClick();
					}
				});
		}
		
	}

	/**
	 * The left button is INVISIBLE rather than GONE, so it keeps its space and the title does not
	 * shift. Only the right button gets a listener here, so the left and second right buttons keep
	 * their earlier state and listeners.
	 */
	private static void setTitleWithTypeX(final GTitleBar gtb, final Context c) {
        if (c instanceof TitleHome) {
            final TitleHome p = (TitleHome) c;
            final TextView tvTitle = gtb.getTitleNameView();
            final TextView leftButton = gtb.getLeftButton();
            final TextView rigthButton = gtb.getRightButton();
            leftButton.setVisibility(View.INVISIBLE);
            rigthButton.setVisibility(View.VISIBLE);
            gtb.setLogoInVisible();
            tvTitle.setText("天天基金网");
            rigthButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    p.onRightButtonClick();
                }
            });
        }
    }

    /**
     * Both right buttons are shown with the search background, but only the right button gets a
     * listener here. Title mode 2 is set before the two-line text is written.
     */
    private static void setTitleWithGubaHome(final GTitleBar gtb,
            final Context c, String[] args) {
        if (c instanceof GubaHomeTiTle) {
            final GubaHomeTiTle p = (GubaHomeTiTle) c;
            final TextView tvTitle = gtb.getTitleNameView();
            final TextView leftButton = gtb.getLeftButton();
            final TextView rigthButton = gtb.getRightButton();
            final TextView rigthSecondButton = gtb.getRightSecondButton();
            leftButton.setVisibility(View.VISIBLE);
            rigthButton.setVisibility(View.VISIBLE);
            rigthSecondButton.setVisibility(View.VISIBLE);
            rigthSecondButton.setBackgroundResource(R.drawable.searchbutton);
            rigthButton.setBackgroundResource(R.drawable.searchbutton);
            gtb.setTitleMode(2);
            // Needs args[0] and args[1]. A missing element throws an index exception, and a null
            // name fails on its length() call.
            setDoubleLineTitle(args[0], args[1], tvTitle);
            gtb.setLogoInVisible();
            leftButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    p.onLeftButtonClick();
                }
            });
            rigthButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    p.onRightButtonClick();
                }
            });
        }
    }

    /**
     * Shows only the left button and routes its click to the SearchTiTle Context. The two right
     * buttons are INVISIBLE, so they keep their layout space.
     */
    private static void setTitleWithSearch(final GTitleBar gtb, final Context c) {
        if (c instanceof SearchTiTle) {
            final SearchTiTle p = (SearchTiTle) c;
            final TextView tvTitle = gtb.getTitleNameView();
            final TextView leftButton = gtb.getLeftButton();
            final TextView rigthButton = gtb.getRightButton();
            final TextView rigthSecondButton = gtb.getRightSecondButton();
            leftButton.setVisibility(View.VISIBLE);
            rigthButton.setVisibility(View.INVISIBLE);
            rigthSecondButton.setVisibility(View.INVISIBLE);
            leftButton.setText("");
            gtb.setLogoInVisible();
            tvTitle.setText("基金搜索");
            leftButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    p.onLeftButtonClick();
                }
            });

        }
    }

    /**
     * Names of 8 or more characters are left-aligned, because getTitleContent breaks them at
     * character 8. Shorter names are centred. For example, a 10-character name is aligned LEFT.
     */
    private static void setDoubleLineTitle(String titleName, String titleCode,
            TextView tvTitle) {
        if (titleName.length() >= 8) {
            tvTitle.setGravity(Gravity.LEFT);// 长度不小于8则左对齐
        } else {
            tvTitle.setGravity(Gravity.CENTER);// 长度小于8则居中
        }
        tvTitle.setText(getTitleContent(titleName, titleCode));
    }

    /**
     * Builds name + "\r\r" + code, then inserts a newline at the name length or at 8, whichever is
     * smaller. For example, name "ABC" and code "123" give "ABC\n\r\r123", so the code sits on
     * line two. A 10-character name gives its first 8 characters, a newline, then the last 2
     * characters followed by "\r\r123".
     */
    private static String getTitleContent(String titleName, String titleCode) {
        StringBuilder titleStr = new StringBuilder();
        titleStr.append(titleName);
        titleStr.append("\r\r");
        titleStr.append(titleCode);
        titleStr.insert(titleName.length() < 8 ? titleName.length() : 8, "\n");
        return titleStr.toString();
    }

    /**
     * 设置标题栏的样式
     * @param c
     * @param mTitleBar
     * @param style 标题栏类型
     * @param value 标题文字，第二项为副标题或右侧按钮文字
     */
    public static void setTitlebar(final Context c, GTitleBar mTitleBar,
            int style, String... value) {

        // Needs at least one value; value[0] is read unconditionally below.
        TextView tvTitle = mTitleBar.getTitleNameView();
        TextView tvSubTitle = mTitleBar.getSubTitleNameView();
        TextView leftButton = mTitleBar.getLeftButton();
        TextView rigthButton = mTitleBar.getRightButton();
        TextView rigthSecondButton = mTitleBar.getRightSecondButton();
		// The left button always gets a listener. Without LeftButtonClickable it calls
		// FundApp.GoBack.goBack with the Context cast to Activity, so such a Context must be an
		// Activity or the click throws ClassCastException.
		if (c instanceof LeftButtonClickable) {
			leftButton.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					 ((LeftButtonClickable) c).onLeftButtonClick();
				
				}
			});
		}else{
			  leftButton.setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						FundApp.GoBack.goBack((Activity)c);
					}
				});
		}
		// The right buttons get listeners only when the matching interface is implemented;
		// otherwise any listener set earlier stays in place.
		if(c instanceof RightButtonClickable){
			rigthButton.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					((RightButtonClickable)c).onRightButtonClick();
				}
			});
		}
		if(c instanceof RightSecondButtonClickable){
			rigthSecondButton.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					((RightSecondButtonClickable)c).onRightSecondButtonClick();
				}
			});
		}
		// This default is applied on every call, so each style below only states what differs from
		// it. The subtitle is made visible only when a second value exists and is never hidden
		// here, so a subtitle shown by an earlier call stays visible.
		leftButton.setText("");
		leftButton.setVisibility(View.VISIBLE);
		rigthButton.setVisibility(View.GONE);
		rigthSecondButton.setVisibility(View.GONE);
		mTitleBar.setLogoInVisible();
		tvTitle.setText(value[0]);
		if (value.length> 1) {
			tvSubTitle.setVisibility(View.VISIBLE);
			tvSubTitle.setText(value[1]);
		}
		// TITLE_TYPE_NORMAL, and any style without a case, keeps the default bar unchanged.
		switch (style) {
		case TITLE_TYPE_NORMAL:
			break;
		case TITLE_NO_BUTTON:		//左侧无按钮
			leftButton.setVisibility(View.GONE);
			break;
		case TITLE_TYEP_REFRESH:	//刷新
			rigthSecondButton.setVisibility(View.VISIBLE);
			break;
		case TITLE_TYPE_INFONEWMAIN:
			rigthSecondButton.setVisibility(View.VISIBLE);
			break;
		// Turns the right button into a text button. Background resource 0 removes the drawable,
		// and the width is set to 40dp in pixels. The cast assumes the button's layout params are
		// LinearLayout.LayoutParams.
		case TITLE_TYPE_INFONEWCONTENT:
			rigthButton.setVisibility(View.VISIBLE);
			rigthButton.setBackgroundResource(0);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rigthButton
					.getLayoutParams();
			float density = c.getResources().getDisplayMetrics().density;
			// Adding 0.5 before the int cast rounds to the nearest pixel. For example, density 1.5
			// gives 60.5, which becomes 60, and density 2.0 gives 80.5, which becomes 80.
			params.width = (int) (40 * density + 0.5f);
			rigthButton.setGravity(Gravity.CENTER);
			rigthButton.setLayoutParams(params);
			if(value.length > 1 && value[1]!=null){
				rigthButton.setText(value[1]);
			}
			// setEms(2) sizes the button for about two characters of its text.
			rigthButton.setEms(2);
			// The subtitle was filled from value[1] above. If that text equals "A+" or "A-", the
			// subtitle is hidden again, leaving the text on the right button only.
			if (tvSubTitle.getText().equals("A+")
					|| tvSubTitle.getText().equals("A-")) {
				tvSubTitle.setVisibility(View.GONE);
			}
			break;
		// The left button is INVISIBLE rather than GONE, so it keeps its space in the layout.
		case TITLE_TYPE_HOME:	//首页
			rigthButton.setVisibility(View.VISIBLE);
			leftButton.setVisibility(View.INVISIBLE);
			rigthSecondButton.setVisibility(View.GONE);
			break;
		case TITLE_TYPE_SELFFUND:	//自选基金
			leftButton.setVisibility(View.VISIBLE);
			rigthButton.setVisibility(View.VISIBLE);
			rigthSecondButton.setVisibility(View.VISIBLE);
			break;
		case TITLE_TYPE_FUNDRANKING:	//基金排行
			rigthButton.setVisibility(View.VISIBLE);
			rigthSecondButton.setVisibility(View.VISIBLE);
			break;
		case TITLE_APPLY_ACCEPTED:
			leftButton.setVisibility(View.GONE);
			break;
		case TITLE_TYPE_RIGHT_REG_BTN:
			leftButton.setVisibility(View.GONE);
			rigthButton.setVisibility(View.VISIBLE);
			break;
		// value[1] fills both the subtitle (above) and the right button. The subtitle is hidden
		// here, so the second value shows only as the button's word, on a button with no
		// background.
		case TITLE_TYPE_RIGH_BTN_WORD:
			tvSubTitle.setVisibility(View.GONE);
			rigthButton.setVisibility(View.VISIBLE);
			rigthButton.setBackgroundResource(0);
			if (value.length> 1) {
				rigthButton.setText(value[1]);
			}
			break;
		// TITLE_TYPE_SHARE_STYLE and TITLE_TYPE_FIXED differ only in the drawable on the second
		// right button.
		case TITLE_TYPE_SHARE_STYLE:
			rigthSecondButton.setVisibility(View.VISIBLE);
			rigthSecondButton.setBackgroundResource(R.drawable.btn_zt_share);
			break;
		case TITLE_TYPE_FIXED:
			rigthSecondButton.setVisibility(View.VISIBLE);
			rigthSecondButton.setBackgroundResource(R.drawable.mainrefresh);
			break;
		// The title text is cleared and a logo drawable becomes the title's background, so an
		// image stands in for the text from value[0].
		case TITLE_TYPE_FIXED_HOME: //首页
			tvTitle.setText("");
			tvTitle.setBackgroundResource(R.drawable.dqb_titlebar_logo);
			rigthSecondButton.setVisibility(View.VISIBLE);
			rigthSecondButton.setBackgroundResource(R.drawable.mainrefresh);
			break;
		case TITLE_TYPE_ARTICLE:
			rigthSecondButton.setVisibility(View.VISIBLE);
			// TextView.setTextSize(float) takes scaled pixels (sp), so this is 17sp.
			tvTitle.setTextSize(17);
			break;
		// value[0] is the title text. Titles over 10 characters get 15sp and the rest 18sp; for
		// example, an 11-character title gets 15sp.
		case TITLE_TYPE_ASSERTDETAIL:
			if (value[0].length() > 10) {
				tvTitle.setTextSize(15f);
			} else {
				tvTitle.setTextSize(18f);
			}
			break;
		// Like TITLE_TYPE_INFONEWCONTENT, this makes the right button a centred text button with
		// no background. Here the width comes from DisplayUtil.dip2px and the text size is 16sp,
		// with no text assigned.
		case TITLE_TYPE_PUB_ARTICLE: //文章类型
			rigthButton.setBackgroundResource(0);
			LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) rigthButton.getLayoutParams();
			titleParams.width = DisplayUtil.dip2px(R.dimen.dp_50);
			rigthButton.setGravity(Gravity.CENTER);
			rigthButton.setTextSize(16);
			rigthButton.setLayoutParams(titleParams);
			rigthButton.setVisibility(View.VISIBLE);
			break;
		}
	}

}
