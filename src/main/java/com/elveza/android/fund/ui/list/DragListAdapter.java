/*
 * Backs a reorderable list of String-array rows, each shown with a delete icon that reports back
 * through an OnRemoveListener. Callers hide one row with setInvisiblePosition, pick a slide
 * direction with setLastFlag and a distance with setHeight, and getView then hides that row and
 * slides its neighbours by that distance. exchange moves one element to a new index. copyList
 * snapshots the list into a backup that exchangeCopy can reorder and pastList can write back. The
 * list given to the constructor is changed in place and is what getData returns.
 */
package com.elveza.android.fund.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elveza.android.fund.R;
import com.elveza.android.fund.util.MyHandlerManager;

import java.util.ArrayList;
import java.util.List;

public class DragListAdapter extends BaseAdapter {
  /**可供拖动列表的数据*/
  private List<String[]> arrayTitles = new ArrayList<String[]>();
  /**
   * -1 hides no row, since getView positions start at 0.
   */
  private int invisilePosition = -1;
  private boolean isChanged = true;
  /**是否显示放下的项*/
  private boolean ShowItem = false;
  /**数据备份*/
  private ArrayList<String[]> mCopyList = new ArrayList<String[]>();
  private Context context;
  private boolean isSameDragDirection = true;
  /**
   * -1 means no slide; 1 slides rows after the hidden one up, and 0 slides rows before it down.
   */
  private int lastFlag = -1;
  private OnRemoveListener removeLsn;
  private MyHandlerManager.MyHandler mHandler;
  /**
   * Slide distance in pixels, applied as an absolute offset.
   */
  private int height;

  private int dragPosition = -1;
  
  public DragListAdapter(Context context, List<String[]> arrayTitles, MyHandlerManager.MyHandler mHandler) {
    // Keeps the caller's list reference, so every later add or remove here also changes that list.
    this.arrayTitles = arrayTitles;
    this.context = context;
    this.mHandler = mHandler;
  }

  /**
   * 显示放下的项
   * */
  public void showDropItem(boolean showItem) {
    ShowItem = showItem;
  }

  /**
   * 设置某个项隐藏
   * */
  public void setInvisiblePosition(int position) {
    invisilePosition = position;
  }


