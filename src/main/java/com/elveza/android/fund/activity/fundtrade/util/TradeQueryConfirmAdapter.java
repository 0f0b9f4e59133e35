/*
 * Fills the left and right halves of each row in a TableView of confirmed trade records: the left
 * shows fund name and code, the right the business type, confirmed amount and confirmed volume.
 * Rows alternate light and dark backgrounds by position. A row with a non-empty page name opens
 * the detail activity mapped to that name in clazzMap, passing serialNo, pageName and a fixed
 * title, and pushes a go-back entry naming TradeQueryActivity. The static
 * DetailTradeQueryBaseActivity.canClick flag gates each launch and is cleared before it.
 */
package com.elveza.android.fund.activity.fundtrade.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.fundtrade.DetailConfirmBuyApplicationActivity;
import com.elveza.android.fund.activity.fundtrade.DetailConfirmFundConversionInActivity;
import com.elveza.android.fund.activity.fundtrade.DetailConfirmFundConversionOutActivity;
import com.elveza.android.fund.activity.fundtrade.DetailConfirmRedemptionApplicationActivity;
import com.elveza.android.fund.activity.fundtrade.DetailConfirmSetBonusActivity;
import com.elveza.android.fund.activity.fundtrade.DetailConfirmTurnIntoCustodyActivity;
import com.elveza.android.fund.activity.fundtrade.DetailTradeQueryBaseActivity;
import com.elveza.android.fund.activity.fundtrade.TradeQueryActivity;
import com.elveza.android.fund.ui.table.TableView;
import com.elveza.android.fund.util.Formattion;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.fund.util.text.TextUtils;
import com.elveza.android.util.log.Logger;

import java.util.HashMap;
import java.util.List;

public class TradeQueryConfirmAdapter extends TableView.TableAdapter implements GoBackable{

  private LayoutInflater mInflater;
  private Context mContext;
  private final static String TAG = "TradeQueryConfirmAdapter";
  /**
   * Built once by init in the constructor and only read afterwards, at click time.
   */
  private HashMap<String, Class<?>> clazzMap;

  public TradeQueryConfirmAdapter(Context iContext, List topRowList, List normalList) {
    super(topRowList, normalList);
    mInflater = LayoutInflater.from(iContext);
    mContext = iContext;
    init();
  }

  private void init() {
    // Keys must match getPageName exactly. A row with an unmatched name opens nothing.
    clazzMap = new HashMap<String, Class<?>>();
    clazzMap.put("申购", DetailConfirmBuyApplicationActivity.class);
    clazzMap.put("赎回", DetailConfirmRedemptionApplicationActivity.class);
    clazzMap.put("转换转入", DetailConfirmFundConversionInActivity.class);
    clazzMap.put("转换转出", DetailConfirmFundConversionOutActivity.class);
    clazzMap.put("转托管入", DetailConfirmTurnIntoCustodyActivity.class);
    clazzMap.put("设置分红方式", DetailConfirmSetBonusActivity.class);
  }

