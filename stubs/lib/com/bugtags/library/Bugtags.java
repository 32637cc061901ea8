// Stand-in for the Bugtags SDK's Bugtags (not served by any registry): a crash and feedback reporting
// service that can't be reached here, so its lifecycle hooks report nothing.
package com.bugtags.library;

import android.app.Activity;
import android.view.MotionEvent;

public class Bugtags {

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onDispatchTouchEvent(Activity activity, MotionEvent event) {
    }
}
