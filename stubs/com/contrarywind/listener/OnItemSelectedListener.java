// Stand-in for the wheel picker library's selection listener (the library is not served).
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
