/*
 * Listens for UDP datagrams on port 5354 on a background thread and hands each one, decoded as a
 * String, to a callback along with the sender's address. A single shared instance comes from
 * getInstance, which does not store or start anything, so reset(cb) must follow to spin up the
 * receive thread. stopUdpServer clears the running flag and callback and closes the socket, which
 * ends the blocked receive. The socket, flag and callback are shared between the caller's thread
 * and the receive thread.
 */
package com.quavidex.wifiversabridge.utils;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class DeviceUdpServer {
    private static final String TAG = DeviceUdpServer.class.getSimpleName();
    private static DeviceUdpServer mServer;

    private DatagramSocket socket;
    private volatile boolean serverRunning;
    private IUdpServerCallback mCallback;
    private static final int SERVER_PORT = 5354;
    private long receiveTick;
    private Thread mThread;

    private DeviceUdpServer() {
    }

    /**
     * Synchronized so concurrent first calls create one instance; cb is ignored here.
     */
    public static synchronized DeviceUdpServer getInstance(IUdpServerCallback cb) {
        if (mServer == null) {
            mServer = new DeviceUdpServer();
        }
        return mServer;
    }

    /**
     * Each call starts a new thread, so a second reset before stopUdpServer would start a thread
     * whose bind on 5354 fails and is logged.
     */
    public void reset(IUdpServerCallback cb) {
        this.mCallback = cb;
        mServer.initServer(cb);
    }

    private void initServer(IUdpServerCallback cb) {
        this.serverRunning = true;
        this.mCallback = cb;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                receiveLoop();
            }
        });
        mThread.start();
    }

    private void receiveLoop() {
        DatagramSocket loopSocket = null;
        try {
            // The field lets stopUdpServer close this socket from another thread, while the local
            // copy lets finally close the socket this thread bound even if a later reset replaces
            // the field.
            socket = loopSocket = new DatagramSocket(SERVER_PORT);
            while (serverRunning) {
                // DatagramSocket truncates anything longer than 1024 bytes to this buffer.
                byte[] inBuf = new byte[1024];

                DatagramPacket inPacket = new DatagramPacket(inBuf,
                        inBuf.length);
                socket.receive(inPacket);
                resetReceiveTick();
                // Only getLength() bytes are decoded, using the platform default charset, so a
                // 20-byte ASCII packet yields 20 characters.
                String data = new String(inBuf, 0, inPacket.getLength());

                if (mCallback != null) {
                    logShow("data = " + data);
                    logShow("address = " + inPacket.getAddress());
                    mCallback.onReceiveBroadcastInfo(data,
                            inPacket.getAddress());
                }
            }
        } catch (Exception e) {
            // A close from stopUdpServer makes receive throw and also ends up here, so a normal
            // stop logs too.
            Log.e(TAG, "udpReceiveThread>>>e: " + e);
        } finally {
            // However the loop ends, the port this thread bound is freed for that reset().
            if (loopSocket != null) {
                loopSocket.close();
            }
        }
    }

    public void stopUdpServer() {
        this.serverRunning = false;
        this.mCallback = null;
        // closing the socket unblocks receive() and frees the port for a later reset()
        if (socket != null) {
            socket.close();
        }
        if (mThread != null) {
            mThread.interrupt();
        }
    }

    private void resetReceiveTick() {
        receiveTick = 0;
    }

    private void logShow(String str) {
        if (Constants.DEBUG_UDP) {
            Log.e(TAG, str);
        }
    }

    public interface IUdpServerCallback {
        void onReceiveBroadcastInfo(String data, InetAddress address);
    }
}
