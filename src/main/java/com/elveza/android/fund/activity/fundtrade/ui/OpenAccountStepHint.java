/*
 * Shows a three-step progress header: three step labels separated by two arrow labels, all
 * inflated from one layout. setType fills the label texts for one of three flows: opening an
 * account, resetting a password or adding a bank card. setCurrentStep greys every label and then
 * darkens the chosen step. The two calls change separate properties, so they can be made in either
 * order.
 */
package com.elveza.android.fund.activity.fundtrade.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.fund.R;

/**
 * 功能描述:开户流程当前是第几步<br>
 */
public class OpenAccountStepHint extends LinearLayout {

    private TextView tv_step1;
    private TextView tv_step2;
    private TextView tv_step3;
    private TextView tv_arrow1;
    private TextView tv_arrow2;

    /**
     * Opaque ARGB colors: dark grey marks the current step and light grey marks the other steps.
     */
    final int COLOR_BLACK = 0xff555555;
    final int COLOR_GREY = 0xff999999;

    /**
     * 设置显示的状态
     */
    public void setType(Type type) {
        // Only the step texts change here; colors are left to setCurrentStep. A null type throws,
        // because switching on a null enum does.
        switch (type) {
            case openAccount:
                tv_step1.setText("1 填写个人信息");
                tv_step2.setText("2 关联银行卡");
                tv_step3.setText("3 开户完成");
                break;
            case forgetPassword:
                tv_step1.setText("1 验证个人信息");
                tv_step2.setText("2 设置新密码");
                tv_step3.setText("3 重新登录");
                break;
            case addBankCard:
                tv_step1.setText("1 选择发卡银行");
                tv_step2.setText("2 关联银行卡");
                tv_step3.setText("3 添加完成");
                break;
            default:
                break;
        }
    }


    /**
     * 设置当前第几步
     */
    public void setCurrentStep(Step type) {
        // Everything is reset to grey first so the previously highlighted step is cleared. The
        // arrows are never highlighted.
        tv_step1.setTextColor(COLOR_GREY);
        tv_step2.setTextColor(COLOR_GREY);
        tv_step3.setTextColor(COLOR_GREY);
        tv_arrow1.setTextColor(COLOR_GREY);
        tv_arrow2.setTextColor(COLOR_GREY);
        switch (type) {
            case step1:
                tv_step1.setTextColor(COLOR_BLACK);
                break;
            case step2:
                tv_step2.setTextColor(COLOR_BLACK);
                break;
            case step3:
                tv_step3.setTextColor(COLOR_BLACK);
                break;

            default:
                break;
        }
    }


    public enum Type {
        openAccount, forgetPassword, addBankCard
    }

    public enum Step {
        step1, step2, step3
    }


    /**
     * This is the only constructor, so the view is meant to be created from XML with attributes.
     * The label fields are looked up only after the layout is inflated into this view.
     */
    public OpenAccountStepHint(Context context, AttributeSet attrs) {
        super(context, attrs);

        final String infService = Context.LAYOUT_INFLATER_SERVICE;
        final LayoutInflater li = (LayoutInflater) context.getSystemService(infService);
        li.inflate(R.layout.ui_openaccount_stephint, this);

        tv_step1 = (TextView) findViewById(R.id.tv_openacc_step1);
        tv_step2 = (TextView) findViewById(R.id.tv_openacc_step2);
        tv_step3 = (TextView) findViewById(R.id.tv_openacc_step3);
        tv_arrow1 = (TextView) findViewById(R.id.tv_openacc_arrow_1);
        tv_arrow2 = (TextView) findViewById(R.id.tv_openacc_arrow_2);

    }


}
