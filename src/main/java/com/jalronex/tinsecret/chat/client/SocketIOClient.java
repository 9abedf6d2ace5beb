/*
 * Holds one Socket.IO client socket built from a fixed server URI in the constructor; if the URI
 * fails to parse, the stack trace is printed and socket stays null.
 */
package com.jalronex.tinsecret.chat.client;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import java.net.URISyntaxException;

public class SocketIOClient {

    public  Socket socket;

    public SocketIOClient() {
        try {
            socket = IO.socket("http://192.168.20.143:9999");
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

}
