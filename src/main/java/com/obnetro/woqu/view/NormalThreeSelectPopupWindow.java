/*
 * Shows a popup holding up to three selectable rows whose texts the caller sets. Tapping any row
 * dismisses the popup and then passes the tapped row layout to the registered
 * onThreeSubmitClickListener, which tells the rows apart by that view. A release above the view
 * two_pop_layout3 also dismisses it.
 */
package com.obnetro.woqu.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnetro.woqu.R;
import com.obnetro.woqu.base.BaseApplication;

public class NormalThreeSelectPopupWindow extends PopupWindow {
	private Context mContext;
	private BaseApplication mApplication;
	private View mMenuView;

    private TextView firstTv,secondTv,thirdTv;
    private View thirdDivide;
    private LinearLayout firstLayout,secondLayout,thirdLayout;

	protected onThreeSubmitClickListener mOnSubmitClickListener;

    public int blacked,concerned;
	public NormalThreeSelectPopupWindow(final Activity context) {
        super(context);
		mContext = context;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.three_normal_select_popupwindow, null);
        mApplication = (BaseApplication)context.getApplication();

        firstTv = (TextView) mMenuView.findViewById(R.id.three_normal_first_tv);
        secondTv = (TextView) mMenuView.findViewById(R.id.three_normal_second_tv);
        thirdTv = (TextView) mMenuView.findViewById(R.id.three_normal_third_tv);
        thirdDivide = mMenuView.findViewById(R.id.three_normal_third_ll_divide);
        firstLayout = (LinearLayout)mMenuView.findViewById(R.id.three_normal_first_ll);
        secondLayout = (LinearLayout)mMenuView.findViewById(R.id.three_normal_second_ll);
        thirdLayout = (LinearLayout)mMenuView.findViewById(R.id.three_normal_third_ll);

		// dismiss runs before the callback, so the popup is already closed when the listener runs;
		// with no listener set, a tap only dismisses.
		View.OnClickListener rightClick = new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
                if (mOnSubmitClickListener != null) {
                    mOnSubmitClickListener.onPopUpClick(v);
				}
			}
		};

        firstLayout.setOnClickListener(rightClick);
        secondLayout.setOnClickListener(rightClick);
        thirdLayout.setOnClickListener(rightClick);
		this.setAnimationStyle(R.style.PopupHeadAnimation);
		context.getWindowManager().getDefaultDisplay().getHeight();
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		this.setContentView(mMenuView);

		// Width is fixed at a third of the display width read during construction; height wraps
		// the content.
		this.setWidth(w / 3);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		this.setFocusable(true);

		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			// A release whose y lies above the top of two_pop_layout3 dismisses the popup.
			// Returning true consumes every touch on the content view, not just releases.
			public boolean onTouch(View v, MotionEvent event) {
				int top = mMenuView.findViewById(R.id.two_pop_layout3).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < top) {
						dismiss();
					}
				}
				return true;
			}
		});

	}

    public void setFirstText(String str) {
        firstTv.setText(str);
    }

    public void setSecondText(String str) {
        secondTv.setText(str);
    }

    public void setThirdText(String str) {
        thirdTv.setText(str);
    }

    /**
     * Hides the third text and its divider. false changes nothing, so this never makes them
     * visible again, and the third row layout keeps its own visibility and click handler.
     */
    public void setThirdGone(Boolean isGone) {
        if (isGone){
            thirdTv.setVisibility(View.GONE);
            thirdDivide.setVisibility(View.GONE);
        }
    }

	/**
	 * The last listener set wins; passing null makes row taps only dismiss.
	 */
	public void setOnThreeSubmitClickListener(onThreeSubmitClickListener l) {
        mOnSubmitClickListener = l;
	}

    public interface onThreeSubmitClickListener {
        public void onPopUpClick(View v);
    }

}
