// Stand-in for an outside library's hook that SplashActivityDelegate calls on every context
// look-up; nothing here identifies the library and no registry serves it, so it does nothing.
package e.g.l.a;

import android.app.Activity;

public class a_2 {
    public static void c(Activity activity) {
    }
}