  @Override
  public View getLeftView(List list, int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView =
          mInflater.inflate(R.layout.item_list_leftpart_tradequery, parent, false);
    }
    // Example: position 0 gets the light colour and 1 the dark; it is set on every bind because a
    // recycled view keeps its last colour.
    convertView
        .setBackgroundResource(position % 2 == 0 ? R.color.fundredemp_light : R.color.fundredemp_dark);
    // Items in the list must be TradeQueryConfirmData, or the cast throws ClassCastException.
    final TradeQueryConfirmData info = (TradeQueryConfirmData) getItem(list, position);
    TextView nameView = (TextView) convertView.findViewById(R.id.tv_fund_name);
    TextView codeView = (TextView) convertView.findViewById(R.id.tv_fund_code);
    // 基金代码，基金名称
    String code = info.getFundCode();
    String name = info.getFundName();
    String[] content = Formattion.getTitleContent(name, code);
    Logger.v(TAG, "name:" + name);
    nameView.setText(content[0]);
    codeView.setText(content[1]);
      // Only rows with a non-empty page name become clickable. Other rows have any earlier
      // listener cleared.
      if (info.getPageName()!=null&&!info.getPageName().equals("")){
          convertView.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {

                  // The class is looked up when the row is tapped, using the page name the row
                  // held when bound.
                  Class<?> clazz = clazzMap.get(info.getPageName());
                  if (DetailTradeQueryBaseActivity.canClick && clazz != null) {
                      // Clearing the shared flag before starting stops a second tap from launching
                      // another screen; nothing in this class sets it back to true.
                      DetailTradeQueryBaseActivity.canClick = false;
                      Intent intent = new Intent(mContext, clazz);

                      intent.putExtra("serialNo", info.getSerialNo());
                      intent.putExtra("pageName", info.getPageName());
                      intent.putExtra("titleName", "交易查询详情");
                      // Here the go-back entry is pushed before the activity starts; the right
                      // half pushes it after startActivity.
                      setGoBack();
                      mContext.startActivity(intent);
                  }

              }
          });
      } else {
          convertView.setOnClickListener(null);
      }

    return convertView;
  }

  @Override
  public View getRightView(List list, final int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView =
          mInflater.inflate(R.layout.item_list_rightpart_tradequery1,
              parent, false);
    }
    convertView
        .setBackgroundResource(position % 2 == 0 ? R.color.fundredemp_light : R.color.fundredemp_dark);
    final TradeQueryConfirmData info = (TradeQueryConfirmData) getItem(list, position);
      TextView colView = (TextView) convertView.findViewById(R.id.col1);
      colView.setText(info.getBusinType());
      colView = (TextView) convertView.findViewById(R.id.col2_1);
      colView.setText(TextUtils.productFormatText(info.getCfmAmount()));
      colView = (TextView) convertView.findViewById(R.id.col2_2);
      colView.setText(TextUtils.productFormatText(info.getCfmVol()));

       if (info.getPageName()!=null&&!info.getPageName().equals("")){
           // col3 is made visible on each bind because a recycled view may have been hidden for an
           // earlier row.
           convertView.findViewById(R.id.col3).setVisibility(View.VISIBLE);
           convertView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   if (DetailTradeQueryBaseActivity.canClick && clazzMap.get(info.getPageName()) != null) {
                       DetailTradeQueryBaseActivity.canClick = false;
                       Intent intent = new Intent(mContext, clazzMap.get(info.getPageName()));

                       intent.putExtra("serialNo", info.getSerialNo());
                       intent.putExtra("pageName", info.getPageName());
                       intent.putExtra("titleName", "交易查询详情");
                       mContext.startActivity(intent);
                       setGoBack();
                   }
               }
           });
       }else {
           // Hides the col3 cell for rows that cannot be opened. Rows that can be opened show it
           // again above.
           convertView.setOnClickListener(null);
           convertView.findViewById(R.id.col3).setVisibility(View.INVISIBLE);
       }

    return convertView;
  }

  private void setScreenBtnSize(TextView mTextView) {
    // Only when FundApp.WIDTH equals 640 does the view get a fixed 54 by 36 dp LinearLayout size;
    // other widths leave its layout params untouched.
    if (FundApp.WIDTH == 640) {
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dip2px(54), dip2px(36));
      mTextView.setLayoutParams(layoutParams);
    }
  }

  private int dip2px(int dpValue) {
    float scale = mContext.getResources().getDisplayMetrics().density;
    // Rounds to the nearest pixel by adding 0.5 before truncating: with density 1.5, 36 dp gives
    // 54.5 and returns 54, and 54 dp gives 81.5 and returns 81.
    return (int) ((double) dpValue * scale + 0.5);
  }
    @Override
    public void setGoBack() {
        // Each call pushes a new bundle, so every launch adds one entry whose back2 value is
        // TradeQueryActivity's class name.
        Bundle gobackBundle = new Bundle();
        gobackBundle.putString("back2", TradeQueryActivity.class.getName());
        FundApp.GoBack.push(gobackBundle);
    }
}
