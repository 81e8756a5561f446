/*
 * Drives a UDP link to network printers: opening binds a local datagram socket and starts a
 * background reader thread, writes send each datagram to the configured remote address and port,
 * and replies come back through that reader. The reader appends each received datagram to a shared
 * byte buffer under a monitor, wakes any waiters and hands a copy to the listener on the UI
 * thread. Device search and command requests send first, then wait on the same monitor for a fixed
 * window, feed the collected bytes to the command's parser and clear the buffer. Writes succeed
 * only after connect has created the socket, and closePort must stop the reader before closing it.
 */
package com.gprinter.io;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.gprinter.bean.PrinterDevices;
import com.gprinter.udp.UdpCallBack;
import com.gprinter.udp.UdpCommand;
import com.gprinter.udp.ethernet.EthernetDeviceResp;
import com.gprinter.udp.ethernet.RebootCommand;
import com.gprinter.udp.ethernet.SearchDeviceCommand;
import com.gprinter.udp.ethernet.SettingDHCPCommand;
import com.gprinter.udp.ethernet.SettingGatewayCommand;
import com.gprinter.udp.ethernet.SettingIPCommand;
import com.gprinter.udp.ethernet.SettingNetmaskCommand;
import com.gprinter.utils.CallbackListener;
import com.gprinter.utils.ConvertUtils;
import com.gprinter.utils.LogUtils;
import com.gprinter.utils.NetworkUtils;
import com.gprinter.utils.SDKUtils;
import com.gprinter.utils.ThreadScheduler;
import com.gprinter.utils.UIThreadManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * UDP port that sends every datagram to remoteIp:remotePort and listens on a local socket bound
 * to that same port number. A reader thread appends incoming bytes to byteArrayOutputStream and
 * notifies lock. searchUdpPrinter and sendCommand wait on that lock to collect replies.
 */
public class UdpPort extends PortManager {
    private static final String TAG = "UdpPort";
    /**
     * Size of the single receive buffer; DatagramSocket.receive truncates a longer datagram to
     * this length.
     */
    private static final int BUFFER_LENGTH = 2048;

    private Context context;
    private String remoteIp;
    private int remotePort;
    /**
     * Non-null only while the port is open; connect refuses to run again while it is set, and
     * closePort clears it.
     */
    private DatagramSocket client;
    /**
     * Reused for every receive over receiveByte; closePort nulls it under lock, so the reader's
     * next readImmediately returns 0 instead of blocking.
     */
    private DatagramPacket receivePacket;
    /**
     * Set by write only when the command is a search; any other write clears it.
     */
    private SearchDeviceCommand searchDeviceCommand;
    /**
     * Shared reply buffer, filled by the reader thread and drained by searchUdpPrinter and
     * sendCommand; every access in this class happens under lock.
     */
    ByteArrayOutputStream byteArrayOutputStream;
    /**
     * Backing array of receivePacket; each receive overwrites it, so received bytes are copied out
     * first.
     */
    private byte[] receiveByte = new byte[BUFFER_LENGTH];
    private ReceiveData receiveData;
    private boolean isConnected;
    /**
     * Monitor guarding receivePacket and the reply buffer, and the object waiters sleep on until
     * the reader calls notifyAll.
     */
    private final Object lock = new Object();
    /**
     * Passed to onSuccess; stays null with the Context constructor.
     */
    PrinterDevices device = null;
    private CallbackListener callbackListener;

    public UdpPort(Context context, CallbackListener callbackListener) {
        byteArrayOutputStream = new ByteArrayOutputStream();
        this.context = context;
        this.callbackListener = callbackListener;

        // Default target is the limited broadcast address on port 3000, so search commands reach
        // every device on the local subnet; the system property gprinter.udp.broadcast sets
        // another. device stays null here, so onSuccess receives null.
        remoteIp = System.getProperty("gprinter.udp.broadcast", "255.255.255.255");
        remotePort = 3000;
    }

