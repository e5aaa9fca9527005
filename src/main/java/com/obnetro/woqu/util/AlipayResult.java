/*
 * Turns the raw result string from an Alipay payment into a readable Chinese status message. The
 * constructor stores the string and parses it straight away. parseResult cuts out the code between
 * the "resultStatus={" and "};memo" tags and looks it up in a fixed code table.
 */
package com.obnetro.woqu.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付宝返回的result的实体类,根据标识来转换实际的信息
 *
 */
public class AlipayResult {
	private static final Map<String, String> sResultStatus = new HashMap<String, String>();
	private String mResult;
	String resultStatus = "";
	static {
		sResultStatus.put("9000", "操作成功");
		sResultStatus.put("4000", "系统异常");
		sResultStatus.put("4001", "数据格式不正确");
		sResultStatus.put("4003", "该用户绑定的支付宝账户被冻结或不允许支付");
		sResultStatus.put("4004", "该用户已解除绑定");
		sResultStatus.put("4005", "绑定失败或没有绑定");
		sResultStatus.put("4006", "订单支付失败");
		sResultStatus.put("4010", "重新绑定账户");
		sResultStatus.put("6000", "支付服务正在进行升级操作");
		sResultStatus.put("6001", "用户中途取消支付操作");
		sResultStatus.put("7001", "网页支付失败");
	}

	/**
	 * If result is null, src.indexOf throws inside parseResult's try, and resultStatus stays "".
	 */
	public AlipayResult(String result) {
		mResult = result;
		parseResult();
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public void parseResult() {
		try {

			// For "resultStatus={9000};memo={}", start is 0+14=14 and end is 18, so rs is "9000"
			// and the status becomes "操作成功".
			String rs = getContent(mResult, "resultStatus={", "};memo");
			if (sResultStatus.containsKey(rs)) {
				resultStatus = sResultStatus.get(rs);
			} else {
				resultStatus = "其他错误";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 截取src中startTag之后、endTag之前的内容,endTag为null时截取到末尾
	 */
	private String getContent(String src, String startTag, String endTag) {
		String content = src;
		int start = src.indexOf(startTag);
		int p = startTag.length();
		try {
			start = start + p;
			if (null != endTag) {
				// If endTag is absent, end is -1 and substring throws. The catch then returns all
				// of src, which matches no code and gives "其他错误".
				int end = src.indexOf(endTag);
				content = src.substring(start, end);
			} else {
				content = src.substring(start);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}

}
