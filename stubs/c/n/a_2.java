// Stand-in for an outside library's start hook that MainApplication.onCreate calls before
// anything else; nothing here identifies the library and no registry serves it, so it does
// nothing.
package c.n;

import android.app.Application;

public class a_2 {
    public static void k(Application application) {
    }
}
