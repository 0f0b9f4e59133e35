/*
 * Shows a static help screen made of a product introduction and a numbered usage guide. Both are
 * held as HTML strings and rendered into two TextViews. The back key goes through the app-wide
 * go-back helper rather than the default handling.
 */
package com.elveza.android.fund.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;

public class HelpActivity extends BaseActivity {
    private final String guideText = "<b>使用指南：</b><br/>1.快捷查股：软件右上角的查询按钮,可让您通过“代码及简拼”快速找到您所关注的个股,智能快捷。<br/>2.自选股中心：包含行情、新闻、公告、研报、管理5大功能,全面囊括用户自选股的实时行情和即时资讯,增删管理方便。 <br/>3.资金流向：采用先进的云计算技术,精确分析成交单的交易瞬时流向和单数差关系,盘中即时还原揭示市场大单的流向。<br/>4.涨跌排行：将沪深个股按当天的涨跌幅排列,方便用户了解当天股价异动的个股。<br/>5.板块追踪：全面呈现行业、地区、概念各类板块的当前表现,便于抓住热点板块,并跟踪到各个行业的领涨股。<br/>6.委托交易：智能识别100多家券商电话交易,操作简单迅捷,盘中调用方便。<br/>7.社区股吧：股民互动交流的平台,第一时间与他人分享炒股心得。<br/>8.窗口小控件：用户可以自定义放置在桌面,方便用户实时了解自选股及沪深指数的最新行情。";
    private String introductionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        // This is built here rather than in a field initializer because getResources() needs the
        // activity to be attached to its context, which has happened by onCreate. The app name
        // resource is spliced into the heading, and each run of &nbsp; indents a paragraph.
        this.introductionText = "<b>产品简介：</b><br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + getResources().getString(R.string.app_name) + "手机版(android版)是一款集行情、资讯、社区于一体的新一代免费手机炒股软件。软件在设计和操作上充分考虑到android平台的特性与使用习惯,为该平台用户量身打造。<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;行情囊括沪深主板、中小板、创业板、股指期货、港股、全球指数等全方位金融市场行情数据。资讯包括24小时即时滚动新闻、股市直播、公司新闻、公司研究、报刊头条等多栏目海量资讯。特色功能包括资金排名、资金明细、信息地雷(新闻、公告、研报)、股吧等。";
        // initView reads introductionText, so it must run after the assignment above.
        // setContentView must also come first so that findViewById finds the views.
        initView();
    }

    @Override
    public void initView() {
        GTitleBar mTitleBar = (GTitleBar) findViewById(R.id.TitleBar);
        // Sets up the shared title bar with this screen's title, using the same call
        // HelpListActivity makes with its own title.
        TitleFactory.setTitlebar(this, mTitleBar, 10, "帮助说明");
        TextView introduction = (TextView) findViewById(R.id.introduction);
        // Html.fromHtml turns the <b>, <br> tags and &nbsp; entities into styled text; plain
        // setText would show the raw markup.
        introduction.setText(Html.fromHtml(this.introductionText));
        TextView guide = (TextView) findViewById(R.id.guide);
        guide.setText(Html.fromHtml(this.guideText));
    }

    @Override
    protected void getIntentData() {
    }

    @Override
    protected void setIntentData() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Defaults to true, so any key that falls through every branch is reported as consumed,
        // including every key while the activity is finishing.
        boolean handled = true;
        // menu (82) and search (84) keys are swallowed
        if (!isFinishing() && keyCode != 82) {
            // Only the first back event is acted on. Auto-repeat events from a held back key
            // return true without navigating, so holding the key does not call goBack repeatedly.
            if (keyCode == 4 && event.getRepeatCount() == 0) {
                FundApp.GoBack.goBack(this);
            } else if (keyCode != 84) {
                // Every other key gets the default handling.
                handled = super.onKeyDown(keyCode, event);
            }
        }
        return handled;
    }
}
