/*
 * Bottom menu made of a grid bar inside this layout and a second grid shown in a popup as a more
 * menu. Callers fill each grid through the setBottomMenu and setMoreMenu overloads, which build an
 * adapter from parallel arrays of names, icons, disabled flags and optional tags. setSingleState
 * edits one bar item in place and rebinds the adapter. Clicks on the bar reach the caller only for
 * enabled items, while a click in the popup first closes it. clickMoreMenu toggles the popup, and
 * the MENU key closes it.
 */
package com.elveza.android.fund.ui.bottommenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elveza.android.fund.R;

/**
 * 底部菜单
 */
public class BottomMenu extends LinearLayout {

    /**
     * Popup that holds menuGrid; init2 creates it once, and clickMoreMenu and dismiss show or
     * close it.
     */
    private PopupWindow pw;

    private GridView menuGrid;

    private GridView menuBar;

    /**
     * Set by setSelectedMenuIndex; it switches getView to the selection colours and the bar
     * background colour.
     */
    private boolean isPaiPing = false;

    private int selectedIndex;

    /**
     * Every item defaults to enabled: a new int array is all zeros, and 0 is the only flag the
     * click filter lets through.
     */
    public void setBottomMenu(String[] menuInfo, int[] icons) {
        setBottomMenu(menuInfo, icons, new int[menuInfo.length]);
    }

    /**
     * Null tags leave the item views without tags.
     */
    public void setBottomMenu(String[] menuInfo, int[] icons, int[] disables) {
        setBottomMenu(menuInfo, icons, disables, null);
    }

    private MenuAdapter bottoMenuAdapter;

    public void setBottomMenu(String[] menuInfo, int[] icons, int[] disables, int[] tags) {
        // One column per entry, so all items sit in a single row; for example, four names give
        // four columns.
        menuBar.setNumColumns(menuInfo.length);
        // The adapter keeps references to the given arrays rather than copies, so setSingleState
        // also changes the caller's arrays.
        bottoMenuAdapter = getMenuAdapter(menuInfo, icons, disables, tags);
        menuBar.setAdapter(bottoMenuAdapter);
    }

    private MenuAdapter moreMenuAdapter;

    public void setMoreMenu(String[] menuInfo, int[] icons) {
        setMoreMenu(menuInfo, icons, new int[menuInfo.length]);
    }

    public void setMoreMenu(String[] menuInfo, int[] icons, int[] disables) {
        setMoreMenu(menuInfo, icons, disables, null);
    }

    public void setMoreMenu(String[] menuInfo, int[] icons, int[] disables, int[] tags) {
        menuGrid.setBackgroundResource(R.drawable.sortheader_bg);
        moreMenuAdapter = getMenuAdapter(menuInfo, icons, disables, tags);
        menuGrid.setAdapter(moreMenuAdapter);
    }

    /**
     * Overwrites one bar item's icon and disabled flag, then sets the same adapter again so the
     * grid redraws with the new values. menuIndex must lie within the arrays passed to
     * setBottomMenu.
     */
    public void setSingleState(final int menuIndex, int image, int disable) {
        bottoMenuAdapter.imageResourceArray[menuIndex] = image;
        bottoMenuAdapter.clickable[menuIndex] = disable;

        menuBar.setAdapter(bottoMenuAdapter);
    }

    /**
     * Also replaces the label; a null label hides the text and centres the icon in getView.
     */
    public void setSingleState(final int menuIndex, String text, int image, int disable) {
        bottoMenuAdapter.menuNameArray[menuIndex] = text;
        bottoMenuAdapter.imageResourceArray[menuIndex] = image;
        bottoMenuAdapter.clickable[menuIndex] = disable;

        menuBar.setAdapter(bottoMenuAdapter);
    }

