/*
 * Holds a fixed table of sixteen banks keyed by three-digit code strings, each with a display
 * name, three drawable ids and a hotline label. The table is filled during class initialization by
 * the constructor of the single instance, and every static getter reads it. A code with no entry,
 * including null, yields an empty string or 0.
 */
package com.elveza.android.fund.util;

import com.elveza.android.fund.R;

import java.util.HashMap;

public class BankList {
    /**
     * Keys are compared as strings, so "2" finds nothing and "002" is needed.
     */
    public static final String BCODE_GONGSHANG = "002";
    public static final String BCODE_NONGYE = "003";
    public static final String BCODE_ZHONGGUO = "004";
    public static final String BCODE_JIANSHE = "005";
    public static final String BCODE_JIAOTONG = "006";
    public static final String BCODE_ZHAOSHANG = "007";
    public static final String BCODE_ZHONGXIN = "008";
    public static final String BCODE_PUFA = "009";
    public static final String BCODE_XINGYE = "011";
    public static final String BCODE_GUANGDA = "012";
    public static final String BCODE_MINSHEN = "014";
    public static final String BCODE_YOUCHU = "015";
    public static final String BCODE_HUAXIA = "017";
    public static final String BCODE_SHANGHAI = "018";
    public static final String BCODE_GUANGFA = "019";
    public static final String BCODE_PINGAN = "020";

    /**
     * Record of one bank: the logo, colored icon and grey icon ids, plus a hotline label whose
     * number sits between the first parentheses.
     */
    private class Bank {
        private String name;
        private int resId;
        private int iconId;
        private int iconGreyId;
        private String phoneCall;

        private Bank(String name, int resId, int iconId, int iconGreyId, String phoneCall) {
            this.name = name;
            this.resId = resId;
            this.iconId = iconId;
            this.iconGreyId = iconGreyId;
            this.phoneCall = phoneCall;
        }
    }

    /**
     * Declared before instance, so the map already exists when that instance's constructor fills
     * it; swapping the two declarations would make init run against a null map.
     */
    private static HashMap<String, Bank> mList = new HashMap<String, Bank>();

    /**
     * Created during class initialization, so the first call to any static getter finds the table
     * filled.
     */
    protected static BankList instance = new BankList();

    private BankList() {
        init();
    }

