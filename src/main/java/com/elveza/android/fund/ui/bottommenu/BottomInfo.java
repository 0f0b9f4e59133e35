/*
 * Footer view that polls a quote request and shows two index values with their change. onResume
 * creates the HTTP handler, sends one request and starts a thread that ticks every 70 ms and
 * resends about every 7 seconds; onPause stops both. Each response is parsed in httpCompleted,
 * formatted into four strings and posted to setHandler. The first time, setHandler shows them
 * directly; afterwards it slides the rows out and back in when a change string differs. The last
 * strings are kept in a static field shared by every instance, so a newly built view starts with
 * them.
 */
package com.elveza.android.fund.ui.bottommenu;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elveza.android.fund.R;
import com.elveza.android.fund.data.manager.HttpManager;
import com.elveza.android.fund.util.TimeManager;
import com.elveza.android.network.http.CommonRequest;
import com.elveza.android.network.http.CommonResponse;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.HttpListener;
import com.elveza.android.network.http.RequestInterface;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.StructRequest;
import com.elveza.android.network.http.StructResponse;

import java.text.DecimalFormat;

public class BottomInfo extends LinearLayout implements HttpListener {
    private TextView title1;
    private TextView price1;
    private TextView delta1;
    private TextView title2;
    private TextView price2;
    private TextView delta2;

    /**
     * Quote fields that httpCompleted fills from each response and getStockInfo returns; this view
     * never displays them.
     */
    private int close;
    private int money;
    private int high;
    private int low;
    private int open;
    private int oldprice;

    private ViewFlipper flipper;

    private LinearLayout price_layout;
    private LinearLayout scrollblock1;
    private LinearLayout scrollblock2;

    /**
     * Current slide animation and the distance used by both halves, so the return slide starts
     * exactly where the first slide ended.
     */
    private TranslateAnimation anim;
    private float srollerOffset;

    public void setRefreshHandler(Handler handler) {
        refreshHandler = handler;
    }

    /**
     * Optional handler that is sent an empty message with what 0 after each parsed response; while
     * it is null, nobody is notified.
     */
    private Handler refreshHandler;

    public void setTitle(String titleText1, String titleText2) {
        title1.setText(titleText1);
        title2.setText(titleText2);
    }

    /**
     * Order matters: the handler must exist before sendBottomRequest, which uses it without a null
     * check. Each call starts a new polling thread.
     */
    public void onResume() {
        isRun = true;

        if (mHttpHandler == null)
            mHttpHandler = new HttpHandler(this);



        sendBottomRequest();
        new Thread(new AutoReqThread()).start();
    }

    /**
     * Clearing isRun lets the polling loop end at its next check after the current sleep; dropping
     * the handler makes the next onResume build a fresh one.
     */
    public void onPause() {
        isRun = false;
        if (mHttpHandler != null) {
            mHttpHandler.stop();
            mHttpHandler = null;
        }
    }

    public BottomInfo(Context context) {
        super(context);

        init(context);
    }

