/*
 * Stand-in for the Umeng feedback service (not served by any registry here): only the members the app calls.
 * The feedback screen is Android's own share chooser with a message addressed as feedback on this app.
 */
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

public class FeedbackAgent {
    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public void startFeedbackActivity() {
        String subject = context.getApplicationInfo().loadLabel(context.getPackageManager()) + " 意见反馈";
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, subject);
        context.startActivity(Intent.createChooser(send, subject));
    }
}
