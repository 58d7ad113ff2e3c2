/*
 * Gives the app one shared facade over a single SocketIoConnection taken from ConnectionHolder.
 * createConnection must run first. Until it does, and after destroyConnection, every other method
 * finds no connection and does nothing, and isSocketConnected returns false. The remaining methods
 * forward straight to the connection.
 */
package com.jaldalio.lite.im;

import org.json.JSONObject;

public class EasySocket {
    private static volatile EasySocket singleton = null;
    private SocketIoConnection mSocketIoConnection;

    private static ConnectionHolder connectionHolder = ConnectionHolder.getInstance();

    /**
     * Double-checked locking: the volatile field keeps other threads from seeing a half-built
     * instance.
     */
    public static EasySocket getInstance() {
        if (singleton == null) {
            synchronized (EasySocket.class) {
                if (singleton == null) {
                    singleton = new EasySocket();
                }
            }
        }
        return singleton;
    }

    /**
     * The URL given to the holder only picks the cache key, because the socket's host comes from a
     * string resource inside SocketIoConnection. Later calls keep the stored connection but still
     * call openConnection, which builds a new socket each time.
     */
    public EasySocket createConnection(String userId) {
        if (mSocketIoConnection == null)
            mSocketIoConnection = connectionHolder.getConnection("http://chat.example:8880",userId);

        mSocketIoConnection.openConnection();
        return this;
    }

    public SocketIoConnection getDefConnection() {
        return mSocketIoConnection;
    }

    public void emitEvent(String event, JSONObject jObject) {
        if (getDefConnection() != null)
            getDefConnection().emitEvent(event, jObject);
    }

    public void sendSocketMessage(JSONObject jObject) {
        if (getDefConnection() != null)
            getDefConnection().sendSocketMessage(jObject);
    }

    public boolean isSocketConnected() {
        if (getDefConnection() != null)
            return getDefConnection().isConnected();
        return false;
    }

    public void connectSocket() {
        if (getDefConnection() != null)
            getDefConnection().doConnect();
    }

    public void disConnectSocket() {
        if (getDefConnection() != null)
            getDefConnection().closeConnection();
    }

    /**
     * Disconnects, empties the whole holder cache rather than one key, and clears the field so
     * that the next createConnection fetches a new connection.
     */
    public EasySocket destroyConnection() {
        if (getDefConnection() != null)
            getDefConnection().closeConnection();
        connectionHolder.removeAllConnection();
        mSocketIoConnection = null;
        return this;
    }

    public void subscribeSocketAction(ISocketActionListener socketAction) {
        if (getDefConnection() != null)
            getDefConnection().subscribeSocketAction(socketAction);
    }

    public void unSubscribeSocketAction(ISocketActionListener socketAction) {
        if (getDefConnection() != null)
            getDefConnection().unSubscribeSocketAction(socketAction);
    }


}
