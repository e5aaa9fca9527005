package com.obnetro.woqu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮：圆角底槽加圆形滑块，开时底槽为绿色、滑块在右，关时底槽为灰色、滑块在左；点击切换。
 */
public class SwitchButton extends CompoundButton {
	private static final int COLOR_ON = Color.parseColor("#FF2CAA80");
	private static final int COLOR_OFF = Color.parseColor("#FFBDBDBD");
	private static final int COLOR_THUMB = Color.WHITE;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setFocusable(true);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		int width = resolveSize((int) (52 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize((int) (30 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight()
				- getPaddingBottom());
		float radius = rect.height() / 2;
		paint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
		canvas.drawRoundRect(rect, radius, radius, paint);

		float inset = radius / 6;
		float thumbRadius = radius - inset;
		float cx = isChecked() ? rect.right - radius : rect.left + radius;
		paint.setColor(COLOR_THUMB);
		canvas.drawCircle(cx, rect.centerY(), thumbRadius, paint);
	}
}
