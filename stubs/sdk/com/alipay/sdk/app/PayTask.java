// Billing stand-in: there is no payment service, so every payment answers unpaid (6001, cancelled by
// the user). Only a test's own call to setNextResultStatus changes the next answer; the app never calls it.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static final String STATUS_CANCELLED = "6001";

	private static String nextResultStatus;

	public PayTask(Activity activity) {
	}

	/** Sets the code of the next answer only; the one after it is unpaid again. */
	public static synchronized void setNextResultStatus(String code) {
		nextResultStatus = code;
	}

	private static synchronized String takeResultStatus() {
		String code = nextResultStatus != null ? nextResultStatus : STATUS_CANCELLED;
		nextResultStatus = null;
		return code;
	}

	/** Answers "resultStatus={code};memo={text};result={orderInfo}". */
	public String pay(String orderInfo) {
		String code = takeResultStatus();
		String memo = STATUS_CANCELLED.equals(code) ? "用户取消" : "";
		return "resultStatus={" + code + "};memo={" + memo + "};result={" + orderInfo + "}";
	}
}
