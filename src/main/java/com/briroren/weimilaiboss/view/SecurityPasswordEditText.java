/*
 * An EditText limited to six digits that draws its own six-cell frame, with one dot per typed
 * digit in place of the text. When a listener is set, each text change reports to it. Exactly six
 * characters calls onNumCompleted; any other length calls unCompleted with the partial text,
 * including the empty text left by clearSecurityEdit.
 */
package com.briroren.weimilaiboss.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 6位数字密码框：每输入一位显示一个圆点，输满6位回调onNumCompleted
 */
public class SecurityPasswordEditText extends EditText {
	private static final int PWD_LENGTH = 6;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private SecurityEditCompleListener mListener;

	public interface SecurityEditCompleListener {
		void onNumCompleted(String num);

		void unCompleted(String num);
	}

	public SecurityPasswordEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		// The length filter also applies to setText, so the length never exceeds 6 and completion
		// fires when the sixth digit arrives.
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(PWD_LENGTH) });
		setCursorVisible(false);
		setBackgroundColor(Color.WHITE);
		setFocusableInTouchMode(true);
	}

	public void setSecurityEditCompleListener(SecurityEditCompleListener listener) {
		mListener = listener;
	}

	public void clearSecurityEdit() {
		setText("");
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// Without a listener the text still changes and is drawn; only the callbacks are skipped.
		if (mListener == null) {
			return;
		}
		if (text.length() == PWD_LENGTH) {
			mListener.onNumCompleted(text.toString());
		} else {
			mListener.unCompleted(text.toString());
		}
	}

	/**
	 * 画6个格子，已输入的格子中间画圆点，不画文字本身
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// Example: at 300 px wide each cell is 50 px, so dividers fall at 50 to 250 and dot i is
		// centred at 50·i + 25. Each dot's radius is a quarter of half the height.
		float cell = getWidth() / (float) PWD_LENGTH;
		float middle = getHeight() / 2f;
		mPaint.setColor(0xffcccccc);
		mPaint.setStyle(Paint.Style.STROKE);
		// Using width-1 and height-1 keeps the right and bottom strokes inside the view's bounds.
		canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, mPaint);
		for (int i = 1; i < PWD_LENGTH; i++) {
			canvas.drawLine(cell * i, 0, cell * i, getHeight(), mPaint);
		}
		mPaint.setColor(0xff333333);
		mPaint.setStyle(Paint.Style.FILL);
		// length() counts the typed digits, so the number of dots follows the input.
		for (int i = 0; i < length(); i++) {
			canvas.drawCircle(cell * i + cell / 2, middle, middle / 4, mPaint);
		}
	}
}
