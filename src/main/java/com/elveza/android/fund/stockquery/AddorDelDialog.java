/*
 * Adds a fund to, or removes it from, the user's own list kept in FundApp, depending on the fund's
 * added flag. The Bundle must carry a Fund under "stock". "isDialogShow" (true when absent)
 * chooses between asking first in an AlertDialog and acting at once. A change updates both FundApp
 * collections, flips the flag, writes the list to a text file on a new thread, sends a sync
 * request, and posts the Bundle with the updated Fund to the Handler. The Handler is also told on
 * cancel and the back key.
 */
package com.elveza.android.fund.stockquery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.bean.Fund;
import com.elveza.android.fund.bean.stocksync.StockSyncManager;
import com.elveza.android.fund.network.req.SyncRequest;
import com.elveza.android.fund.util.TextFileOperation;

/**
 * 加入自选股对话框类，isDialogShow为true时显示加入、删除对话框， isDialogShow为false时不显示对话框，直接加入、删除。
 * 
 * 
 */
public class AddorDelDialog {
    private static final String TAG = "AddorDelDialog";

    private FundApp global = null;

    private Activity ac;
    private Fund stock;
    private Handler handler;
    private Bundle bundle;
    private boolean isDialogShow = false;
    /**
     * A snapshot of the flag taken at construction; it chooses add or delete only on the no-dialog
     * path.
     */
    private boolean isAdded = false;

    public AddorDelDialog(Activity ac, final Bundle bundle, Handler handler) {
        global = FundApp.getFundAppInstance();
        this.ac = ac;
        this.bundle = bundle;
        this.handler = handler;
        // A missing "stock" entry makes the later getmIsAdd call throw.
        this.stock = (Fund) bundle.get("stock");
        this.isDialogShow = bundle.getBoolean("isDialogShow", true);
        isAdded = stock.getmIsAdd();
        if (isDialogShow) {
            this.funAddorDel(stock.getmIsAdd());
        } else {
            if (isAdded) {
                int index = global.getStockIndex(stock.getmFundCode()); // index是要删除的股票在SelfStockList里面的位置
                global.removeFromVecFreeStock(stock.getmFundCode());
                global.removeSelfStockList(index);
                stock.setmIsAdd(false);

                String fileName;

                // mPassFlag picks the file: syncstock.txt when set, blog.txt otherwise. Every
                // change path makes the same choice.
                if (FundApp.mPassFlag) {
                    fileName = "syncstock.txt";
                } else {
                    fileName = "blog.txt";
                }

                // The writer reads the list from FundApp when it runs, and it starts after the
                // removals above, so it saves the updated list.
                new Thread(new WriteToText(fileName)).start();

                // The sync call is made on this no-dialog path and in the dialog confirm
                // handlers.
                StockSyncManager.getInstance().SyncOperation(SyncRequest.SyncOP.DELSTOCKSIMPLE, stock.getmFundCode());

                if (handler != null) {
                    Message msg = new Message();
                    // The Fund is put back into the Bundle, so the receiver sees its new added
                    // flag in msg.obj.
                    bundle.putSerializable("stock", stock);
                    msg.obj = bundle;
                    handler.sendMessage(msg);
                }
            } else {
                // Here the flag is set before the collections change, while the dialog path sets
                // it after the sync call; on both paths it is set before the message is sent.
                stock.setmIsAdd(true);
                global.addToVecFreeStock(stock.getmFundCode());
                String[] temp = {stock.getmFundCode(), stock.getmFundNameWithType()};
                global.addToSelfStockList(temp);

                String s;
                if (FundApp.mPassFlag) {
                    s = "syncstock.txt";
                } else {
                    s = "blog.txt";
                }

                new Thread(new WriteToText(s)).start();

                StockSyncManager.getInstance().SyncOperation(SyncRequest.SyncOP.ADDSTOCKSIMPLE, stock.getmFundCode());

                if (handler != null) {
                    Message msg = new Message();
                    bundle.putSerializable("stock", stock);
                    msg.obj = bundle;
                    handler.sendMessage(msg);
                }
            }
        }
    }

    public AddorDelDialog(Activity ac, final Bundle bundle) {
        this(ac, bundle, null);
    }

