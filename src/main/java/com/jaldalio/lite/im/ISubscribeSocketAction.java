/*
 * Declares adding and removing an ISocketActionListener on a connection.
 */
package com.jaldalio.lite.im;

public interface ISubscribeSocketAction {
    void subscribeSocketAction(ISocketActionListener actionListener);
    void unSubscribeSocketAction(ISocketActionListener actionListener);
}