    /**
     * Targets the device's own ip and port, so writes go to that one address and the local socket
     * binds to that same port number.
     */
    public UdpPort(PrinterDevices printerDevices) {
        byteArrayOutputStream = new ByteArrayOutputStream();
        this.context = printerDevices.getContext();
        this.callbackListener = printerDevices.getCallbackListener();

        if (printerDevices != null) {
            device = printerDevices;
        }
        remoteIp = printerDevices.getIp();
        remotePort = printerDevices.getPort();
    }

    /**
     * Reports that connecting has begun, then runs connect on the calling thread and returns its
     * result.
     */
    @Override
    public boolean openPort() {
        if (callbackListener != null) {
            UIThreadManager.onUIThread(new Runnable() {
                @Override
                public void run() {
                    callbackListener.onConnecting();
                }
            });
        }
        return connect();
    }

    /**
     * Returns false with no callback when a socket already exists, and false with onFailure when
     * Wi-Fi is not connected or binding fails. On success it starts a fresh reader, sets the
     * connected flag and reports onSuccess with device.
     */
    public boolean connect() {
        if (client != null) {
            return false;
        }
        // Clearing the flag first means getConnectStatus reads false by the time onFailure runs.
        if (!NetworkUtils.isWifiConnected(context)) {
            setConnected(false);

            if (callbackListener != null) {
                UIThreadManager.onUIThread(new Runnable() {
                    @Override
                    public void run() {
                        callbackListener.onFailure();
                    }
                });
            }
            return false;
        }
        try {
            // Binds locally to remotePort so replies sent back to that port are received. Opening
            // a second port on the same number fails with SocketException.
            client = new DatagramSocket(remotePort);
            // The packet survives a reconnect unless closePort cleared it, in which case a new one
            // is built over the same receiveByte array.
            if (receivePacket == null) {
                receivePacket = new DatagramPacket(receiveByte, BUFFER_LENGTH);
            }
            // A new reader is needed each time because a ReceiveData's stop flag is never reset
            // once set.
            receiveData = new ReceiveData();
            receiveData.start();
            setConnected(true);
            if (callbackListener != null) {
                if (callbackListener != null) {
                    UIThreadManager.onUIThread(new Runnable() {
                        @Override
                        public void run() {
                            callbackListener.onSuccess(device);
                        }
                    });
                }
                return true;
            }
            return true;
        } catch (SocketException e) {
            if (callbackListener != null) {
                UIThreadManager.onUIThread(new Runnable() {
                    @Override
                    public void run() {
                        callbackListener.onFailure();
                    }
                });
            }
        }
        return false;
    }

