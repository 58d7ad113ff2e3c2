/*
 * Contract for helpers that hide and show a view, with state constants.
 */
package com.jaldalio.lite.t.behavior.byeburgernavigationview;

public interface AnimateHelper {
    int STATE_SHOW = 1;
    int STATE_HIDE = 0;

    void hide();

    void show();

}