    public BottomInfo(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private HttpHandler mHttpHandler;
    /**
     * Default code used until setRequest receives a non-null one; a code passed in stays in effect
     * for later requests.
     */
    private String code = "SH600000";
    private boolean isRun = false;
    /**
     * Tick counter for AutoRepaint; reaching 100 triggers a request, and sendBottomRequest resets
     * it to 0.
     */
    private int iFlashIndex = 0;

    @Override
    public void completed(ResponseInterface resp_obj) {
        try {
            httpCompleted(resp_obj);
        } catch (Exception e) {
        }
    }

    /**
     * Polling loop: each pass calls AutoRepaint and then sleeps 70 ms, so 100 ticks give roughly 7
     * seconds between automatic requests. An interrupt restores the interrupt flag, and the loop
     * keeps running while isRun is true.
     */
    class AutoReqThread implements Runnable {

        @Override
        public void run() {
            while (isRun) {
                AutoRepaint();
                try {
                    Thread.sleep(70);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }

    }

    /**
     * A null argument keeps the current code. Either way, the request is built for whatever code
     * now holds; for example, setRequest(null) on a fresh view targets SH600000.
     */
    public StructRequest setRequest(String _code) {
        if (_code != null)
            code = _code;
        return HttpManager.createReq2203(code);
    }

    /**
     * Slot 0 stays 0. Slots 1 to 6 hold open, high, low, close, money and oldprice from the last
     * response.
     */
    public int[] getStockInfo() {
        int[] info = new int[7];
        info[1] = open;
        info[2] = high;
        info[3] = low;
        info[4] = close;
        info[5] = money;
        info[6] = oldprice;
        return info;
    }

    public void httpCompleted(ResponseInterface resp_obj) {
        // Only the data block for type 2203 is used. If the response carries none, no field
        // changes and no message is sent.
        byte[] tmp = ((CommonResponse) resp_obj).getData(2203);

        if (tmp != null) {
            StructResponse response = new StructResponse(tmp);

            // The fields are read in a fixed order. The unassigned reads keep later values
            // aligned, so removing one would shift every following field.
            close = response.readInt();
            response.readInt();
            money = response.readInt() ;
            high = response.readInt() ;
            low = response.readInt() ;
            open = response.readInt() ;
            oldprice = response.readInt() ;
            response.readInt();
            response.readInt();
            response.readInt();
            // The last four ints are two current index values, each followed by its comparison
            // value; the code divides them by 100 to get two decimals.
            int SHIndex = response.readInt();
            int SHIndexYesterday = response.readInt();
            int SZIndex = response.readInt();
            int SZIndexYesterday = response.readInt();

            if (refreshHandler != null) {
                refreshHandler.sendEmptyMessage(0);
            }

            // Slots 0 to 3 hold price, change, price and change for the first and second rows.
            String[] tempStr = new String[4];
            DecimalFormat df2 = new DecimalFormat("#0.00");
            df2.setPositivePrefix("+");

            // A comparison value of zero or less gives no base, so the change shows a dash. For
            // example, 305123 against 304000 gives +11.23, the reverse gives -11.23, and equal
            // values give 0.00 with no sign.
            if (SHIndexYesterday <= 0) {
                tempStr[1] = "—";
            } else {
                if (SHIndex == SHIndexYesterday) {
                    tempStr[1] = "0.00";
                } else {
                    tempStr[1] = df2.format((SHIndex - SHIndexYesterday) / 100d);
                }
            }
            if (SZIndexYesterday <= 0) {
                tempStr[3] = "—";
            } else {
                if (SZIndex == SZIndexYesterday) {
                    tempStr[3] = "0.00";
                } else {
                    tempStr[3] = df2.format((SZIndex - SZIndexYesterday) / 100d);
                }
            }
            // The plus prefix is cleared so the prices carry no sign; for example, 305123 formats
            // as 3051.23.
            df2.setPositivePrefix("");
            tempStr[0] = df2.format(SHIndex / 100d);
            tempStr[2] = df2.format(SZIndex / 100d);

            // Posting through setHandler moves the view update onto the looper that the handler
            // was created with; a fresh array is sent each time.
            Message message = new Message();
            message.obj = new String[]{tempStr[0], tempStr[1], tempStr[2], tempStr[3]};
            setHandler.sendMessage(message);
        }
    }

    Context mContext;

    /**
     * The first character of each change string picks the row colour. A plus gives red, and a
     * minus followed by more text gives green. A lone minus or anything else, such as 0.00 or the
     * dash, gives black. Price and change in a row share that colour. Calling this clears
     * firstTime, so later updates animate.
     */
    public void setInfo(String price1Text, String delta1Text, String price2Text,
                        String delta2Text) {

        firstTime = false;
        int color1, color2;

        if (delta1Text.charAt(0) == '+') {
            color1 = mContext.getResources().getColor(R.color.datecolor_red);
        } else if (delta1Text.charAt(0) == '-') {
            if (delta1Text.length() == 1) {
                color1 = Color.BLACK;
            } else {
                color1 = mContext.getResources().getColor(R.color.datecolor_green);
            }
        } else {
            color1 = Color.BLACK;
        }

        if (delta2Text.charAt(0) == '+') {
            color2 = mContext.getResources().getColor(R.color.datecolor_red);
        } else if (delta2Text.charAt(0) == '-') {
            if (delta2Text.length() == 1) {
                color2 = Color.BLACK;
            } else {
                color2 = mContext.getResources().getColor(R.color.datecolor_green);
            }
        } else {
            color2 = Color.BLACK;
        }

        price1.setTextColor(color1);
        price1.setText(price1Text);
        delta1.setTextColor(color1);
        delta1.setText(delta1Text);

        price2.setTextColor(color2);
        price2.setText(price2Text);
        delta2.setTextColor(color2);
        delta2.setText(delta2Text);
    }

    /**
     * After inflating, the last strings seen by any instance are restored from the static TextTmp.
     * Doing so also clears firstTime, so the next response animates instead of replacing the
     * values directly.
     */
    private void init(Context context) {
        mContext = context;
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) context.getSystemService(infService);
        li.inflate(R.layout.bottominfo, this);

        price_layout = (LinearLayout) findViewById(R.id.price_layout);
        scrollblock1 = (LinearLayout) findViewById(R.id.scrollblock1);
        scrollblock2 = (LinearLayout) findViewById(R.id.scrollblock2);

        title1 = (TextView) findViewById(R.id.infotitle1);
        price1 = (TextView) findViewById(R.id.infoprice1);
        delta1 = (TextView) findViewById(R.id.infodelta1);

        title2 = (TextView) findViewById(R.id.infotitle2);
        price2 = (TextView) findViewById(R.id.infoprice2);
        delta2 = (TextView) findViewById(R.id.infodelta2);

        flipper = (ViewFlipper) findViewById(R.id.flipper);

        if (TextTmp != null)
            setInfo(TextTmp[0], TextTmp[1], TextTmp[2], TextTmp[3]);

    }

    /**
     * Static, so all instances share it and it outlives any single view.
     */
    private static String[] TextTmp;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructed this view.
     */
    public Handler setHandler = new Handler() {
        public void handleMessage(Message msg) {
            // The received strings replace TextTmp before they are displayed, so they become the
            // values the next init restores.
            TextTmp = (String[]) msg.obj;

            if (firstTime)  // 第一次进入，无滚动动画
            {
                setInfo(TextTmp[0], TextTmp[1], TextTmp[2], TextTmp[3]);
            } else {
                // New values are animated in when either delta has changed.
                if (!delta2.getText().toString().trim().equals(TextTmp[3])
                        || !delta1.getText().toString().trim().equals(TextTmp[1])) {
                    translateViewToNorth(TextTmp);
                }
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        // Stopping the flipper on detach halts its automatic flipping once the view leaves the
        // window.
        flipper.stopFlipping();
        flipper.destroyDrawingCache();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean acceptResponse(RequestInterface request) {
        // Every response is accepted, so each finished request reaches completed.
        return true;
    }

    @Override
    public void exception(Exception exception, HttpHandler handler) {

    }

    /**
     * Runs on the polling thread, not the UI thread. Every 100th tick sends a request, but only
     * while TimeManager.isRunning() returns true; otherwise the counter simply restarts from 0.
     */
    public void AutoRepaint() {
        iFlashIndex++;
        if (iFlashIndex >= 100) {
            iFlashIndex = 0;
            if (TimeManager.isRunning())
                autoSend();
        }
    }

    /**
     * Wraps sendBottomRequest so that a failure prints its stack trace instead of ending the
     * polling thread.
     */
    private void autoSend() {
        try {
            sendBottomRequest();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void sendBottomRequest() {
        // Resetting the counter puts the next automatic request about 100 ticks after this one,
        // whether this call came from onResume or from polling.
        iFlashIndex = 0;

        StructRequest structRequest = setRequest(null);
        // Server type 1 is set on every request before it is wrapped and sent.
        structRequest.setServerType((byte) 1);
        RequestInterface request = new CommonRequest(structRequest, 0);
        mHttpHandler.sendRequest(request);
    }

    private boolean firstTime = true;

    /**
     * Slides both blocks up by price_layout's layout height over 500 ms. When that ends, it clears
     * the animations, writes the new strings and starts the slide back. The parameter hides the
     * static field, so the strings shown are the ones passed in, not whatever TextTmp holds by
     * then.
     */
    private void translateViewToNorth(final String[] TextTmp) {

        ViewGroup.LayoutParams params = price_layout.getLayoutParams();
        srollerOffset = params.height;

        anim = new TranslateAnimation(0, 0, 0, -srollerOffset);

        anim.setDuration(500);
        anim.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation arg0) {

            }

            public void onAnimationRepeat(Animation arg0) {

            }

            public void onAnimationEnd(Animation arg0) {
                scrollblock1.clearAnimation();
                scrollblock2.clearAnimation();

                setInfo(TextTmp[0], TextTmp[1], TextTmp[2], TextTmp[3]);

                translateViewFromSouth();
            }
        });

        scrollblock1.startAnimation(anim);
        scrollblock2.startAnimation(anim);
    }

    /**
     * Second half of the swap: the blocks start srollerOffset below their place and return over
     * 500 ms, then their animations are cleared.
     */
    private void translateViewFromSouth() {
        anim = new TranslateAnimation(0, 0, srollerOffset, 0);
        anim.setDuration(500);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation arg0) {

            }

            public void onAnimationRepeat(Animation arg0) {

            }

            public void onAnimationEnd(Animation arg0) {
                scrollblock1.clearAnimation();
                scrollblock2.clearAnimation();

            }
        });

        scrollblock1.startAnimation(anim);
        scrollblock2.startAnimation(anim);
    }
}
