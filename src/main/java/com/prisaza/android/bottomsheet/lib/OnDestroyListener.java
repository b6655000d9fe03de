/*
 * A teardown callback; BottomSheet implements it to clear its dismiss listener and cancel itself.
 */
package com.prisaza.android.bottomsheet.lib;

public interface OnDestroyListener {
    public void onDestroy();
}
