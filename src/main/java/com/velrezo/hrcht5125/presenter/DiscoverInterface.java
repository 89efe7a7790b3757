/*
 * Declares one callback that an implementer uses to refresh its list display.
 */
package com.velrezo.hrcht5125.presenter;

public interface DiscoverInterface {

    /**
     * ListView通知数据改变
     * */
    public void listviewnotify();
}
