/*
 * Keeps one process-wide cache of SocketIoConnection objects, keyed by the Base64 form of a base
 * URL. getConnection returns the cached entry, or creates, stores and returns a new one. The
 * remove methods drop one key or the whole cache and leave closing the sockets to the caller.
 */
package com.jaldalio.lite.im;

import com.android.util.EncodeUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * @description：Connection 管理类
 */
public class ConnectionHolder {

    private ConnectionHolder() {
        mConnectionManagerMap.clear();
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class loading makes that
     * lazy start thread-safe.
     */
    private static class InstanceHolder {
        private static final ConnectionHolder INSTANCE = new ConnectionHolder();
    }

    public static ConnectionHolder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private volatile Map<String, SocketIoConnection> mConnectionManagerMap = new HashMap<>();

    public void removeConnection(String baseUrl) {
        mConnectionManagerMap.remove(createKey(baseUrl));
    }

    public void removeAllConnection() {
        mConnectionManagerMap.clear();
    }

    /**
     * 获取Connection
     *
     * @param baseUrl 域名
     * @return Connection
     */
    public SocketIoConnection getConnection(String baseUrl,String userId) {
        // A cache hit ignores userId, so the first user id given for a URL stays with that
        // connection until the entry is removed.
        SocketIoConnection connection = mConnectionManagerMap.get(createKey(baseUrl));
        if (connection != null) {
            return connection;
        }
        return createNewManagerAndCache(baseUrl,userId);
    }

    private SocketIoConnection createNewManagerAndCache(String baseUrl,String userId) {
        SocketIoConnection connection = new SocketIoConnection(userId);
        synchronized (mConnectionManagerMap) {
            String key = createKey(baseUrl);
            mConnectionManagerMap.put(key, connection);
            return connection;
        }
    }

    private String createKey(String baseUrl) {
        return EncodeUtils.base64Encode2String(baseUrl);
    }

}