  public View getView(final int position, View convertView, final ViewGroup parent) {

    // A new row is inflated on each call and convertView is ignored, so hidden or animated state
    // never carries over to another position.
    View dragView = LayoutInflater.from(context).inflate(R.layout.select_fund_drag_list_item, null);
    TextView textView = (TextView) dragView.findViewById(R.id.drag_list_item_text);
    // Shows element 1 without its first character, then element 0 in brackets: {"01","Xabc"} gives
    // "abc(01)".
    textView.setText(arrayTitles.get(position)[1].substring(1, arrayTitles.get(position)[1].length()) + "(" + arrayTitles.get(position)[0] + ")");

    ImageView del = (ImageView) dragView.findViewById(R.id.iv_del);
    del.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // The listener must be set before a delete tap; it gets the live list and the position
        // captured when this row was built.
        removeLsn.OnRemove(arrayTitles, arrayTitles.get(position), position);
      }
    });

    if (isChanged) {
      if ((position == invisilePosition) && !ShowItem) {
        dragView.findViewById(R.id.drag_list_item_text).setVisibility(View.INVISIBLE);
        dragView.findViewById(R.id.drag_list_item_image).setVisibility(View.INVISIBLE);
        dragView.findViewById(R.id.iv_del).setVisibility(View.INVISIBLE);
      }

      if (lastFlag != -1) {
        if (lastFlag == 1) {
          if (position > invisilePosition) {
            // With fillAfter, the row slides up by one height and stays there, closing the hidden
            // row's gap.
            Animation go = getFromSelfAnimation(0, -height);
            dragView.startAnimation(go);
          }
        } else if (lastFlag == 0) {
          if (position < invisilePosition) {
            Animation go = getFromSelfAnimation(0, height);
            dragView.startAnimation(go);
          }
        }
      }
    }

    return dragView;
  }

  /**
   * Inserts the copy first, then removes the original. On [a,b,c,d], moving 1 to 3 adds b at 4 and
   * removes index 1, giving [a,c,d,b]. Moving 3 to 1 adds d at 1 and removes index 4, giving
   * [a,d,b,c]. endPosition must be below the size.
   */
  public void exchange(int startPosition, int endPosition) {
    Object startObject = getItem(startPosition);

    if (startPosition < endPosition) {
      arrayTitles.add(endPosition + 1, (String[]) startObject);
      arrayTitles.remove(startPosition);
    } else {
      arrayTitles.add(endPosition, (String[]) startObject);
      arrayTitles.remove(startPosition + 1);
    }
    isChanged = true;
  }

  /**
   * 拖动变更List
   */
  public void exchangeCopy(int startPosition, int endPosition) {
    Object startObject = getCopyItem(startPosition);

    if (startPosition < endPosition) {
      mCopyList.add(endPosition + 1, (String[]) startObject);
      mCopyList.remove(startPosition);
    } else {
      mCopyList.add(endPosition, (String[]) startObject);
      mCopyList.remove(startPosition + 1);
    }
    isChanged = true;
  }

  public Object getCopyItem(int position) {
    return mCopyList.get(position);
  }

  public int getCount() {
    return arrayTitles.size();
  }

  public Object getItem(int position) {
    return arrayTitles.get(position);
  }

  public long getItemId(int position) {
    return position;
  }

  /**
   * 替换指定位置的项
   * */
  public void addDragItem(int start, Object obj) {
    // Replaces the element at start; start must be an existing index.
    arrayTitles.remove(start);
    arrayTitles.add(start, (String[]) obj);
  }

  /**
   * 备份数据
   */
  public void copyList() {
    // Copies only the array references, so both lists share the same String arrays.
    mCopyList.clear();
    for (String[] s : arrayTitles) {
      mCopyList.add(s);
    }
  }

  /**
   * 还原数据
   */
  public void pastList() {
    arrayTitles.clear();
    for (String[] s : mCopyList) {
      arrayTitles.add(s);
    }
  }

  public void removeItem(int positon) {
    arrayTitles.remove(positon);
  }

  public List<String[]> getData() {
    return arrayTitles;
  }

  public void setIsSameDragDirection(boolean value) {
    isSameDragDirection = value;
  }

  public void setLastFlag(int flag) {
    lastFlag = flag;
  }

  public void setHeight(int value) {
    height = value;
  }

  public void setCurrentDragPosition(int position) {
    dragPosition = position;
  }

  public Animation getFromSelfAnimation(int toX, int toY) {
    // Moves from the view's rest position to (toX, toY) pixels over 100 ms.
    TranslateAnimation go = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, toX, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, toY);
    go.setInterpolator(new AccelerateDecelerateInterpolator());
    go.setFillAfter(true);
    go.setDuration(100);
    // Replaces the interpolator set above, so acceleration applies.
    go.setInterpolator(new AccelerateInterpolator());
    return go;
  }

  public Animation getToSelfAnimation(int toX, int toY) {
    // The reverse move: starts offset by (toX, toY) pixels and returns to the rest position.
    TranslateAnimation go = new TranslateAnimation(Animation.ABSOLUTE, toX, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, toY, Animation.RELATIVE_TO_SELF, 0.0f);
    go.setInterpolator(new AccelerateDecelerateInterpolator());
    go.setFillAfter(true);
    go.setDuration(100);
    go.setInterpolator(new AccelerateInterpolator());
    return go;
  }

  public interface OnRemoveListener {
    public void OnRemove(List<String[]> itemsList, String[] strings, int postion);
  }

  public void setOnRemoveListener(OnRemoveListener removeLsn) {
    this.removeLsn = removeLsn;
  }
}
