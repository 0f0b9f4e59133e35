/*
 * Sends stock list sync requests over one shared HttpHandler and logs whatever comes back. Callers
 * reach the lazily created singleton and call startSync or SyncOperation with an operation. The
 * matching SyncRequest factory builds a request, send hands it to the handler, and responses
 * return through the HttpListener callbacks on this same object. Nothing is sent unless
 * FundApp.mPassFlag is set, and stop discards the handler so the next send builds a new one.
 */
package com.elveza.android.fund.bean.stocksync;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.network.req.SyncRequest;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.HttpListener;
import com.elveza.android.network.http.RequestInterface;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialResponse;
import com.elveza.android.util.log.Logger;

/**
 * 
 * 同步管理类
 * 
 */
public class StockSyncManager implements HttpListener {
    private static final String TAG = "SyncManager";

    /** 执行对象 **/
    private HttpHandler mHttpHandler;

    private static StockSyncManager mSyncInstance = null;

    /**
     * synchronized makes concurrent first calls share a single instance.
     */
    public static synchronized StockSyncManager getInstance() {
        if (mSyncInstance == null) mSyncInstance = new StockSyncManager();

        return mSyncInstance;
    }

    private StockSyncManager() {
        if (mHttpHandler == null) {
            mHttpHandler = new HttpHandler(this, 1000);
        }
    }

    /**
     * 开始同步
     * 
     * @param iOperation 同步操作
     */
    public void startSync(SyncRequest.SyncOP iOperation, String stockStream) {
        // Passes the single stream on as args[0], which the add, delete and save operations read.
        SyncOperation(iOperation, stockStream);
    }

    /**
     * 触发HTTP请求,执行同步操作
     */
    public void SyncOperation(SyncRequest.SyncOP iOperation, String... args) {
        // When the flag is false the call returns without sending or reporting anything.
        // GETSTOCKLIST ignores args, but the other three cases read args[0], so calling them with
        // no arguments throws ArrayIndexOutOfBoundsException. Any other operation value reaches
        // default and sends nothing.
        if (FundApp.mPassFlag) {
            switch (iOperation) {
                case GETSTOCKLIST: {
                    RequestInterface request = SyncRequest.queryStockList();
                    send(request);
                }
                    break;
                case ADDSTOCKSIMPLE: {
                    RequestInterface request = SyncRequest.addStockSimple(args[0]);
                    send(request);
                }
                    break;
                case DELSTOCKSIMPLE: {
                    RequestInterface request = SyncRequest.delStockSimple(args[0]);
                    send(request);
                }
                    break;
                case SAVESTOCKLIST: {
                    RequestInterface request = SyncRequest.saveStockList(args[0]);
                    send(request);
                }
                    break;

                default:
                    break;
            }
        }
    }

    private void send(RequestInterface request) {
        // Recreates the handler after stop has cleared it, so sync keeps working after a stop.
        if (mHttpHandler == null) {
            mHttpHandler = new HttpHandler(this, 1000);
        }
        mHttpHandler.sendRequest(request);
    }

    public void stop() {
        if (mHttpHandler != null) {
            mHttpHandler.stop();
            mHttpHandler = null;
        }
    }

    @Override
    public void completed(ResponseInterface resp) {
        // Every response is cast to SpecialResponse and only logged, with its message id as the
        // tag and its content as the text.
        SpecialResponse response = (SpecialResponse) resp;
        Logger.i(String.valueOf(response.msg_id), response.content);
    }

    @Override
    public void exception(Exception e, HttpHandler handler) {
        Logger.v(TAG, "exception");
    }

    @Override
    public boolean acceptResponse(RequestInterface request) {
        return true;
    }
}
