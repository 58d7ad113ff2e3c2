package stubserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.util.Map;

/**
 * Stand-in for the app's chat server (socket.io, R.string.chat_server_host), on netty-socketio at
 * 127.0.0.1. A buyer's socket connects with the query accountId=<id> (the app's token), a shop's with
 * storeId=<id>. A buyer's account_message and a shop's store_message are stored with the shop
 * server's chat history (Api.chatMessage, listed by ImPortal/listAccountChatMessageHistory), acked
 * with {"success":true,"obj":messageId} and sent on as a message event (the stored row as JSON text)
 * to the sockets of the other party of the chat.
 */
public class ChatServer {

    private final SocketIOServer io;
    private final ShopServer shopServer;

    private ChatServer(int port, ShopServer shopServer) {
        this.shopServer = shopServer;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        // A server started again on the port soon after the last one stopped binds it (as the shop server's does).
        config.getSocketConfig().setReuseAddress(true);
        io = new SocketIOServer(config);
        io.addConnectListener(client -> {
            String account = client.getHandshakeData().getSingleUrlParam("accountId");
            String store = client.getHandshakeData().getSingleUrlParam("storeId");
            if (account != null) client.joinRoom("account:" + account);
            if (store != null) client.joinRoom("store:" + store);
        });
        io.addEventListener("account_message", Map.class, (client, data, ack) -> {
            String account = client.getHandshakeData().getSingleUrlParam("accountId");
            deliver(client, ack, data, Shop.l(Shop.map(data), "storeId"), account == null ? Shop.l(Shop.map(data), "accountId") : Long.parseLong(account), false);
        });
        io.addEventListener("store_message", Map.class, (client, data, ack) -> {
            String store = client.getHandshakeData().getSingleUrlParam("storeId");
            deliver(client, ack, data, store == null ? Shop.l(Shop.map(data), "storeId") : Long.parseLong(store), Shop.l(Shop.map(data), "accountId"), true);
        });
    }

    private void deliver(SocketIOClient client, com.corundumstudio.socketio.AckRequest ack, Map<?, ?> data, long storeId, long accountId, boolean fromShop) {
        Map<String, Object> row;
        synchronized (shopServer.shop) {
            try {
                row = shopServer.api.chatMessage(accountId, storeId, String.valueOf(data.get("type")), String.valueOf(data.get("messageText")),
                        data.get("messageId") == null ? "" : String.valueOf(data.get("messageId")), fromShop);
            } catch (Req.Fail f) {
                if (ack.isAckRequested()) ack.sendAckData(Shop.M("success", false, "msg", f.getMessage(), "obj", data.get("messageId")));
                return;
            }
        }
        if (ack.isAckRequested()) ack.sendAckData(Shop.M("success", true, "obj", data.get("messageId"), "messageDBId", row.get("messageDBId")));
        String room = fromShop ? "account:" + accountId : "store:" + storeId;
        io.getRoomOperations(room).sendEvent("message", Json.write(row));
    }

    /** Starts on 127.0.0.1:port beside the shop server, whose state keeps the messages. */
    public static ChatServer start(int port, ShopServer shopServer) {
        ChatServer c = new ChatServer(port, shopServer);
        c.io.start();
        return c;
    }

    public void stop() {
        io.stop();
    }
}
