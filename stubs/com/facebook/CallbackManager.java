// Stand-in for the Facebook SDK (com.facebook.CallbackManager): the object a screen hands its activity results
// to, so the SDK's share and sign-in flows learn how they ended.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    /** True when the result belonged to one of the SDK's flows. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
