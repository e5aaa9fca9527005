/*
 * Checks the props screen and the paid package flow. The drawer opens the props page, where each
 * of four props shows x1 and two packages are listed. Tapping a package starts PayActivity with
 * that package's id. BaseApplication.doPay is set only when a success status has been primed with
 * PayTask.setNextResultStatus; without one, the pay screen reports cancellation. The phone-only
 * package needs a bound number, which a helper binds on the back end before the screen is
 * reopened.
 */
package com.obnetro.woqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.obnetro.woqu.base.BaseApplication;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** My props, the packages, and paying for one through the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PropShopTest {

	@Before
	public void freshProcess() {
		// statics live as long as the process; each test is a new start of the app
		BaseApplication.doPay = false;
	}

	@Test
	public void propsShopShowsPropsAndPackagesAndPaymentAnswersUnpaid() throws Exception {
		ImageShowFragmentActivity main = Drive.startApp();
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		main.findViewById(R.id.imageview_menu).performClick();
		drawer.performItemClick(drawer.getChildAt(1), 1, 1);
		Intent toProps = Drive.next(main);
		// Drawer row 1 is passed as position 2.
		assertEquals(2, toProps.getIntExtra("position", -1));
		MyInfoActivity props = Drive.open(MyInfoActivity.class, toProps);

		assertEquals("道具", ((TextView) props.findViewById(R.id.my_textViewMiddle)).getText().toString());
		List<String> screen = Drive.texts(props.getWindow().getDecorView());
		// The back label must appear exactly once among the screen's texts, and the whole list
		// serves as the failure message.
		assertEquals(screen.toString(), 1, screen.stream().filter("返回"::equals).count());
		for (int id : new int[] {R.id.ptype1num, R.id.ptype2num, R.id.ptype3num, R.id.ptype4num}) {
			assertEquals("x1", ((TextView) props.findViewById(id)).getText().toString());
		}
		ListView packages = (ListView) props.findViewById(R.id.PackageListView);
		assertEquals(2, packages.getAdapter().getCount());
		List<String> shown = Drive.texts(packages);
		assertTrue(shown.toString(), shown.contains("道具包") && shown.contains("道具包(手机绑定专享)"));
		// findViewById returns the first matching view on the screen, here the first package's
		// contents line.
		assertEquals("包含橡皮x3，鲜花x3，卖萌x3，沙漏x3",
				((TextView) props.findViewById(R.id.propinpackage)).getText().toString());

		packages.performItemClick(packages.getChildAt(0), 0, 0);
		Intent toPay = Drive.next(props);
		// Row 0 carries package id 1.
		assertEquals(1, toPay.getIntExtra("packageid", 0));
		PayActivity pay = Drive.open(PayActivity.class, toPay);
		// With no status primed, opening the pay screen gives the cancellation toast and finishes
		// it, and doPay stays false.
		assertEquals("用户中途取消支付操作", ShadowToast.getTextOfLatestToast());
		assertTrue(pay.isFinishing());
		assertFalse(BaseApplication.doPay);
	}

	@Test
	public void boundPhonePackageAndAPaidAnswerSetOnlyByTheTest() throws Exception {
		Drive.startApp();
		PropActivity shop = Drive.open(PropActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PropActivity.class));
		ListView packages = (ListView) shop.findViewById(R.id.PackageListView);
		packages.performItemClick(packages.getChildAt(1), 1, 1);
		// With no phone bound, the phone-only package starts nothing. The screen ticks ismoreinfo
		// and shows the bind form instead.
		assertNull(Drive.next(shop));
		assertTrue(((CheckBox) shop.findViewById(R.id.ismoreinfo)).isChecked());
		assertEquals(View.VISIBLE, shop.findViewById(R.id.moreinfo).getVisibility());

		// The first eight digits of the clock reading follow 139, making an 11-digit number.
		String mobile = "139" + String.valueOf(System.nanoTime()).substring(0, 8);
		bindPhone(mobile);
		// The screen is opened again so that it loads the newly bound phone.
		shop = Drive.open(PropActivity.class, new Intent(RuntimeEnvironment.getApplication(), PropActivity.class));
		assertEquals(mobile, ((TextView) shop.findViewById(R.id.myphone)).getText().toString());
		packages = (ListView) shop.findViewById(R.id.PackageListView);
		packages.performItemClick(packages.getChildAt(1), 1, 1);
		Intent toPay = Drive.next(shop);
		assertEquals(2, toPay.getIntExtra("packageid", 0));
		// With this status primed, the pay screen reports success and sets doPay.
		PayTask.setNextResultStatus("9000");
		Drive.open(PayActivity.class, toPay);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		assertTrue(BaseApplication.doPay);

		BaseApplication.doPay = false;
		// The same intent again, with doPay cleared and nothing primed, is answered as cancelled,
		// so a primed status serves one payment only.
		Drive.open(PayActivity.class, toPay);
		assertEquals("用户中途取消支付操作", ShadowToast.getTextOfLatestToast());
		assertFalse(BaseApplication.doPay);
	}

	/** Set-up data: binds a phone on the stand-in, with the code it logs in place of an SMS. */
	private static void bindPhone(String mobile) throws Exception {
		// The back end logs the code it sends, and reading from offset 0 searches the whole log
		// for this user and number.
		assertEquals(0, Drive.api("/tutu/sendvrycode?mobile=" + mobile).getInt("errno"));
		String code = Drive.code(0, BaseApplication.strUid, mobile);
		// The bind uses a fixed password and must answer errno 0 before the screen is reopened.
		assertEquals(0, Drive.api("/tutu/dobindmob?mobile=" + mobile + "&psw=pw&vcode=" + code).getInt("errno"));
	}
}
