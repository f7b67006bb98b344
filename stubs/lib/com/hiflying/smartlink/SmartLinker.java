package com.hiflying.smartlink;

import android.content.Context;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for HiFlying SmartLink: sends "ssid\npassword\nkey" as UDP datagrams to port 49999
 * every half second and waits on port 48899 for a module's answer (its MAC as text). The target
 * host is the broadcast address, or the system property "smartlink.host".
 */
public abstract class SmartLinker implements ISmartLinker {

    public static final int SEND_PORT = 49999;
    public static final int REPLY_PORT = 48899;
    private static final long TIMEOUT_MS = 60000;

    private volatile OnSmartLinkListener listener;
    private String key = "";
    private Thread worker;

    @Override
    public void setOnSmartLinkListener(OnSmartLinkListener listener) {
        this.listener = listener;
    }

    @Override
    public void setOthers(String key) {
        this.key = key == null ? "" : key;
    }

    @Override
    public synchronized void start(Context context, String password, String ssid) {
        stop();
        final byte[] frame = (ssid + "\n" + password + "\n" + key).getBytes(StandardCharsets.UTF_8);
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                send(frame);
            }
        }, "smartlink");
        worker.start();
    }

    @Override
    public synchronized void stop() {
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
    }

    /** The addresses each frame goes to. */
    protected InetAddress[] targets() throws IOException {
        return new InetAddress[]{InetAddress.getByName(System.getProperty("smartlink.host", "255.255.255.255"))};
    }

    private void send(byte[] frame) {
        Thread self = Thread.currentThread();
        try (DatagramSocket socket = new DatagramSocket(REPLY_PORT)) {
            socket.setBroadcast(true);
            socket.setSoTimeout(500);
            long end = System.currentTimeMillis() + TIMEOUT_MS;
            byte[] buffer = new byte[256];
            while (!self.isInterrupted() && System.currentTimeMillis() < end) {
                for (InetAddress target : targets()) {
                    socket.send(new DatagramPacket(frame, frame.length, target, SEND_PORT));
                }
                DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(reply);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                OnSmartLinkListener l = listener;
                if (l != null && !self.isInterrupted()) {
                    String mac = new String(reply.getData(), 0, reply.getLength(), StandardCharsets.UTF_8).trim();
                    l.onLinked(new SmartLinkedModule(mac, reply.getAddress().getHostAddress()));
                    l.onCompleted();
                }
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        OnSmartLinkListener l = listener;
        if (l != null && !self.isInterrupted()) {
            l.onTimeOut();
        }
    }
}