    /**
     * Each put passes the name, logo id, icon id, grey icon id and hotline label, in that order.
     */
    private void init() {
        mList.put(BCODE_GONGSHANG, new Bank("工商银行", R.drawable.bank_logo_gongshang, R.drawable.bank_icon_gongshang, R.drawable
                .bank_icon_gongshang_grey, "工商银行服务热线(95588)"));
        mList.put(BCODE_NONGYE, new Bank("农业银行", R.drawable.bank_logo_nonghang, R.drawable.bank_icon_nonghang, R.drawable
                .bank_icon_nonghang_grey, "农业银行服务热线(95599)"));
        mList.put(BCODE_ZHONGGUO, new Bank("中国银行", R.drawable.bank_logo_zhonghang, R.drawable.bank_icon_zhonghang, R.drawable
                .bank_icon_zhonghang_grey, "中国银行服务热线(95566)"));
        mList.put(BCODE_JIANSHE, new Bank("建设银行", R.drawable.bank_logo_jianhang, R.drawable.bank_icon_jianhang, R.drawable
                .bank_icon_jianhang_grey, "建设银行服务热线(95533)"));
        mList.put(BCODE_JIAOTONG, new Bank("交通银行", R.drawable.bank_logo_jiaohang, R.drawable.bank_icon_jiaohang, R.drawable
                .bank_icon_jiaohang_grey, "交通银行服务热线(95559)"));
        mList.put(BCODE_ZHAOSHANG, new Bank("招商银行", R.drawable.bank_logo_zhaohang, R.drawable.bank_icon_zhaohang, R.drawable
                .bank_icon_zhaohang_grey, "招商银行服务热线(95555)"));
        mList.put(BCODE_ZHONGXIN, new Bank("中信银行", R.drawable.bank_logo_zhongxin, R.drawable.bank_icon_zhongxin, R.drawable
                .bank_icon_zhongxin_grey, "中信银行服务热线(95558)"));
        mList.put(BCODE_PUFA, new Bank("浦发银行", R.drawable.bank_logo_pufa, R.drawable.bank_icon_pufa, R.drawable
                .bank_icon_pufa_grey, "浦发银行服务热线(95528)"));
        mList.put(BCODE_XINGYE, new Bank("兴业银行", R.drawable.bank_logo_xinye, R.drawable.bank_icon_xinye, R.drawable
                .bank_icon_xinye_grey, "兴业银行服务热线(95561)"));
        mList.put(BCODE_GUANGDA, new Bank("光大银行", R.drawable.bank_logo_guangda, R.drawable.bank_icon_guangda, R.drawable
                .bank_icon_guangda_grey, "光大银行服务热线(95595)"));
        mList.put(BCODE_MINSHEN, new Bank("民生银行", R.drawable.bank_logo_minsheng, R.drawable.bank_icon_minsheng, R.drawable
                .bank_icon_minsheng_grey, "民生银行服务热线(95568)"));
        mList.put(BCODE_YOUCHU, new Bank("邮储银行", R.drawable.bank_logo_chuxu, R.drawable.bank_icon_chuxu, R.drawable
                .bank_icon_chuxu_grey, "邮储银行服务热线(95580)"));
        // Huaxia's grey slot holds the same drawable as its colored icon, so getBankLogoiconGreyID
        // returns the colored one for "017".
        mList.put(BCODE_HUAXIA, new Bank("华夏银行", R.drawable.bank_logo_huaxia, R.drawable.bank_icon_huaxia, R.drawable
                .bank_icon_huaxia, "华夏银行服务热线(95577)"));
        mList.put(BCODE_SHANGHAI, new Bank("上海银行", R.drawable.bank_logo_shanghai, R.drawable.bank_icon_shanghai, R.drawable
                .bank_icon_shanghai_grey, "上海银行服务热线(021-962888)"));
        mList.put(BCODE_GUANGFA, new Bank("广发银行", R.drawable.bank_logo_guangfa, R.drawable.bank_icon_guangfa, R.drawable
                .bank_icon_guangfa_grey, "广发银行服务热线(400-830-8003)"));
        mList.put(BCODE_PINGAN, new Bank("平安银行", R.drawable.bank_logo_pingan, R.drawable.bank_icon_pingan, R.drawable
                .bank_icon_pingan_grey, "平安银行服务热线(95511)"));
    }

    /**
     * Unknown or null codes give an empty string rather than null.
     */
    public static String getBankName(String id) {
        Bank bank = mList.get(id);
        return bank == null ? "" : bank.name;
    }

    /**
     * Returns the bank_logo drawable stored as resId, or 0 for an unknown code.
     */
    public static int getBankLogoResID(String id) {
        Bank bank = mList.get(id);
        return bank == null ? 0 : bank.resId;
    }

    public static int getBankLogoiconID(String id) {
        Bank bank = mList.get(id);
        return bank == null ? 0 : bank.iconId;
    }

    public static int getBankLogoiconGreyID(String id) {
        Bank bank = mList.get(id);
        return bank == null ? 0 : bank.iconGreyId;
    }

    /**
     * Returns the whole label, for example "工商银行服务热线(95588)" for "002", not just the number.
     */
    public static String getBankPhoneCall(String id) {
        Bank bank = mList.get(id);
        return bank == null ? "" : bank.phoneCall;
    }

    /**
     * Takes the text between the first "(" and the first ")" of the label, so
     * "上海银行服务热线(021-962888)" gives "021-962888"; an unknown code gives an empty string.
     */
    public static String getBankPhoneNumber(String id) {
        Bank bank = mList.get(id);
        String phoneNumber = "";
        if (bank != null) {
            String phoneCall = bank.phoneCall;
            phoneNumber = phoneCall.substring(phoneCall.indexOf("(") + 1, phoneCall.indexOf(")"));
        }
        return phoneNumber;
    }

}