    /**
     * The flag is cleared and the reader stopped before the socket closes, so the receive error
     * the close triggers is not treated as a failure. Returns true even when no socket was open.
     */
    @Override
    public synchronized boolean closePort() {
        try {
            setConnected(false);
            stopReceive();
            // Clearing the packet under lock makes a reader that has not yet entered receive
            // return 0 instead of blocking on a closed socket.
            synchronized (lock) {
                receivePacket = null;
            }
            if (client != null) {
                // Closing makes the reader's blocking receive throw. The reader, already stopped,
                // then calls onDisconnect only.
                client.close();
                client = null;
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return false;
    }

    /**
     * Loops over blocking receives, publishing each datagram to the shared buffer and to the
     * listener. The stop flag is checked only between receives, so a blocked receive ends the loop
     * only when it returns or the socket closes.
     */
    private class ReceiveData implements Runnable {
        private boolean stop;
        private Thread thread;
        int len;

        public ReceiveData() {
            thread = new Thread(this);
        }

        @Override
        public void run() {
            while (!stop) {
                try {
                    Log.e(TAG, "读取数据");
                    // Blocks until a datagram arrives; returns 0 when closePort cleared the packet
                    // or the datagram was empty.
                    len = readImmediately(null);
                    String msg = new String(receiveByte, 0, len);
                    if (len > 0) {
                        Log.e(TAG, "UDP Received = " + msg + " from " + receivePacket.getAddress().getHostAddress() + ":" + receivePacket.getPort());
                        // The copy keeps these bytes for the buffer and the listener after the
                        // next receive overwrites receiveByte.
                        final byte[] receive = SDKUtils.subBytes(receiveByte, 0, len);
                        synchronized (lock) {
                            // Appended under lock, so a waiter's copy and reset drop no bytes.
                            byteArrayOutputStream.write(receive);
                            lock.notifyAll();
                        }
                        Thread.sleep(10);
                        UIThreadManager.onUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callbackListener != null) {
                                    callbackListener.onReceive(receive);
                                }
                            }
                        });
                    }
                    if (receivePacket != null) {
                        // receive shrinks the packet length to the datagram just read, so it is
                        // restored before the next receive; without this, a 20-byte reply would
                        // cut every later datagram to 20 bytes.
                        receivePacket.setLength(BUFFER_LENGTH);
                    }
                } catch (IOException e) {
                    // Any receive error, including the one caused by closePort closing the socket,
                    // reports onDisconnect.
                    if (callbackListener != null) {
                        UIThreadManager.onUIThread(new Runnable() {
                            @Override
                            public void run() {
                                LogUtils.e(TAG,"断开连接");
                                callbackListener.onDisconnect();
                            }
                        });
                    }
                    // Only a receive that failed on its own closes the port; once stopped, the
                    // port may already be open again with a new socket.
                    if (!stop) {
                        closePort();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        void start() {
            thread.start();
        }

        void stop() {
            stop = true;
        }

        boolean isStopped() {
            return stop;
        }
    }

    /**
     * Only sets the reader's flag; the thread exits once its current receive returns or fails.
     */
    public void stopReceive() {
        if (receiveData != null && !receiveData.isStopped()) {
            receiveData.stop();
        }
    }

    /**
     * Records a search command with its listener for searchUdpPrinter to pick up, then sends the
     * command bytes; returns false when the port is not open or the send throws.
     */
    public boolean write(final UdpCommand udpCommand, final UdpCommand.ResponseListener responseListener) {
        if (client == null) {
            return false;
        }
        if (udpCommand instanceof SearchDeviceCommand) {
            searchDeviceCommand = (SearchDeviceCommand) udpCommand;
            searchDeviceCommand.setResponseListener(responseListener);
        } else searchDeviceCommand = null;
        try {
            return writeDataImmediately(udpCommand.getCommand());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean writeDataImmediately(byte[] data) throws IOException {
        if (data != null && data.length > 0) {
            InetAddress remoteAddress = InetAddress.getByName(remoteIp);
            DatagramPacket sendPack = new DatagramPacket(data, data.length, remoteAddress, remotePort);
            LogUtils.e(TAG, "UDP Send = " + new String(data) + "\thex:" + ConvertUtils.bytesToHex(data) + "\tlength = " + data.length + "\t to " + remoteIp + ":" + remotePort);
            if (client != null) {
                client.send(sendPack);
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the packet under lock but receives outside it, so a pending receive never holds the
     * monitor that closePort and the waiting methods need.
     */
    public int readImmediately(byte[] buffer) throws IOException {
        if (client != null) {
            DatagramPacket packet;
            synchronized (lock) {
                packet = receivePacket;
                if (packet == null) {
                    return 0;
                }
            }
            client.receive(packet);
        }
        // Checks the field rather than the snapshot: if closePort cleared it during the receive,
        // the datagram is dropped and 0 returned.
        if (receivePacket == null || receivePacket.getLength() == 0) {
            Log.e(TAG, "无法接收UDP数据或者接收到的UDP数据为空");
            return 0;
        }
        return receivePacket.getLength();
    }

    @Override
    public boolean getConnectStatus() {
        return isConnected;
    }

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Only updates the flag; it neither opens nor closes the socket.
     */
    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    /**
     * Sends configuration datagrams addressed by the device's MAC and ends with a reboot; the
     * result returned is that of the reboot send. Two datagrams go out with DHCP on, five with it
     * off, in the order DHCP off, IP, gateway, netmask, reboot.
     */
    @Override
    public boolean setUdpPrinter(EthernetDeviceResp deviceResp) throws IOException {
        if (deviceResp == null) {
            Log.e(TAG, "UDPSearchDeviceResp is mull");
            return false;
        }
        String mac = deviceResp.getMac();
        boolean dhcp = deviceResp.isDhcp();
        String ip = deviceResp.getIp();
        String gateway = deviceResp.getGateway();
        String netmask = deviceResp.getNetmask();
        // With DHCP on no static address is sent, only the DHCP setting and the reboot.
        if (dhcp) {
            writeDataImmediately(new SettingDHCPCommand(mac, true).getCommand());
            return writeDataImmediately(new RebootCommand(mac).getCommand());
        } else {
            writeDataImmediately(new SettingDHCPCommand(mac, false).getCommand());
            writeDataImmediately(new SettingIPCommand(mac, ip).getCommand());
            writeDataImmediately(new SettingGatewayCommand(mac, gateway).getCommand());
            writeDataImmediately(new SettingNetmaskCommand(mac, netmask).getCommand());
            return writeDataImmediately(new RebootCommand(mac).getCommand());
        }
    }

    @Override
    public PrinterDevices getPrinterDevices() {
        return device;
    }

    @Override
    public void searchUdpPrinter(UdpCommand.ResponseListener<EthernetDeviceResp> responseListener) {
        if (isConnected) {
            synchronized (lock) {
                // Cleared first so bytes left from earlier traffic are not parsed as search
                // replies.
                if (byteArrayOutputStream.size() > 0) {
                    byteArrayOutputStream.reset();
                }
            }
            write(new SearchDeviceCommand(), responseListener);
            // Kept here, as a later write clears the field while the search still collects.
            final SearchDeviceCommand searchDeviceCommand = this.searchDeviceCommand;
            if (searchDeviceCommand != null && searchDeviceCommand.getResponseListener() != null) {
                // Collect search responses for two seconds
                ThreadScheduler.onThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        int byteSize = 0;
                        // elapsedRealtime is monotonic, so a change to the wall clock neither
                        // stretches nor cuts the window.
                        long deadline = SystemClock.elapsedRealtime() + 2 * 1000;
                        synchronized (lock) {
                            while (deadline > SystemClock.elapsedRealtime()) {
                                try {
                                    // Waiting releases lock so the reader can append. The 500 ms
                                    // timeout rechecks the deadline when nothing arrives, so the
                                    // window can run up to 500 ms past two seconds.
                                    lock.wait(500);
                                } catch (InterruptedException e) {
                                }
                                if (byteArrayOutputStream != null && byteArrayOutputStream.size() > 0) {
                                    byteSize = byteSize + byteArrayOutputStream.size();
                                    // A batch can hold several datagrams appended between
                                    // wake-ups: two printers replying within one wait arrive as
                                    // one concatenated array, passed with 1L and then cleared.
                                    searchDeviceCommand.resolveResponseData(1L,
                                            byteArrayOutputStream.toByteArray());
                                    byteArrayOutputStream.reset();
                                }
                            }
                        }
                        // If no bytes arrived in the whole window, the command is resolved once
                        // with 2L and null.
                        if (byteSize == 0) {
                            LogUtils.e(TAG, "no udp devices");
                            searchDeviceCommand.resolveResponseData(2L, null);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void sendCommand(final UdpCommand udpCommand, final UdpCallBack udpCallBack, long timeout) throws IOException {
        if (udpCommand != null) {
            // The buffer is not cleared before this send, so bytes already waiting are handed over
            // with the first batch.
            writeDataImmediately(udpCommand.getCommand());
            int byteSize = 0;
            long deadline = SystemClock.elapsedRealtime() + timeout;
            synchronized (lock) {
                while (deadline > SystemClock.elapsedRealtime()) {
                    try {
                        // With a 1000 ms timeout this wakes about five times, each time draining
                        // whatever the reader appended since the last wake.
                        lock.wait(200);
                    } catch (InterruptedException e) {
                    }
                    if (byteArrayOutputStream != null && byteArrayOutputStream.size() > 0) {
                        byteSize = byteSize + byteArrayOutputStream.size();
                        if (udpCallBack != null) {
                            udpCallBack.response(udpCommand, udpCommand.resolveResponseData(1L,
                                    byteArrayOutputStream.toByteArray()));
                        }
                        byteArrayOutputStream.reset();
                    }
                }
            }
            if (byteSize == 0) {
                LogUtils.e(TAG, "no udp devices");
                if (udpCallBack != null) {
                    udpCallBack.response(udpCommand, null);
                }
            }
        }
    }
}
