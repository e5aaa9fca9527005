package com.obnetro.woqu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.obnetro.woqu.tool.DataTools;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A vertical bar whose level bounces between MIN and MAX on a background thread. It draws level
 * coloured stripes from the bottom, with the score label above the top stripe.
 */
public class ColorBar extends View {
	private static final String TAG = "myView";
	private TextPaint mTextPaint;
	private HashMap<Integer, Integer> map;
	private ArrayList<Integer> colorList;

	/**
	 * 背景框宽度
	 */
	private int BGWIDTH = 30;
	/**
	 * 分数文本与顶边距离
	 */
	private int TBWIDTH = 5;
	/**
	 * 最大分数
	 */
	private int MAXSCROE = 100;
	/**
	 * 间隔多大
	 */
	private int SPACE = 1;
	/**
	 * 柱子 宽度和高度
	 */
	private int WIDTH = 2;

	private Paint mPaint, textBgPaint;
	private Context context;

	private Thread thread;
	private int level = 0;

	/**
	 * The score is read before level is reset. isUp is reset to true so getScore returns -1 until the
	 * next start.
	 */
	public int stopUp() {
		int score = getScore();
		level = 0;
		isRun = false;
		isUp = true;
		if (thread != null) {
			Log.i(TAG, "stopUp");
			thread.interrupt();
			thread = null;
		}
		invalidate();
		return score;
	}

	// ------------------多处动态画
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				invalidate();
				break;
			default:
				break;
			}
		}
	};


	private boolean isUp = true;
	private int MAX = 100;
	private int MIN = 0;
	private boolean isRun = true;
	private long time = 20;

	/**
	 * A finished Thread cannot be started again. stopUp nulls it, so a fresh one is made here.
	 * Each start begins at level 30.
	 */
	public void startUp() {
		level = 30;
		isRun = true;
		if (thread == null) {
			thread = new Thread(runnable);
			Log.i(TAG, "new Thread");
		}
		if (!thread.isAlive()) {
			thread.start();
		}
	}

	/**
	 * A bar still running when its screen closes stops with the view.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopUp();
	}

	public ColorBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		initColor();
		this.context = context;
	}

	/**
	 * Each tick moves level one step and asks for a redraw. At 20 ms per step, rising from 30 to 100
	 * takes 70 steps, about 1.4 s. The interrupt from stopUp cuts the sleep short and ends the
	 * loop, even when startUp has already set isRun again for a new thread.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			while (isRun) {
				if (isUp) {
					handler.sendEmptyMessage(1);
					level++;
					if (level >= MAX) {
						isUp = false;
					}

				} else {
					handler.sendEmptyMessage(1);
					level--;
					if (level <= MIN) {
						isUp = true;
					}
				}
				try {
					Thread.sleep(time);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
		}
	};

	/**
	 * 设置每一步的间隔时间（毫秒）
	 */
	public void setTime(long time) {
		this.time = time;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 显示顶部分数
		if (level >= 1) {
			textBgPaint.setColor(Color.parseColor("#4c000000"));
			textBgPaint.setAlpha(100);
			canvas.drawRoundRect(new RectF(DataTools.dip2px(context, 10), getHeight() - level

			* DataTools.dip2px(context, (SPACE + WIDTH)) - DataTools.dip2px(context, TBWIDTH + BGWIDTH),
					DataTools.dip2px(context, 50),
					getHeight() - level * DataTools.dip2px(context, (SPACE + WIDTH)) - DataTools.dip2px(context, TBWIDTH)), 5, 5, textBgPaint);

			mPaint.setColor(Color.WHITE);
			mPaint.setTextSize(25);
			canvas.drawText("" + getScore(), DataTools.dip2px(context, 20), getHeight() - level * DataTools.dip2px(context, (SPACE + WIDTH)) - DataTools.dip2px(context, 15)

			, mPaint);
		}
		// 画颜色条
		if (isUp) {
			// Stripe i spans from H − 3i dp to H − 3i + 2 dp, using SPACE + WIDTH = 3. So stripe 1
			// covers H − 3 dp to H − 1 dp, which leaves 2 dp of colour and a 1 dp gap.
			for (int i = 1; i <= level; i++) {

				mPaint.setColor(map.get(i));
				canvas.drawRect(0, getHeight() - DataTools.dip2px(context, (SPACE + WIDTH)) * i, getWidth() - 0, getHeight() - DataTools.dip2px(context, (SPACE + WIDTH)) * i

				+ DataTools.dip2px(context, WIDTH), mPaint);

			}
		} else {
			for (int i = level; i >= 1; i--) {

				mPaint.setColor(map.get(i));
				canvas.drawRect(0, getHeight() - DataTools.dip2px(context, (SPACE + WIDTH)) * i, getWidth() - 0, getHeight()

						- DataTools.dip2px(context, (SPACE + WIDTH)) * i + DataTools.dip2px(context, WIDTH), mPaint);

			}
		}
	}

	/**
	 * 设置各颜色分布
	 */
	public void initColor() {

		int red = 0;
		int green = 186;

		map = new HashMap<Integer, Integer>();
		colorList = new ArrayList<Integer>();

		// The step is 186 / 50 = 3 in integer division. Stripes 1–50 take red from 0 to 147 with
		// green at 186. Stripes 51–100 hold red at 150 while green falls from 186 to 39.
		for (int i = 1; i <= MAX / 2; i++) {
			map.put(i, Color.rgb(red, 186, 0));
			red = red + (186 / (MAX / 2));
		}
		for (int i = (MAX / 2) + 1; i <= MAX; i++) {
			map.put(i, Color.rgb(red, green, 0));
			green = green - 186 / (MAX / 2);
		}

	}

	/**
	 * MAXSCROE / MAX is 1, so the score equals level. A result of -1 means the bar is empty and
	 * rising.
	 */
	public int getScore() {
		return level == 0 && isUp ? -1 : level * (MAXSCROE / MAX);
	}

	/**
	 * Maps a score to a stripe index, so 50 gives stripe 50. A score of 0 or one out of range
	 * returns 0, which is transparent.
	 */
	public int getColor(int num) {
		num = MAX * num / MAXSCROE;
		return map.get(num) != null ? map.get(num) : 0;
	}
}
