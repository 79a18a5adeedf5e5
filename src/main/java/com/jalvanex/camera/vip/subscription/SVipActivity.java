/*
 * Shows the subscription offer dialog as soon as the screen is created, for the entrance passed in
 * the start intent, and gives the dialog the activity's results and teardown. The dialog lives
 * exactly as long as the activity: it is made in onCreate and released in onDestroy.
 */
package com.jalvanex.camera.vip.subscription;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The VIP screen: offers the subscription for the entrance it was opened from.
 */
public class SVipActivity extends Activity {
    public static final String EXTRA_ENTRANCE = "extra_entrance";
    public static final String EXTRA_FROM_PUSH = "extra_from_push";

    private SubscriptionDialog subscriptionDialog;

    public static void startSVipActivity(Context context, int entrance, boolean fromPush) {
        Intent intent = new Intent(context, SVipActivity.class);
        intent.putExtra(EXTRA_ENTRANCE, entrance);
        intent.putExtra(EXTRA_FROM_PUSH, fromPush);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // activity, such as the application or a service.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subscriptionDialog = new SubscriptionDialog(this);
        // An intent without the entrance extra reads as entrance 0.
        subscriptionDialog.show(getIntent().getIntExtra(EXTRA_ENTRANCE, 0));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!subscriptionDialog.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        subscriptionDialog.release();
        super.onDestroy();
    }
}
