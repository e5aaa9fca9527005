package com.obnetro.woqu.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.obnetro.woqu.R;

import java.util.ArrayList;

/**
 * 道具组合按钮的动画。wrapper 里的道具按钮(a1 橡皮、a2 鲜花、a3 卖萌、a4 沙漏)在布局中放在展开后的位置，
 * 平时不可见；展开时从组合按钮(同一父布局中的 composer_buttons_show_hide_button)的中心旋转着飞出，
 * 收起时飞回并隐藏。没有的道具显示为灰色并打上 "gray" 标记。
 */
public class MyAnimations {
	private static float density = 1f;

	/** 记下屏幕密度，用于换算组合按钮中心的默认位置 */
	public static void initOffset(Context context) {
		density = context.getResources().getDisplayMetrics().density;
	}

	/** 展开：按钮从组合按钮中心飞到各自位置，hasProp 为数量大于 0 的道具类型 */
	public static void startAnimationsIn(ViewGroup viewgroup, int durationMillis, ArrayList<String> hasProp) {
		int[] origin = getOrigin(viewgroup);
		int count = viewgroup.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = viewgroup.getChildAt(i);
			markProp(child, hasProp);
			child.setVisibility(View.VISIBLE);
			child.setClickable(true);
			child.setFocusable(true);

			float dx = origin[0] - (child.getLeft() + child.getWidth() / 2f);
			float dy = origin[1] - (child.getTop() + child.getHeight() / 2f);
			AnimationSet set = new AnimationSet(false);
			RotateAnimation rotate = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(durationMillis);
			TranslateAnimation translate = new TranslateAnimation(dx, 0, dy, 0);
			translate.setDuration(durationMillis);
			translate.setInterpolator(new OvershootInterpolator(2f));
			set.addAnimation(rotate);
			set.addAnimation(translate);
			set.setStartOffset(i * durationMillis / (count * 2));
			set.setFillAfter(true);
			child.startAnimation(set);
		}
	}

	/** 收起：按钮旋转着飞回组合按钮中心，结束后隐藏 */
	public static void startAnimationsOut(ViewGroup viewgroup, int durationMillis) {
		int[] origin = getOrigin(viewgroup);
		int count = viewgroup.getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = viewgroup.getChildAt(i);
			child.setClickable(false);
			child.setFocusable(false);

			float dx = origin[0] - (child.getLeft() + child.getWidth() / 2f);
			float dy = origin[1] - (child.getTop() + child.getHeight() / 2f);
			AnimationSet set = new AnimationSet(false);
			RotateAnimation rotate = new RotateAnimation(0, -720, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(durationMillis);
			TranslateAnimation translate = new TranslateAnimation(0, dx, 0, dy);
			translate.setDuration(durationMillis);
			translate.setInterpolator(new AnticipateInterpolator(2f));
			set.addAnimation(rotate);
			set.addAnimation(translate);
			set.setStartOffset((count - 1 - i) * durationMillis / (count * 2));
			set.setFillAfter(true);
			set.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					child.setVisibility(View.INVISIBLE);
				}
			});
			child.startAnimation(set);
		}
	}

	/** 绕自身中心旋转，停在结束角度 */
	public static Animation getRotateAnimation(float fromDegrees, float toDegrees, int durationMillis) {
		RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(durationMillis);
		rotate.setFillAfter(true);
		return rotate;
	}

	/** 选中时放大并淡出 */
	public static Animation getMaxAnimation(int durationMillis) {
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new ScaleAnimation(1f, 4f, 1f, 4f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f));
		set.addAnimation(new AlphaAnimation(1f, 0f));
		set.setDuration(durationMillis);
		set.setFillAfter(true);
		return set;
	}

	/** 未选中的缩小消失 */
	public static Animation getMiniAnimation(int durationMillis) {
		ScaleAnimation scale = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(durationMillis);
		scale.setFillAfter(true);
		return scale;
	}

	/** 组合按钮中心在 wrapper 中的坐标；找不到组合按钮时取 wrapper 左下角向内 24dp */
	private static int[] getOrigin(ViewGroup viewgroup) {
		View composer = ((View) viewgroup.getParent()).findViewById(R.id.composer_buttons_show_hide_button);
		if (composer == null) {
			int inset = (int) (24 * density);
			return new int[] { inset, viewgroup.getHeight() - inset };
		}
		int[] wrapperPos = new int[2];
		int[] composerPos = new int[2];
		viewgroup.getLocationInWindow(wrapperPos);
		composer.getLocationInWindow(composerPos);
		return new int[] { composerPos[0] - wrapperPos[0] + composer.getWidth() / 2,
				composerPos[1] - wrapperPos[1] + composer.getHeight() / 2 };
	}

	/** 按道具类型换成彩色或灰色图标，没有的道具标记为 "gray" */
	private static void markProp(View child, ArrayList<String> hasProp) {
		String type;
		int normalRes, grayRes;
		int id = child.getId();
		if (id == R.id.a1) {
			type = "1";
			normalRes = R.drawable.btn_eraser;
			grayRes = R.drawable.btn_eraser_gray;
		} else if (id == R.id.a2) {
			type = "2";
			normalRes = R.drawable.btn_flower;
			grayRes = R.drawable.btn_flower_gray;
		} else if (id == R.id.a3) {
			type = "3";
			normalRes = R.drawable.btn_meng;
			grayRes = R.drawable.btn_meng_gray;
		} else if (id == R.id.a4) {
			type = "4";
			normalRes = R.drawable.btn_sandglass;
			grayRes = R.drawable.btn_sand_gray;
		} else {
			return;
		}
		boolean has = hasProp != null && hasProp.contains(type);
		child.setTag(has ? null : "gray");
		((ImageView) child).setImageResource(has ? normalRes : grayRes);
	}
}
