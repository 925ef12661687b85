/*
 * Carries the tab position to switch to; the int is stored as given, with no range check.
 */
package com.pelvevia.tdd.eventBus;

/**
 * 程序切标签页事件
 *
 */
public class UpdateTabEvent {
    public int getTabPosition() {
        return mTabPosition;
    }

    public void setTabPosition(int tabPosition) {
        mTabPosition = tabPosition;
    }

    private int mTabPosition;

    public UpdateTabEvent(int tabPosition) {
        mTabPosition = tabPosition;
    }
}
