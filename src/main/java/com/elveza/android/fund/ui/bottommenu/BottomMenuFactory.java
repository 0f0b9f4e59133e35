/*
 * Builds the app's six-tab bottom menu inside an activity and routes taps to a callback interface.
 * The Object-taking entry point checks that its argument is both an Activity and an
 * OnBottomMenuClickListener. It then hands off to the three-argument form, which picks the icon
 * array, finds the BottomMenu view in the activity's layout and fills it with the fixed names and
 * icons. That form also registers an item-click handler that maps positions 0 to 5 onto the
 * listener's six methods. The icon array is a static field that each call overwrites, so all
 * activities using the menu share it.
 */
package com.elveza.android.fund.ui.bottommenu;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.elveza.android.fund.R;

/**
 * 底部导航栏BottomMenu的封装
 */
public class BottomMenuFactory {

    // 首页
    public static final int BOTTONMENU_TYPE_HOME = 0;
    // 自选基金
    public static final int BOTTONMENU_TYPE_SELFSELECT = 1;
    // 基金交易
    public static final int BOTTONMENU_TYPE_FUNDTRADE = 2;
    // 现金宝
    public static final int BOTTONMENU_TYPE_CASHTREASURE = 3;
    // 基金吧
    public static final int BOTTONMENU_TYPE_FUNDBAR = 4;
    // 更多
    public static final int BOTTONMENU_TYPE_MORE = 5;
    // 其他页面
    public static final int BOTTONMENU_TYPE_OTHERS = 6;
    /**
     * Icons and labels are parallel arrays: index i of each describes the item at position i, so
     * both must stay six entries long and in the same order as the click switch below.
     */
    private static int bottomMenuImage[] = {R.drawable.menu_zxjj,
            R.drawable.menu_zxjj, R.drawable.menu_jjjz, R.drawable.menu_info,
            R.drawable.menu_guba, R.drawable.menu_more};
    private static String bottomMenuName[] = {"首页", "自选基金", "基金净值", "资讯", "股吧", "更多"};

    /**
     * 初始化BottomMenu，参数obj类型需要是Activity 且activity必须实现BottomMenuFactory.
     * OnBottomMenuClickListener
     */
    public static void initBottomMenu(Object obj, int bottonMenuType) {

        // Only an activity that implements the listener passes; otherwise an exception is created
        // and caught here just to print its stack trace, so nothing reaches the caller and the
        // menu stays unset.
        if (obj != null && obj instanceof Activity
                && obj instanceof OnBottomMenuClickListener) {
            initBottomMenu((Activity) obj, bottonMenuType, (OnBottomMenuClickListener) obj);
        } else {
            try {
                throw new Exception("当前需要是Activity的实例，并且activity必须实现OnBottomMenuClickListener");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The activity's content view must already contain a BottomMenu with id bottommenu, because
     * the lookup happens right away; a null activity makes the call do nothing.
     */
    public static void initBottomMenu(Activity ac, int bottonMenuType,
                                      final OnBottomMenuClickListener listener) {
        if (ac != null) {
            // Every branch, default included, assigns a new array with the same six drawables, so
            // any type value yields the same icons.
            switch (bottonMenuType) {
                case BOTTONMENU_TYPE_HOME:
                    bottomMenuImage = new int[]{R.drawable.menu_zxjj,
                            R.drawable.menu_zxjj, R.drawable.menu_jjjz,
                            R.drawable.menu_info, R.drawable.menu_guba,
                            R.drawable.menu_more};
                    break;
                case BOTTONMENU_TYPE_SELFSELECT:
                    bottomMenuImage = new int[]{R.drawable.menu_zxjj,
                            R.drawable.menu_zxjj, R.drawable.menu_jjjz,
                            R.drawable.menu_info, R.drawable.menu_guba,
                            R.drawable.menu_more};
                    break;
                case BOTTONMENU_TYPE_FUNDTRADE:
                    bottomMenuImage = new int[]{R.drawable.menu_zxjj,
                            R.drawable.menu_zxjj, R.drawable.menu_jjjz,
                            R.drawable.menu_info, R.drawable.menu_guba,
                            R.drawable.menu_more};
                    break;
                case BOTTONMENU_TYPE_CASHTREASURE:
                    bottomMenuImage = new int[]{R.drawable.menu_zxjj,
                            R.drawable.menu_zxjj, R.drawable.menu_jjjz,
                            R.drawable.menu_info, R.drawable.menu_guba,
                            R.drawable.menu_more};
                    break;
                case BOTTONMENU_TYPE_FUNDBAR:
                    bottomMenuImage = new int[]{R.drawable.menu_zxjj,
                            R.drawable.menu_zxjj, R.drawable.menu_jjjz,
                            R.drawable.menu_info, R.drawable.menu_guba,
                            R.drawable.menu_more};
                    break;
                case BOTTONMENU_TYPE_MORE:
                    bottomMenuImage = new int[]{R.drawable.menu_zxjj,
                            R.drawable.menu_zxjj, R.drawable.menu_jjjz,
                            R.drawable.menu_info, R.drawable.menu_guba,
                            R.drawable.menu_more};
                    break;
                default:
                    bottomMenuImage = new int[]{R.drawable.menu_zxjj,
                            R.drawable.menu_zxjj, R.drawable.menu_jjjz,
                            R.drawable.menu_info, R.drawable.menu_guba,
                            R.drawable.menu_more};
                    break;
            }
            BottomMenu bm = (BottomMenu) ac.findViewById(R.id.bottommenu);

            bm.setBottomMenu(bottomMenuName, bottomMenuImage);
            // Without a listener the items are still shown, but no click handler is registered.
            if (listener != null) {
                bm.setBottomMenuListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Position is the tapped item's index in the arrays above; for example a
                        // tap on index 2, labelled 基金净值, calls bottomMenuClickOnFundTrade, and
                        // positions outside 0 to 5 are ignored.
                        switch (position) {
                            case 0:
                                listener.bottomMenuClickOnHome();
                                break;
                            case 1:
                                listener.bottomMenuClickOnSelfSelect();
                                break;
                            case 2:
                                listener.bottomMenuClickOnFundTrade();
                                break;
                            case 3:
                                listener.bottomMenuClickOnCashTreasure();
                                break;
                            case 4:
                                listener.bottomMenuClickOnFundBar();
                                break;
                            case 5:
                                listener.bottomMenuClickOnFundMore();
                                break;
                            default:
                                break;
                        }

                    }
                });
            }
        }
    }

    /**
     * Callbacks implemented by the hosting activity, one per menu position, in the order position
     * 0 through 5 as listed.
     */
    public interface OnBottomMenuClickListener {
        void bottomMenuClickOnHome();

        void bottomMenuClickOnSelfSelect();

        void bottomMenuClickOnFundTrade();

        void bottomMenuClickOnCashTreasure();

        void bottomMenuClickOnFundBar();

        void bottomMenuClickOnFundMore();
    }
}
