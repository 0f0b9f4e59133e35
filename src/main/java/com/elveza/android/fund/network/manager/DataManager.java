/*
 * Runs as a bound Android service that issues HTTP requests for stock suggestions, forum lists and
 * articles, news, blogs and feedback reports. Each query method fills an HttpRequest with the
 * caller's Handler, a numeric msg_id and a URL, then passes it to one HttpRequester held in a
 * static field. Results are handled by DataHandler, which onCreate publishes as Request.dmHandler.
 * Its switch on msg_id decides how hr.response becomes the Message sent back to the caller's
 * Handler. onStart starts the shared requester and onDestroy stops it.
 */
package com.elveza.android.fund.network.manager;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.elveza.android.fund.feedback.DataOperation;
import com.elveza.android.fund.guba.model.GubaArticleInfo;
import com.elveza.android.fund.guba.model.GubaReplyInfo;
import com.elveza.android.fund.guba.util.GubaListHandler;
import com.elveza.android.fund.guba.util.GubaListHandler2;
import com.elveza.android.fund.guba.util.GubaReplyParser;
import com.elveza.android.fund.info.util.InfoListHandler;
import com.elveza.android.fund.info.util.InfoModel;
import com.elveza.android.fund.info.util.InfoSearchHandler;
import com.elveza.android.fund.network.HttpRequest;
import com.elveza.android.fund.network.HttpRequester;
import com.elveza.android.fund.network.Request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 负责网络通信连接的服务
 */
public class DataManager extends Service
{
    /**
     * Static, so every DataManager instance and every binding share this requester and its start
     * and stop state.
     */
    private static HttpRequester http = new HttpRequester();
    /**
     * Returned from onBind so in-process clients can call the query methods directly on this
     * instance.
     */
    private final IBinder mBinder = new LocalBinder();
    /**
     * Created with no explicit Looper, so it handles messages on the thread that constructs the
     * service.
     */
    private final DataHandler _dh = new DataHandler();
    // 板块类型：自选股
    public static final int BANKUAI_TYPE_SELFSTOCK = 9;
    private final HashMap<Byte, HashMap<String, Short>> _symbolIndex = new HashMap<Byte, HashMap<String, Short>>();

