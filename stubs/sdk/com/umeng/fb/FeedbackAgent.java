// Stand-in for the feedback SDK: there is no feedback service, so feedback is handed on to
// Android's share chooser as a plain-text send, to be written and sent in the app the user picks.
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

public class FeedbackAgent {

	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void startFeedbackActivity() {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		context.startActivity(Intent.createChooser(send, null));
	}
}