    /**
     * 显示对话框时，根据hasAdded参数判断为删除对话框或是加入对话框。
     * 
     * @param hasAdded 该自选股是否已加入列表。
     */
    private void funAddorDel(boolean hasAdded) {

        // The first two characters of the code are dropped, so an 8-character code shows its last
        // 6. The code must be at least two characters long.
        String temp = "名称 :" + stock.getmFundName() + "  (" + stock.getmFundCode().substring(2) + ")\n\n";

        if (hasAdded) {
            temp += "确定删除?";
            new AlertDialog.Builder(ac).setTitle("删除自选股").setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (handler != null) {
                            Message msg = new Message();
                            bundle.putSerializable("stock", stock);
                            msg.obj = bundle;
                            handler.sendMessage(msg);
                        }
                    }
                    // Returning false leaves the back key to the dialog's normal handling, so the
                    // dialog still closes after the Handler has been told.
                    return false;
                }
            }).setMessage(temp).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dlg, int which) {
                    // Takes the same steps as the no-dialog delete path in the constructor.
                    int index = global.getStockIndex(stock.getmFundCode()); // index是要删除的股票在SelfStockList里面的位置
                    global.removeFromVecFreeStock(stock.getmFundCode());
                    global.removeSelfStockList(index);
                    stock.setmIsAdd(false);
                    String s;
                    if (FundApp.mPassFlag) {

                        s = "syncstock.txt";
                    } else {
                        s = "blog.txt";
                    }
                    new Thread(new WriteToText(s)).start();
                    StockSyncManager.getInstance().SyncOperation(SyncRequest.SyncOP.DELSTOCKSIMPLE, stock.getmFundCode());
                    if (handler != null) {
                        Message msg = new Message();
                        bundle.putSerializable("stock", stock);
                        msg.obj = bundle;
                        handler.sendMessage(msg);
                    }
                    dlg.cancel();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dlg, int which) {
                    if (handler != null) {
                        Message msg = new Message();
                        bundle.putSerializable("stock", stock);
                        msg.obj = bundle;
                        handler.sendMessage(msg);
                    }
                    dlg.cancel();
                }
            }).show();

        } else {
            temp += "确定加入?";
            new AlertDialog.Builder(ac).setTitle("加入自选股").setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (handler != null) {
                            Message msg = new Message();
                            bundle.putSerializable("stock", stock);
                            msg.obj = bundle;
                            handler.sendMessage(msg);
                        }
                    }
                    return false;
                }
            }).setMessage(temp).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dlg, int which) {
                    // If FundApp already holds the code, nothing changes and a notice is shown.
                    // The Handler is told only when the notice's button is pressed.
                    if (global.vecFreeStockHasStock(stock.getmFundCode())) {
                        new AlertDialog.Builder(ac).setMessage("该股票已加入自选股")
                                .setPositiveButton("返回", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dlg, int which) {
                                        if (handler != null) {
                                            Message msg = new Message();
                                            bundle.putSerializable("stock", stock);
                                            msg.obj = bundle;
                                            handler.sendMessage(msg);
                                        }
                                    }
                                }).show();
                        // Closes the confirm dialog at once, leaving only the notice on screen.
                        dlg.cancel();
                    } else {
                        global.addToVecFreeStock(stock.getmFundCode());

                        String[] temp = new String[2];
                        temp[0] = stock.getmFundCode();
                        temp[1] = stock.getmFundNameWithType();
                        global.addToSelfStockList(temp);

                        String s;
                        if (FundApp.mPassFlag) {
                            s = "syncstock.txt";
                        } else {
                            s = "blog.txt";
                        }
                        new Thread(new WriteToText(s)).start();
                        StockSyncManager.getInstance().SyncOperation(SyncRequest.SyncOP.ADDSTOCKSIMPLE, stock.getmFundCode());
                        stock.setmIsAdd(true);

                        if (handler != null) {
                            Message msg = new Message();
                            bundle.putSerializable("stock", stock);
                            msg.obj = bundle;
                            handler.sendMessage(msg);
                        }
                        dlg.cancel();
                    }
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dlg, int which) {
                    if (handler != null) {
                        Message msg = new Message();
                        bundle.putSerializable("stock", stock);
                        msg.obj = bundle;
                        handler.sendMessage(msg);
                    }
                    dlg.cancel();
                }
            }).show();
        }
    }

    /**
     * Builds the file text as "code,name;" for each entry in list order, so entries ("A","a") and
     * ("B","b") give "A,a;B,b;". An empty list gives an empty string.
     */
    private String getNeedWriteContent() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < global.getSelfStockSize(); i++) {
            sb.append(global.getSelfStockList(i)[0] + ",");
            sb.append(global.getSelfStockList(i)[1] + ";");
        }
        return sb.toString();
    }

    /**
     * Used only as a Runnable handed to a new Thread. Any exception from saving is caught and
     * dropped, so the in-memory list stays changed even when the file is not written.
     */
    class WriteToText extends Thread {

        private String mFileName;

        public WriteToText(String fileName) {
            this.mFileName = fileName;
        }

        @Override
        public void run() {
            try {
                sleep(0);
            } catch (InterruptedException e) {

                e.printStackTrace();
            }
            try {
                TextFileOperation.save(mFileName, getNeedWriteContent());
            } catch (Exception e) {

            }
        }
    }
}
