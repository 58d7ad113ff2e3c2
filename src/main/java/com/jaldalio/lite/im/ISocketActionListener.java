/*
 * Lists the callbacks that SocketIoConnection makes to its single subscriber, each one posted
 * through its mainThreadExecutor.
 */
package com.jaldalio.lite.im;

import com.jaldalio.lite.AckWithTimeOut;

import org.json.JSONObject;

public interface ISocketActionListener {
    void onSocketConnSuccess(Object... args); //socket链接成功
    void onSocketResponse(String messageId); //消息回执
    void onSocketSendMessage(JSONObject sendObject,AckWithTimeOut ackWithTimeOut,Object... args); //消息发送
    void onSocketReceiveMessage(Object... args);  //消息接收
    /**
     * SocketIoConnection always passes true for isConnErr, both here and in onSocketDisconnect.
     */
    void onSocketConnFail(boolean isConnErr, Object... args); //socket链接失败
    void onSocketDisconnect(boolean isConnErr,Object... args); //socket断开链接

}
