package com.pelvador.netbase.stubs;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Stand-in for the media service's bullet-screen message server, which can't be reached here: a
 * socket.io server on a free port of 127.0.0.1. A client joins with the token of its query; a message
 * pushed for a token goes as a "flashMsg" event, its text a String, to the clients of that token alone.
 */
public class MessageServer implements Closeable {
    private final SocketIOServer server;
    private final int port;

    public MessageServer() throws IOException {
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        server = new SocketIOServer(config);
        server.addConnectListener(client -> client.joinRoom(client.getHandshakeData().getSingleUrlParam("token")));
        server.start();
    }

    /** The url that a client connects to. */
    public String url() {
        return "http://127.0.0.1:" + port;
    }

    /** How many clients are joined with the token now. */
    public int clients(String token) {
        return server.getRoomOperations(token).getClients().size();
    }

    public void push(String token, String text) {
        server.getRoomOperations(token).sendEvent("flashMsg", text);
    }

    @Override
    public void close() {
        server.stop();
    }
}
