/*
 * Shows an on-screen symbol keyboard and writes what its keys output into an EditText supplied by
 * the caller. At construction it loads a landscape or portrait key layout and installs a listener.
 * Only that listener's onText edits the field, inserting at the cursor and dropping input that
 * would pass the optional length cap. setEditText must be called before taps have any effect, and
 * setMaxLength sets the cap.
 */
package com.elveza.android.fund.ui.keyboard;

import android.content.Context;
import android.content.res.Configuration;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;

import com.elveza.android.fund.R;
import com.elveza.android.util.log.Logger;

/**
 * @description 左侧键盘view
 */
public class LeftKeyBoardView extends KeyboardView {

    private Keyboard leftSymbolsKeyboard;
    private EditText mEditText;
    /**
     * Set through setMaxLength; a value of 0 blocks every non-empty insertion.
     */
    private int maxLength = -1;

    public LeftKeyBoardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public LeftKeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Orientation is read once here, so the layout stays as built until the view is
        // constructed again.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.leftSymbolsKeyboard = new Keyboard(getContext(),
                    R.xml.left_symbos_land);
        } else {
            this.leftSymbolsKeyboard = new Keyboard(getContext(),
                    R.xml.left_symbos);
        }


        this.setKeyboard(leftSymbolsKeyboard);

        // 监听器
        this.setOnKeyboardActionListener(new OnKeyboardActionListener() {

            @Override
            public void swipeUp() {
                Logger.i("ff", "fff");
            }

            @Override
            public void swipeRight() {

            }

            @Override
            public void swipeLeft() {

            }

            @Override
            public void swipeDown() {

            }

            /**
             * CharSequence 就是一串字符(用户在软键盘上触发的)
             */
            @Override
            public void onText(CharSequence text) {
                if (mEditText == null) return;

                // maxLength 小于0 时不限制长度
                if (maxLength >= 0 && mEditText.length() + text.length() > maxLength) return;

                int cusor = mEditText.getSelectionStart();
                Editable edittable = mEditText.getText();
                // insert places the text at the selection start and leaves any selected text in
                // place instead of replacing it.
                edittable.insert(cusor, text);
            }

            @Override
            public void onRelease(int primaryCode) {

            }

            @Override
            public void onPress(int primaryCode) {

            }

            // Key codes only log here, so a key produces input only through output text delivered
            // to onText.
            @Override
            public void onKey(int primaryCode, int[] keyCodes) {
                Logger.i("ffff", "aaaaa");
            }
        });
    }

    public void setEditText(EditText editText) {
        mEditText = editText;
    }

    public void setMaxLength(int length) {
        maxLength = length;
    }
}
