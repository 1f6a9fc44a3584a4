// Stand-in for Matisse's OnCheckedListener (not served by any registry).
package com.zhihu.matisse.listener;

public interface OnCheckedListener {
    void onCheck(boolean isChecked);
}
