/*
 * Wraps one socket.io client socket for a user. openConnection builds and connects the socket and
 * attaches listeners for connect, disconnect, connect error and the "message" event. Each listener
 * and each send acknowledgement passes its work to mainThreadExecutor, which reads the single
 * subscribed ISocketActionListener only when the task runs. Sending and the connection check need
 * openConnection to have run; before that they do nothing or report false.
 */
package com.jaldalio.lite.im;

import com.jaldalio.lite.AckWithTimeOut;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;

import org.json.JSONObject;

/**
 * @description： Socket Io 连接管理类
 */
public class SocketIoConnection implements ISubscribeSocketAction {

    private String userId;
    private Socket mSocket;
    private MainThreadExecutor mainThreadExecutor = new MainThreadExecutor();

    /**
     * Holds the acknowledgement made by the most recent sendSocketMessage call, and each send
     * replaces it.
     */
    private AckWithTimeOut mAckWithTimeOut;

    private ISocketActionListener mISocketActionListener;

    public SocketIoConnection(String userId) {
        this.userId = userId;
    }


    public void openConnection() {
        // getSocket replaces mSocket with a new socket on every call, so the listeners below are
        // attached to that new socket only.
        mSocket = getSocket();
        if (mSocket != null && !mSocket.connected())
            mSocket.connect();
        if (null != mSocket) {
            mSocket.on(Socket.EVENT_CONNECT, onConnect)
                    .on(Socket.EVENT_DISCONNECT, onDisconnect)
                    .on(Socket.EVENT_CONNECT_ERROR, onConnectError)
                    .on("message", onReceiveMessage);
        }
    }

    public void closeConnection() {
        if (mSocket != null) {
            mSocket.disconnect();
        }
    }

    public void doConnect() {
        if (mSocket != null) {
            mSocket.connect();
        }
    }

    public void emitEvent(String event, JSONObject jObject) {
        if (mSocket != null) {
            mSocket.emit(event, jObject);
        }
    }

    public void sendSocketMessage(JSONObject message) {
        if (mSocket != null) {
            // The acknowledgement gets 5000 as its constructor argument and is stored in
            // mAckWithTimeOut. The subscriber later receives the original message, this ack and
            // the server's reply args.
            mSocket.emit("account_message", message, mAckWithTimeOut = new AckWithTimeOut(5000) {
                @Override
                public void call(Object... args) {
                    final AckWithTimeOut ack = this;
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The listener is read when the task runs, so a screen that
                            // unsubscribed after the emit gets no callback.
                            if(mISocketActionListener!=null){
                                mISocketActionListener.onSocketSendMessage(message,ack,args);
                            }
                        }
                    });
                }
            });
        }
    }

    public boolean isConnected() {
        boolean result = false;
        if (mSocket != null)
            result = mSocket.connected();
        return result;
    }


    /**
     * synchronized keeps two threads from building and assigning mSocket at the same time.
     */
    private synchronized Socket getSocket() {
        try {
            IO.Options optionsEx = new IO.Options();
            String token = "accountId=" + this.userId;
            // The server receives the user id as the accountId query parameter of the connection
            // request.
            optionsEx.query = token;
            optionsEx.reconnection = true;
            // Allows up to 20 reconnect attempts, 1000 ms apart at first, with a 10000 ms connect
            // timeout; socket.io-client reads all of these in milliseconds.
            optionsEx.reconnectionAttempts = 20;
            optionsEx.reconnectionDelay = 1 * 1000;
            optionsEx.timeout = 10 * 1000;
            // forceNew gives each socket its own Manager instead of one shared per URL.
            optionsEx.forceNew = true;// 不要本地缓存socket了

            // The host comes from the chat_server_host string resource, not from the base URL that
            // ConnectionHolder uses as its key.
            mSocket = IO.socket(App.getInstance().getString(R.string.chat_server_host), optionsEx);
            if (mSocket != null && !mSocket.connected()) {
                mSocket.connect();
            }
        } catch (URISyntaxException e) {
            // A malformed host string reaches the caller of openConnection as an unchecked
            // exception.
            throw new RuntimeException(e);
        }
        return mSocket;
    }

    private final Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
                mainThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if(mISocketActionListener!=null){
                            mISocketActionListener.onSocketConnSuccess(args);
                        }
                    }
                });
        }
    };

    private Emitter.Listener onDisconnect = new Emitter.Listener() {
        @Override

        public void call(final Object... args) {
            mainThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if(mISocketActionListener!=null){
                        // Disconnects started by closeConnection also arrive here, and they carry
                        // the same true flag.
                        mISocketActionListener.onSocketDisconnect(true,args);
                    }
                }
            });
        }
    };

    private Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            mainThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if(mISocketActionListener!=null){
                        mISocketActionListener.onSocketConnFail(true,args);
                    }
                }
            });
        }
    };

    /**
     * Fires for server events named "message" and passes the raw args through unparsed.
     */
    private Emitter.Listener onReceiveMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            mainThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if(mISocketActionListener!=null){
                        mISocketActionListener.onSocketReceiveMessage(args);
                    }
                }
            });
        }
    };


    /**
     * 处理当前页面更新
     * @param actionListener
     */
    @Override
    public void subscribeSocketAction(ISocketActionListener actionListener) {
        // Only one listener is kept, so a new subscriber replaces the previous one.
        mISocketActionListener = actionListener;
    }

    @Override
    public void unSubscribeSocketAction(ISocketActionListener actionListener) {
        // Only the screen that holds the listener gives it up; a screen that subscribed since keeps it.
        if (mISocketActionListener == actionListener) {
            mISocketActionListener = null;
        }
    }
}
