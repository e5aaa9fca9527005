package com.obnetro.woqu.tool;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 可复用Toast,同一个Context只创建一次
 *
 */
public class MyToastFactory {

	private static Context context = null;
	private static Toast toast = null;
	
	/**
	 * 获取全局的Toast对象
	 */
	public static Toast getToast(Context context, String hint){
		// Only the application context is kept, so no screen is held after it closes, and every
		// screen of the app reuses the one toast.
		context = context.getApplicationContext();
		if(MyToastFactory.context == context){
			toast.setText(hint);
			System.out.println("没有新创建");
			toast.setGravity(Gravity.CENTER, 0, 0);
		}else {
			System.out.println("创建了一个新的toast");
			MyToastFactory.context = context;
			toast = Toast.makeText(context,hint, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
		return toast;
	}
}
