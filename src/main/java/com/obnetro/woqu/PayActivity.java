package com.obnetro.woqu;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.obnetro.woqu.base.BaseApplication;
import com.obnetro.woqu.util.AlipayResult;

import java.util.Random;

/**
 * 购买道具套餐：按 "packageid" 生成订单，交给支付 SDK 付款，显示结果；
 * 只有支付成功(resultStatus 9000)才置 BaseApplication.doPay，回到看图页时刷新道具。
 */
public class PayActivity extends Activity {
	private TextView stateText;
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		stateText = new TextView(this);
		stateText.setText("正在支付...");
		stateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		stateText.setTextColor(Color.parseColor("#FF333333"));
		stateText.setBackgroundColor(Color.WHITE);
		stateText.setGravity(Gravity.CENTER);
		setContentView(stateText);

		int packageId = getIntent().getIntExtra("packageid", 0);
		final String orderInfo = getOrderInfo(packageId);
		BaseApplication.getInstance().executorService.execute(new Runnable() {
			@Override
			public void run() {
				final String result = new PayTask(PayActivity.this).pay(orderInfo);
				handler.post(new Runnable() {
					@Override
					public void run() {
						showPayResult(result);
					}
				});
			}
		});
	}

	/** 订单信息：商户订单号、用户、套餐 */
	private String getOrderInfo(int packageId) {
		String tradeNo = System.currentTimeMillis() + "" + (new Random().nextInt(9000) + 1000);
		return "out_trade_no=" + tradeNo + "&uid=" + BaseApplication.strUid + "&packageid=" + packageId
				+ "&subject=道具套餐";
	}

	private void showPayResult(String result) {
		String message = new AlipayResult(result).getResultStatus();
		stateText.setText(message);
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		if (result.contains("resultStatus={9000}")) {
			BaseApplication.doPay = true;
		}
		finish();
	}
}