    public void setBottomMenuListener(final AdapterView.OnItemClickListener listener) {
        menuBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any nonzero flag blocks the click, although getView greys out only items flagged
                // 1.
                if (bottoMenuAdapter.clickable[position] == 0) {
                    listener.onItemClick(parent, view, position, id);
                }
            }
        });
    }

    public void setMoreMenuListener(final AdapterView.OnItemClickListener listener) {
        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // The popup closes before the caller's listener runs, and popup items have no
                // disabled check.
                dismiss();
                listener.onItemClick(parent, view, position, id);
            }
        });
    }

    private void init2(Context context) {
        // The popup content is inflated without a parent. The popup is created focusable, so this
        // grid can receive the key events handled below.
        menuGrid = (GridView) View.inflate(context, R.layout.ui_moremenu, null);
        menuGrid.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                // Pressing MENU while the popup has focus closes it, matching the toggle in
                // clickMoreMenu. The event is consumed only in that case.
                if (keyCode == KeyEvent.KEYCODE_MENU
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    dismiss();
                    result = true;
                }

                return result;
            }
        });

        pw = new PopupWindow(menuGrid, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                true);
        // A background drawable is set together with outside touch so that a touch outside the
        // popup can close it.
        pw.setOutsideTouchable(true);
        pw.setBackgroundDrawable(new BitmapDrawable());

        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) context.getSystemService(infService);
        // The bar layout is inflated into this view, so menuBar can only be looked up after this
        // line.
        li.inflate(R.layout.ui_bottommenu, this);

        menuBar = (GridView) findViewById(R.id.menubar);
        menuBar.setPadding(0, 0, 0, 0);
        menuBar.setDrawSelectorOnTop(false);
        menuBar.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        menuBar.setFocusable(true);
    }

    public BottomMenu(Context context) {
        super(context);

        init2(context);
    }

    public BottomMenu(Context context, AttributeSet attrs) {
        super(context, attrs);

        init2(context);
    }

    /**
     * Returns true only when the popup was showing and has now been closed, so a caller can tell
     * whether the event was used.
     */
    public boolean dismiss() {
        if (pw != null && pw.isShowing()) {
            pw.dismiss();
            return true;
        }
        return false;
    }

    public void clickMoreMenu() {
        if (pw != null && pw.isShowing()) {
            pw.dismiss();
        } else {
            // Anchored to the bottom of the window and raised by the bar's height, so the popup
            // sits just above the bar.
            pw.showAtLocation((View) findViewById(R.id.menubar), Gravity.BOTTOM, 0,
            menuBar.getHeight());
        }
    }

    /**
     * The new colours and selection apply only to item views drawn afterwards, because the adapter
     * is not rebound here.
     */
    public void setSelectedMenuIndex(int index) {
        isPaiPing = true;
        selectedIndex = index;
        this.setBackgroundColor(getResources().getColor(R.color.bottommenu_bg));
        menuBar.setSelector(R.color.transparent);
    }

    private MenuAdapter getMenuAdapter(String[] menuNameArray,
            int[] imageResourceArray, int[] colorArr, int[] tags) {
        return new MenuAdapter(menuNameArray, imageResourceArray, colorArr, tags);
    }

    /**
     * Adapter over parallel arrays indexed by position. Each array, including tags when non-null,
     * must be at least as long as menuNameArray, whose length gives the count.
     */
    private class MenuAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        public final int[] imageResourceArray;
        public final String[] menuNameArray;
        public final int[] clickable;
        private final int[] tags;

        public MenuAdapter(String[] menuNameArray, int[] imageResourceArray, int[] clickable,
                int[] tags) {
            mInflater = LayoutInflater.from(getContext());
            this.menuNameArray = menuNameArray;
            this.imageResourceArray = imageResourceArray;
            this.clickable = clickable;
            this.tags = tags;
        }

        public int getCount() {
            return menuNameArray.length;
        }

        public Object getItem(int position) {
            return menuNameArray[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A view handed back by the grid is reused; otherwise a new item view is inflated
            // without being attached.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_bottommenu, parent, false);
            }

            if (isPaiPing) {
                convertView.setBackgroundColor(getResources()
                        .getColor(R.color.bottommenu_bg));
            }
            TextView item_text = (TextView) convertView.findViewById(R.id.item_text);
            ImageView item_image = (ImageView) convertView.findViewById(R.id.item_image);
            // With exactly three items, the middle label gets negative side margins of 3 pixels,
            // letting it spread slightly past its cell.
            if (getCount() == 3 && position == 1) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) item_text
                        .getLayoutParams();
                params.setMargins(-3, 0, -3, 0);
                item_text.setLayoutParams(params);
            }

            if (tags != null) {
                // The tag is stored on the item view as an Integer, so a click listener can read
                // it from the clicked view.
                convertView.setTag(new Integer(tags[position]));
            }
            item_text.setText(menuNameArray[position]);

            // A flag of 1 disables the item view and gives its label the disabled colour.
            if (clickable[position] == 1) {

                convertView.setFocusable(true);
                convertView.setFocusableInTouchMode(true);
                convertView.setEnabled(false);

                item_text.setTextColor(getResources().getColor(
                        R.color.bottommenu_disabled));
            }

            else {
                // In the isPaiPing style, the selected index gets the pressed colour and the other
                // items the unpressed one; otherwise labels are white.
                if (isPaiPing) {
                    if (position == selectedIndex) {
                        item_text.setTextColor(getResources().getColor(
                                R.color.bottommenu_pressed));
                    } else {
                        item_text.setTextColor(getResources().getColor(
                                R.color.bottommenu_unpressed));
                    }
                } else {
                    item_text.setTextColor(Color.WHITE);
                }
            }
            item_image.setImageResource(imageResourceArray[position]);

            // A null name leaves only the icon, which is centred in the item.
            if (menuNameArray[position] == null) {
                item_text.setVisibility(GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) item_image
                        .getLayoutParams();
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                item_image.setLayoutParams(params);
            }
            return convertView;
        }
    }

}
