/*
 * A horizontal title bar that inflates its children from one layout and uses a style bitmask to
 * choose which of back, menu, title, search field and scan button are shown. Taps on back and
 * menu, the keyboard's search action, doSearch and a successful scan all end in the single
 * OnEventListener set by the host. Search receives either the field's text or the scanned value.
 * Scanning starts ScanditActivity from the host Activity, so the widget needs an Activity context,
 * and that Activity must pass its onActivityResult arguments to setActivityResult.
 */
package com.inventory.activity.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.inventory.activity.ScanditActivity;
import com.dradelix.inventory.R;

public class TitleWidget extends LinearLayout {

	/**
	 * Every call site checks for null first, so with no listener set, taps and searches are
	 * dropped silently.
	 */
	public interface OnEventListener {

		void back();

		void showMenu();

		void search(String key);
	}

	/**
	 * Bit flags are combined with | and passed to setStyle; each flag controls one child view.
	 */
	public static final int TAG_BACK = 1 << 0;
	public static final int TAG_MENU = 1 << 1;
	public static final int TAG_INPUT = 1 << 2;
	public static final int TAG_TITLE = 1 << 3;
	public static final int TAG_SCAN = 1 << 4;

	/**
	 * setActivityResult ignores results that carry any other request code.
	 */
	public static final short REQUEST_CODE_SCAN = 1001;

	/**
	 * STYLE1 = 1|2|8 = 11 shows back, menu and title; STYLE2 = 2|4|16 = 22 shows menu, search
	 * field and scan; STYLE3 = 23 adds back to STYLE2.
	 */
	public static final int STYLE1 = TAG_BACK | TAG_MENU | TAG_TITLE;
	public static final int STYLE2 = TAG_MENU | TAG_INPUT | TAG_SCAN;
	public static final int STYLE3 = TAG_BACK | TAG_MENU | TAG_INPUT | TAG_SCAN;

	private TextView txtTitle;
	private ImageView viewShowMore;
	private View viewBack;
	private View viewScan;

	private EditText editInput;

	public TitleWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public TitleWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public TitleWidget(Context context) {
		super(context);
		initViews();
	}

	/**
	 * All three constructors share this method, and every other method relies on the child fields
	 * it fills.
	 */
	private void initViews() {
		setGravity(Gravity.CENTER_VERTICAL);
		setOrientation(HORIZONTAL);
		setBackgroundColor(0xFF00A9DD);
		LayoutInflater.from(getContext()).inflate(
				R.layout.widget_search_title, this);
		editInput = (EditText) findViewById(R.id.edit_input);
		// Adds the no-suggestions and filter flags to the input type the layout declared, rather
		// than replacing that type.
		editInput.setInputType(editInput.getInputType()
				| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
				| InputType.TYPE_TEXT_VARIATION_FILTER);
		txtTitle = (TextView) findViewById(R.id.txt_title);
		viewBack = findViewById(R.id.btn_back);
		viewShowMore = (ImageView) findViewById(R.id.btn_show_menu);
		viewScan = findViewById(R.id.btn_scan);

		editInput.setOnEditorActionListener(mEditorActionListener);
		viewBack.setOnClickListener(mClickListener);
		viewShowMore.setOnClickListener(mClickListener);
		viewScan.setOnClickListener(mClickListener);

	}

	private OnEventListener mOnEventListener;

	private OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				if (mOnEventListener != null) {
					mOnEventListener.back();
				}
				break;
			case R.id.btn_show_menu:
				if (mOnEventListener != null) {
					mOnEventListener.showMenu();
				}
				break;

			case R.id.btn_scan:
				startZbar();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Focuses the search field if needed, then replays the key into it, so keys received elsewhere
	 * become typed text.
	 */
	public void setInputEvent(KeyEvent event) {
		if (editInput != null) {
			if (!editInput.hasFocus())
				editInput.requestFocus();
			editInput.dispatchKeyEvent(event);
		}
	}

	public void setInputEvent() {
		if (editInput != null) {
			if (!editInput.hasFocus())
				editInput.requestFocus();
		}
	}

	/**
	 * Each flag is tested both set and clear, so one call fixes all five views whatever earlier
	 * calls did. A cleared flag means GONE, so that view frees its space in the row.
	 */
	public void setStyle(int style) {
		if ((style & TAG_BACK) == TAG_BACK) {
			viewBack.setVisibility(View.VISIBLE);
		}
		if ((style & TAG_BACK) == 0) {
			viewBack.setVisibility(View.GONE);
		}

		if ((style & TAG_MENU) == TAG_MENU) {
			viewShowMore.setVisibility(View.VISIBLE);
		}
		if ((style & TAG_MENU) == 0) {
			viewShowMore.setVisibility(View.GONE);
		}
		if ((style & TAG_INPUT) == TAG_INPUT) {
			editInput.setVisibility(View.VISIBLE);
		}
		if ((style & TAG_INPUT) == 0) {
			editInput.setVisibility(View.GONE);
		}
		if ((style & TAG_TITLE) == TAG_TITLE) {
			txtTitle.setVisibility(View.VISIBLE);
		}
		if ((style & TAG_TITLE) == 0) {
			txtTitle.setVisibility(View.GONE);
		}

		if ((style & TAG_SCAN) == TAG_SCAN) {
			viewScan.setVisibility(View.VISIBLE);
		}
		if ((style & TAG_SCAN) == 0) {
			viewScan.setVisibility(View.GONE);
		}

	}

	public void setTitle(String title) {
		txtTitle.setText(title);
	}

	public void setInputText(String key) {
		editInput.setText(key);
	}

	public void clearInputText() {
		editInput.setText(null);
	}

	public void setOnEventListener(OnEventListener l) {
		mOnEventListener = l;
	}

	/**
	 * True for any non-empty text, including text made only of spaces.
	 */
	public boolean isInputTextValid() {
		return editInput.getText() != null
				&& !"".equals(editInput.getText().toString());
	}

	/**
	 * Sends the current text even when it is empty; check isInputTextValid first if that matters.
	 */
	public void doSearch() {
		if (mOnEventListener != null) {
			mOnEventListener.search(editInput.getText().toString());
		}
	}

	private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the search action is handled: it hides the soft keyboard using the focused
			// view's window token, then searches. Returning false leaves other actions to default
			// handling.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				((InputMethodManager) v.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(
								((Activity) getContext()).getCurrentFocus()
										.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
				if (mOnEventListener != null) {
					mOnEventListener.search(editInput.getText().toString());
				}

				return true;
			}
			return false;
		}
	};

	/**
	 * Acts only on a non-null Intent with REQUEST_CODE_SCAN and RESULT_OK. The "result" extra is
	 * put in the field and sent straight to search.
	 */
	public void setActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null && requestCode == REQUEST_CODE_SCAN
				&& resultCode == Activity.RESULT_OK) {
			String searchKey = data.getStringExtra("result");
			editInput.setText(searchKey);
			if (mOnEventListener != null) {
				mOnEventListener.search(searchKey);
			}
		}
	}

	private void startZbar() {
		Intent intentQRCodeReader = new Intent(getContext(),
				ScanditActivity.class);
		((Activity) getContext()).startActivityForResult(intentQRCodeReader,
				REQUEST_CODE_SCAN);
	}

}