    /**
     * 股票联想查询
     * 
     * @param handler 消息处理器
     * @param key 查询关键字
     */
    public void queryStock(Handler handler, String key)
    {
        HttpRequest hr = new HttpRequest();
        hr.handler = handler;

        try
        {
            // Id 16 has no case in DataHandler, so the caller receives the HttpRequest itself in
            // obj and must read its response there.
            hr.msg_id = 16;
            // The key is converted with gb2312 before being appended; if the conversion throws,
            // the exception is only printed and the request is still sent.
            hr.url = "http://suggest.fundapp.example/SuggestData/Default.aspx?input="
                    + DataOperation.convertSearchContent(key, "gb2312");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        http.Request(hr, true);
    }

    // 查找股吧
    public void gubaTitleSearch(Handler handler, String keyword, String cur)
    {
        HttpRequest hr = new HttpRequest();
        hr.handler = handler;
        hr.msg_id = 12;
        // keyword and cur are appended without encoding, so callers pass URL-ready text; the raw
        // response string comes back under id 12.
        hr.url = "http://gubaf10.fundapp.example/search2.aspx?search_content=" + keyword + "&page=" + cur;

        http.Request(hr, true);
    }

    // 通过infoId获取gubaId,以便查看原文
    public void infoIdConvertToGubaId(Handler handler, String infoId)
    {
        HttpRequest hr = new HttpRequest();
        hr.handler = handler;
        hr.msg_id = 14;
        // The directory is the last three characters of infoId, e.g. "12345" gives
        // .../cjpl/345/zwpl_icom12345.js; an infoId shorter than three characters makes substring
        // throw.
        hr.url = "http://gubapost.fundapp.example/channel/cjpl/"
                + infoId.substring(infoId.length() - 3, infoId.length()) + "/zwpl_icom" + infoId + ".js";
        hr.encoding = "UTF-8";
        http.Request(hr, true);
    }

    // 搜索新闻
    public void infoSearch(Handler handler, String keyword, int row, String cur)
    {
        HttpRequest hr = new HttpRequest();
        hr.handler = handler;
        hr.msg_id = 13;
        hr.encoding = "UTF-8";
        // Only spaces in the keyword are escaped, as %20; row becomes itemnum and cur is sent as
        // t. The reply comes back as an InfoModel list under id 13.
        hr.url = "http://203.0.113.130:8083/fundapp/SearchXml.aspx?searchclass=news&q=" + keyword.replace(" ", "%20")
                + "&t=" + cur + "&itemnum=" + row;
        http.Request(hr, true);
    }

    // 股吧证券列表查询 1.0
    public void queryGubaList(Handler handler, String exchange_id, int rows, int cur)
    {
        HttpRequest hr = new HttpRequest();
        hr.handler = handler;

        // The reply arrives as a GubaArticleInfo list in obj, with the parser's count in arg1.
        hr.msg_id = 1;
        if (exchange_id.equalsIgnoreCase("zblist"))
        {
            hr.url = "http://guba.fundapp.example/get_code_by_xml2.aspx?code=" + exchange_id + "&num=" + rows + "&page="
                    + cur;
        }
        else
            hr.url = "http://guba.fundapp.example/get_code_by_xml2.aspx?code=" + exchange_id + "&num=" + rows + "&page="
                    + cur;
        http.Request(hr, true);
    }

    // 获取guba 热点列表
    public void queryGubaHotList(Handler handler)
    {
        HttpRequest hr = new HttpRequest();
        hr.handler = handler;
        // Parsed with GubaListHandler into a GubaArticleInfo list.
        hr.msg_id = 3;

        hr.url = "http://guba.fundapp.example/get_type_by_xml.aspx?id=zbzdlist";
        http.Request(hr, true);
    }

    /**
     * 获取guba 热门吧列表
     */
    public void queryGubaHotChannelList(Handler handler)
    {
        HttpRequest hr = new HttpRequest();
        hr.handler = handler;
        // Id 7 returns the raw response string without parsing.
        hr.msg_id = 7;
        hr.encoding_cm = "gb2312";
        hr.url = "http://guba.fundapp.example/html/default_rm_bar.html";
        http.Request(hr, true);
    }

    /**
     * 查询股吧文章内容
     */
    public void queryGubaArticleContent(Handler handler, String exchangeId, String id, String page)
    {
        HttpRequest hr = new HttpRequest();
        hr.handler = handler;
        // Id 4 returns a map holding the title, body replies, publish time and reply list, built
        // in processHttpRequest.
        hr.msg_id = 4;
        hr.url = "http://guba.fundapp.example/gzhengwenhuifu.aspx?code=" + exchangeId + "&id=" + id + "&page=" + page;
        http.Request(hr, true);
    }

    public void sendFeedBackInfo(Handler handler, String env, int type)
    {
        HttpRequest hr = new HttpRequest();
        hr.handler = handler;
        try
        {
            // If gbk is unsupported, the exception is printed and env is sent unencoded.
            env = URLEncoder.encode(env, "gbk");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        hr.msg_id = 22;
        // type picks the report endpoint: 1 environment, 2 action log, 3 widget, 4 error; this
        // method sets no url for any other type.
        if (type == 1)// 手机环境信息
        {
            hr.url = "http://ustat.fundapp.example/report/android_env?d=" + env;
        }
        else if (type == 2)// 行为日志信息
        {
            hr.url = "http://ustat.fundapp.example/report/android_action?d=" + env;
        }
        else if (type == 3) {
            hr.url = "http://ustat.fundapp.example/report/android_widget?d=" + env;
        }
        else if (type == 4) // 出错信息
        {
            hr.url = "http://ustat.fundapp.example/report/android_err?d=" + env;
        }
        http.Request(hr, true);
    }

    public void queryMyStockInfoContent(Handler handler, String url)
    {
        HttpRequest hr = new HttpRequest();
        hr.handler = handler;
        hr.msg_id = 11;
        // The caller supplies the whole URL; the response comes back unparsed in obj under id 11.
        hr.url = url;
        hr.encoding = "UTF-8";
        hr.isNewLine = true;
        http.Request(hr, true);
    }

    // 手机版的滚动信息
    public void queryInfoScrollNews(Handler handler)
    {
        HttpRequest hr = new HttpRequest();
        hr.handler = handler;
        // Id 6 parses the XML reply into an InfoModel list through InfoListHandler.
        hr.msg_id = 6;

        hr.url = "http://203.0.113.6:8848/Channel/0.xml";
        http.Request(hr, true);
    }

    public void queryInfoTodayNews(Handler handler)
    {
        HttpRequest hr = new HttpRequest();
        hr.handler = handler;
        hr.msg_id = 9;
        hr.encoding = "UTF-8";
        hr.url = "http://www.fundapp.example/default.aspx";
        http.Request(hr, true);
    }

    public void queryBlog48Hours(Handler handler)
    {
        HttpRequest hr = new HttpRequest();
        hr.encoding = "UTF-8";
        hr.handler = handler;
        hr.msg_id = 10;

        hr.url = "http://blog.fundapp.example/48hour.html";
        http.Request(hr, true);
    }

    public void queryBlogRanking(Handler handler)
    {
        HttpRequest hr = new HttpRequest();
        hr.encoding = "UTF-8";
        hr.handler = handler;
        // Id 18 has no DataHandler case, so the caller receives the HttpRequest object rather than
        // a string.
        hr.msg_id = 18;

        hr.url = "http://blog.fundapp.example/caijing.html";
        http.Request(hr, true);
    }

    // 股吧分类
    public void queryGubaItemList(Handler handler)
    {
        HttpRequest hr = new HttpRequest();
        hr.encoding = "UTF-8";
        hr.handler = handler;
        hr.msg_id = 15;

        hr.url = "http://guba.fundapp.example/gblb.html";
        http.Request(hr, true);
    }

    // 股吧搜索
    public void queryGubaSearch(Handler handler, String keyWord)
    {
        HttpRequest hr = new HttpRequest();
        hr.handler = handler;
        hr.msg_id = 17;

        // Order matters: spaces become %20 first, and then every % including those becomes %25, so
        // "a b" reaches convertSearchContent as "a%2520b".
        keyWord = keyWord.replace(" ", "%20");
        keyWord = keyWord.replace("%", "%25");
        keyWord = DataOperation.convertSearchContent(keyWord, "gb2312");
        hr.url = "http://gubaf10.fundapp.example/search1.aspx?search_content=" + keyWord + "&search_type=%B9%C9%B0%C9";
        http.Request(hr, true);
    }

    /**
     * Lets a client bound in the same process get this service instance;
     * DataManagerServiceConnection casts to it.
     */
    public class LocalBinder extends Binder
    {
        public DataManager getService()
        {
            return DataManager.this;
        }
    }

    private final class DataHandler extends Handler
    {

        @Override
        public void handleMessage(Message msg)
        {
            if (msg.obj instanceof Request)
            {
                processRequest(msg);

            }
            else if (msg.obj instanceof HttpRequest)
            {
                processHttpRequest(msg);

            }

        }

        private void processRequest(Message msg)
        {

        }

        /**
         * Turns a finished HttpRequest into a new Message for the caller's Handler: msg_id picks
         * the parser and the result goes into obj, arg1 or arg2, while what stays 0. Every branch,
         * including the early break in case 14, ends at sendMessage.
         */
        private void processHttpRequest(Message msg)
        {
            HttpRequest hr = (HttpRequest) msg.obj;
            Message msg_new = new Message();
            switch (hr.msg_id)
            {
                case 1:
                    GubaListHandler2 handler = new GubaListHandler2();
                    ArrayList<GubaArticleInfo> list = handler.getList(hr.response);
                    msg_new.obj = list;
                    // arg1 carries the total reported by the parser, so the caller can page
                    // through results.
                    msg_new.arg1 = handler.getCount();
                    break;
                case 3:
                    GubaListHandler gubaHotListHandler = new GubaListHandler();
                    ArrayList<GubaArticleInfo> gubaHotList = gubaHotListHandler.getList(hr.response);
                    msg_new.obj = gubaHotList;
                    break;
                case 4:

                    GubaListHandler acticleHandler = new GubaListHandler();

                    HashMap<String, Object> hm = new HashMap<String, Object>();
                    // Callers read back the keys "biaoti" and "huifu", plus "pubtime" and "reply"
                    // added below.
                    hm.put("biaoti", acticleHandler.getContent(hr.response, "biaoti"));
                    hm.put("huifu", acticleHandler.getContent(hr.response, "huifu"));

                    // The start skips the label and its five-character prefix, which includes the
                    // full-width colon; the end is the next "</div>". If substring throws, for
                    // example when no "</div>" follows and end1 is -1, pubtime becomes "unknow".
                    int start1 = hr.response.indexOf("发表时间") + "发表时间：".length();
                    int end1 = hr.response.indexOf("</div>", start1);
                    try
                    {
                        String pubtime = hr.response.substring(start1, end1);
                        hm.put("pubtime", pubtime);
                    }
                    catch (Exception e)
                    {
                        hm.put("pubtime", "unknow");
                        e.printStackTrace();
                    }

                    // 解析回复列表
                    GubaReplyParser gubaReplyParser = new GubaReplyParser();
                    ArrayList<GubaReplyInfo> repliesList = gubaReplyParser.gubaReplyParser(hr.response);

                    hm.put("reply", repliesList);
                    msg_new.obj = hm;

                    break;
                case 8:
                    // arg1 is 1 for a trimmed, case-insensitive "ok" or for a response containing
                    // the second marker text; a null or any other response gives -1.
                    if (hr.response != null && hr.response.trim().equalsIgnoreCase("ok"))
                    {
                        msg_new.arg1 = 1;
                    }
                    else if (hr.response != null && hr.response.trim().contains("垃圾"))
                    {
                        msg_new.arg1 = 1;
                    }
                    else
                    {
                        msg_new.arg1 = -1;
                    }
                    break;

                case 5:
                    // Same "ok" check as case 8 but without the extra marker, so anything else,
                    // including null, gives -1.
                    if (hr.response != null && hr.response.trim().equalsIgnoreCase("ok"))
                    {
                        msg_new.arg1 = 1;
                    }
                    else
                    {
                        msg_new.arg1 = -1;
                    }
                    break;
                case 6:
                    InfoListHandler infohandler = new InfoListHandler();
                    ArrayList<InfoModel> listInfo = infohandler.getList(hr.response);
                    msg_new.obj = listInfo;
                    break;
                // Cases 7, 9 to 12, 15, 17 and 22 all pass the raw response string through
                // unchanged.
                case 7:
                    msg_new.obj = hr.response;
                    break;
                case 9:
                    msg_new.obj = hr.response;
                    break;
                case 10:
                    msg_new.obj = hr.response;
                    break;
                case 11:
                    msg_new.obj = hr.response;
                    break;
                case 12:
                    msg_new.obj = hr.response;
                    break;
                case 13:
                    InfoSearchHandler searchHandler = new InfoSearchHandler();
                    String result = hr.response;
                    // Red highlight span tags are removed before parsing, so InfoSearchHandler
                    // sees plain text.
                    result = result.replace("<span style=\"color:red;\">", "");
                    result = result.replace("</span>", "");
                    ArrayList<InfoModel> searchList = searchHandler.getList(result);
                    msg_new.obj = searchList;
                    break;
                case 14:
                    String resultStr = hr.response;
                    try
                    {
                        // A not-found reply gives arg1 = arg2 = 0; this break leaves the switch,
                        // so the message is still sent.
                        if (hr.response.contains("文件未找到"))
                        {
                            msg_new.arg1 = 0;
                            msg_new.arg2 = 0;
                            break;
                        }

                        // Expects at least two ';'-separated name=value pairs, e.g. "a=12;b=34"
                        // gives arg1 12 and arg2 34; any parse or index error falls to the catch
                        // and gives 0, 0.
                        int cmt_wiki = Integer.parseInt(resultStr.split(";")[0].split("=")[1]);
                        int info_id = Integer.parseInt(resultStr.split(";")[1].split("=")[1]);
                        msg_new.arg1 = cmt_wiki;
                        msg_new.arg2 = info_id;
                    }
                    catch (Exception e)
                    {
                        msg_new.arg1 = 0;
                        msg_new.arg2 = 0;
                    }
                    break;
                case 15:
                    msg_new.obj = hr.response;
                    break;
                case 17:
                    msg_new.obj = hr.response;
                    break;
                case 22:
                    msg_new.obj = hr.response;
                    break;

                default:
                    // Unmatched ids such as 16 and 18 return the HttpRequest itself, so the caller
                    // must read its response field.
                    msg_new.obj = hr;
                    break;
            }
            hr.handler.sendMessage(msg_new);
        }

    }

    @Override
    public IBinder onBind(Intent i)
    {
        return mBinder;
    }

    @Override
    public void onCreate()
    {
        // Only through this static field does _dh become reachable from outside the service.
        Request.dmHandler = _dh;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Stops the static requester, which every user of DataManager shares.
        http.stop();
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startid)
    {
        // Runs on each start command, including the startService call made by every
        // DataManagerServiceConnection constructor.
        http.start();
    }

}
