// Stand-in for the one-time-password library's SQL-error listener (not served anywhere): told
// of each SQLException the key database meets.
package e.m.a.a;

import android.database.SQLException;

public interface d_2 {
    void a(SQLException exception);
}
