/*
 * On-screen keyboard that edits one bound EditText in place of the system input method. Touching
 * the field shows the keyboard. Each key press becomes an insert or delete at the cursor, followed
 * by an empty message to the query handler so the caller can rerun its search. A companion
 * LeftKeyBoardView shares the field and length limit, and it is shown only while this view is
 * visible and in digit mode.
 */
package com.elveza.android.fund.ui.keyboard;

import android.content.Context;
import android.content.res.Configuration;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.elveza.android.fund.R;

/**
 * @description 基金搜索用的自定义键盘：数字键盘(左侧配 LeftKeyBoardView 符号栏)与字母键盘可互相切换。
 * 点输入框时弹出，系统输入法不弹。键码：字符键为其字符值，-5 删除，-2 切换数字/字母，-3 收起。
 */
public class StockQueryKeyBoardView extends KeyboardView {

	private Keyboard mDigitKeyboard;
	private Keyboard mLetterKeyboard;
	private boolean mIsDigit = true;

	private EditText mEditText;
	/** 小于 0 时不限长度 */
	private int maxLength = -1;
	private LeftKeyBoardView mLeftKeyBoardView;
	private Handler mQueryHandler;

	public StockQueryKeyBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Layouts are chosen once, at construction, from the orientation in effect at that moment.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mDigitKeyboard = new Keyboard(getContext(), R.xml.stock_land);
			mLetterKeyboard = new Keyboard(getContext(), R.xml.symbols_land);
		} else {
			mDigitKeyboard = new Keyboard(getContext(), R.xml.stock);
			mLetterKeyboard = new Keyboard(getContext(), R.xml.symbols);
		}
		setKeyboard(mDigitKeyboard);
		setPreviewEnabled(false);

		setOnKeyboardActionListener(new OnKeyboardActionListener() {

			@Override
			public void onKey(int primaryCode, int[] keyCodes) {
				switch (primaryCode) {
				case Keyboard.KEYCODE_DELETE:
					delete();
					break;
				case Keyboard.KEYCODE_MODE_CHANGE:
					mIsDigit = !mIsDigit;
					setKeyboard(mIsDigit ? mDigitKeyboard : mLetterKeyboard);
					updateLeftKeyBoard();
					break;
				case Keyboard.KEYCODE_CANCEL:
					hide();
					break;
				default:
					// Codes below 32 are skipped, so any negative or control code not listed above
					// inserts nothing.
					if (primaryCode >= 32) {
						insert(String.valueOf((char) primaryCode));
					}
					break;
				}
			}

			@Override
			public void onText(CharSequence text) {
				insert(text);
			}

			@Override
			public void onPress(int primaryCode) {
			}

			@Override
			public void onRelease(int primaryCode) {
			}

			@Override
			public void swipeLeft() {
			}

			@Override
			public void swipeRight() {
			}

			@Override
			public void swipeDown() {
			}

			@Override
			public void swipeUp() {
			}
		});
	}

	/** 在光标处插入，超过最大长度则不插 */
	private void insert(CharSequence text) {
		if (mEditText == null) return;
		// The whole current length counts toward the limit; with maxLength 6 and six characters
		// already present, nothing is inserted.
		if (maxLength >= 0 && mEditText.length() + text.length() > maxLength) return;
		// A missing selection (-1) is treated as position 0, and min/max lets a reversed selection
		// work.
		int start = Math.max(0, mEditText.getSelectionStart());
		int end = Math.max(0, mEditText.getSelectionEnd());
		Editable editable = mEditText.getText();
		editable.replace(Math.min(start, end), Math.max(start, end), text);
		notifyQuery();
	}

	/** 删除选中内容或光标前一个字符 */
	private void delete() {
		if (mEditText == null) return;
		Editable editable = mEditText.getText();
		int start = mEditText.getSelectionStart();
		int end = mEditText.getSelectionEnd();
		// Without a selection there is no cursor, so nothing is deleted and no query is sent.
		if (start < 0 || end < 0) return;
		if (start != end) {
			editable.delete(Math.min(start, end), Math.max(start, end));
		} else if (start > 0) {
			editable.delete(start - 1, start);
		}
		notifyQuery();
	}

	private void notifyQuery() {
		if (mQueryHandler != null) {
			// Message what is 0; the handler reads the field itself to see the changed text.
			mQueryHandler.sendEmptyMessage(0);
		}
	}

	private void updateLeftKeyBoard() {
		if (mLeftKeyBoardView != null) {
			// This must be rerun after every show, hide or mode switch, because it depends on both
			// visibility and mode.
			mLeftKeyBoardView.setVisibility(getVisibility() == View.VISIBLE && mIsDigit ? View.VISIBLE : View.GONE);
		}
	}

	public void setEditText(EditText editText) {
		mEditText = editText;
		// 不弹系统输入法，点输入框时弹出本键盘
		mEditText.setShowSoftInputOnFocus(false);
		mEditText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					show();
				}
				// Returning false lets the field still handle the touch and place its cursor.
				return false;
			}
		});
		if (mLeftKeyBoardView != null) {
			mLeftKeyBoardView.setEditText(editText);
		}
	}

	public void setMaxLength(int length) {
		maxLength = length;
		if (mLeftKeyBoardView != null) {
			mLeftKeyBoardView.setMaxLength(length);
		}
	}

	/** 左侧符号栏与本键盘共用输入框和长度限制，只在数字键盘时显示 */
	public void setLeftKeyBoardView(LeftKeyBoardView leftKeyBoardView) {
		mLeftKeyBoardView = leftKeyBoardView;
		// Passes on whatever field and limit are already set; setEditText and setMaxLength also
		// forward theirs once the left bar is attached.
		mLeftKeyBoardView.setEditText(mEditText);
		mLeftKeyBoardView.setMaxLength(maxLength);
		updateLeftKeyBoard();
	}

	public void setQueryHandler(Handler handler) {
		mQueryHandler = handler;
	}

	private void show() {
		setVisibility(View.VISIBLE);
		updateLeftKeyBoard();
	}

	public void hide() {
		setVisibility(View.GONE);
		updateLeftKeyBoard();
	}
}
