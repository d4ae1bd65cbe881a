/*
 * Sends a short fixed message over a one-shot socket connection to a host and port taken from the
 * intent. IntentService handles each intent on its worker thread, one at a time, so the blocking
 * connect and write never run on the main thread.
 */
package com.belnevia.applicationmanager.transfer;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class DataService extends IntentService {
    /**
     * Action and extra keys a sender must use; intents with any other action are ignored.
     */
    public static final String ACTION_SEND_DATA = "send data";
    public static final String SOCKET_HOST = "socket host";
    public static final String SOCKET_PORT = "socket port";
    public DataService(String name) {
        super(name);
    }
    public DataService() {
        super("DataService");
    }



    @Override
    protected void onHandleIntent(Intent intent) {
        if (ACTION_SEND_DATA.equals(intent.getAction())) {
            String host=intent.getExtras().getString(SOCKET_HOST);
            int port=intent.getExtras().getInt(SOCKET_PORT);

            Socket socket = new Socket();// 创建客户端Socket
            try {
                socket.bind(null);
                // Waits at most 5000 ms for the connection. A timeout or refusal lands in the
                // catch, and then nothing is sent.
                socket.connect((new InetSocketAddress(host, port)), 5000);
                socket.getOutputStream().write("ysy".getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (socket.isConnected()) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
