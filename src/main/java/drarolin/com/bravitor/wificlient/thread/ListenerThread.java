/*
 * Runs a background TCP client that connects to the Wi-Fi network's DHCP gateway on port 10001 and
 * polls the socket for incoming data until stopped. The caller starts the thread, can call
 * sendData once onSocketConnectSucc fires, and calls closeSocket to stop polling and release the
 * socket and streams. Results reach the caller through the onReceiverMsg callback. The socket,
 * streams, callback and running flag are fields shared by the reader thread, the sender threads
 * and whoever calls closeSocket.
 */
package drarolin.com.bravitor.wificlient.thread;

import android.net.wifi.WifiManager;
import android.util.Log;

import drarolin.com.bravitor.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class ListenerThread extends Thread {

    private static final int DEFAULT_PORT = 10001;
    private static final int BUFFER_SIZE = 1024;
    /**
     * The read loop runs while this is true; closeSocket or the arrival of the marker message
     * clears it.
     */
    private boolean isRunning = true;
    private WifiManager mWifiManager;
    private Socket mSocket;
    private InputStream mInputStream;
    private OutputStream mOutputStream;
    private onReceiverMsg mCallback;

    public ListenerThread(WifiManager manager, onReceiverMsg callback) {
        this.mWifiManager = manager;
        this.mCallback = callback;
    }

    /**
     * Clearing isRunning first lets the read loop exit. Nulling mCallback stops any later
     * callbacks, so callers must not expect events after this call.
     */
    public void closeSocket() {
        Log.i("Drarolin_Device", "closeSocket");
        isRunning = false;
        if (mSocket != null && !mSocket.isClosed()) {
            try {
                mSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mSocket = null;
        }
        if (mOutputStream != null) {
            try {
                mOutputStream.close();
                mOutputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (mInputStream != null) {
            try {
                mInputStream.close();
                mInputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mCallback = null;
    }

    @Override
    public void run() {
        try {
            int serverAddress = mWifiManager.getDhcpInfo().gateway;
            // The gateway address is stored with its lowest byte first
            String serverIp = (serverAddress & 0xff) + "." + (serverAddress >> 8 & 0xff) + "."
                    + (serverAddress >> 16 & 0xff) + "." + (serverAddress >> 24 & 0xff);
            Log.i("Drarolin_Device", "serverIp = " + serverIp);
            mSocket = new Socket(serverIp, DEFAULT_PORT);
            Log.i("Drarolin_Device", "socket connect success");
            mInputStream = mSocket.getInputStream();
            mOutputStream = mSocket.getOutputStream();
            Logger.ii("out = " + mOutputStream + "\nin = " + mInputStream);
            if (mCallback != null) {
                mCallback.onSocketConnectSucc();
            }
            while (isRunning) {
                // Checking available() before reading avoids a blocking read, so the loop can
                // notice isRunning going false.
                if (mInputStream.available() > 0) {
                    byte[] buff = new byte[BUFFER_SIZE];
                    mInputStream.read(buff);
                    // All 1024 bytes are decoded, and the unused zero bytes become characters that
                    // trim() removes.
                    String msg = new String(buff);
                    if (!msg.trim().isEmpty()) {
                        // Only a message containing "100086" is passed to the callback, and it
                        // also ends the loop, so at most one such message is forwarded.
                        if (msg.trim().contains("100086")) {
                            isRunning = false;
                            if (mCallback != null) {
                                mCallback.onReceiverMessage(msg);
                            }
                        }
                    }
                    Log.i("Drarolin_Device", "receive msg " + msg.trim());
                }
            }
        } catch (Exception e) {
            Log.i("Drarolin_Device", "WifiClientThread run err:" + e.getMessage());
            if (mCallback != null) {
                mCallback.onSocketConnectException();
            }
            // This runs after the exception callback because closeSocket nulls mCallback.
            closeSocket();
        }
    }

    public void sendData(final String msg) {
        Log.i("Drarolin_Device", "sendData : " + msg);
        Log.i("Drarolin_Device", "output is : " + mOutputStream);
        // Each call writes on a fresh thread, keeping socket I/O off the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The local copy keeps a concurrent closeSocket from nulling the stream between
                // the check and the write. Before the stream exists, the message is dropped.
                OutputStream out = mOutputStream;
                if (out != null) {
                    try {
                        out.write(msg.getBytes());
                        out.flush();
                    } catch (IOException e) {
                        if (mCallback != null) {
                            mCallback.onSendMsgFailed(e);
                        }
                    }
                }
            }
        }).start();
    }

    public interface onReceiverMsg {
        void onReceiverMessage(String msg);
        void onSocketConnectException();
        void onSocketConnectSucc();
        void onSendMsgFailed(Exception e);
    }
}
