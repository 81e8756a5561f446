/*
 * Gathers network facts on an Android device and converts address text. The status queries read
 * the active NetworkInfo from ConnectivityManager. The Wi-Fi getters read WifiManager and turn its
 * packed integer addresses into dotted text through intToIp. The parsers go the other way: they
 * check dotted or dashed text, write raw bytes into a caller-supplied array, and report bad text
 * by returning false. Reachability is tested either with a ping child process or with
 * InetAddress.isReachable. The Ethernet gateway is read by running getprop.
 */
package com.gprinter.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

public class NetworkUtils {
    /**
     * Codes returned by getNetworkState; NETWORK_MOBILE covers any cellular type not mapped to 2G,
     * 3G or 4G.
     */
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI=1;
    public static final int NETWORK_2G = 2;
    public static final int NETWORK_3G = 3;
    public static final int NETWORK_4G = 4;
    public static final int NETWORK_MOBILE = 5;
    public static final int NETWORK_ETHERNET = 6;

    /**
     * 使用ping实现输入IP的远端设备的网络可达性。耗时方法
     */
    public static boolean isAvailableByPing(String ip) {
        Process process = null;
        // Null or empty input returns false before any process is started.
        if (ip == null || ip.length() <= 0) {
            return false;
        }
        Runtime runtime = Runtime.getRuntime();
        try {
            // Sends two echo requests with a two-second deadline and blocks the calling thread
            // until ping exits; only exit status 0 counts as reachable.
            process = runtime.exec("ping -c 2 -w 2 " + ip);
            int status = process.waitFor();
            return status == 0;
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            return false;
        } finally {
            // The child process is destroyed on every path, including interruption, and a garbage
            // collection is requested afterwards.
            if (process != null) {
                process.destroy();
            }// 消耗资源需要释放
            runtime.gc();
        }
    }

    /**
     * 检查网络是否连接
     */
    public boolean isNetWorkConnected(Context context) {
        // True only when an active network exists and is both available and connected; unlike its
        // neighbours this is an instance method, so it needs an object to call.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isAvailable()
                && networkInfo.isConnected();
    }

    /**
     * Fills the byte array with the bytes of the given IPv4 address.
     *
     * @param ip   the IPv4 string, e.g. "192.168.1.233"
     * @param dest a byte array to receive the IP bytes
     */
    public static boolean getIP(final String ip, final byte[] dest) {
        // The length check runs before the try, so dest must hold at least four bytes; any bytes
        // past index 3 are left untouched.
        if (ip == null || ip.isEmpty() || dest.length < 4)
            return false;
        try {
            // split takes a regex, hence the escaped dot; "1.2.3." yields three parts and is
            // rejected, and a non-numeric part throws NumberFormatException, caught below as
            // false.
            String[] ipstrs = ip.split("\\.");

            if (ipstrs.length != 4)
                return false;

            int ip0 = Integer.parseInt(ipstrs[0]);
            int ip1 = Integer.parseInt(ipstrs[1]);
            int ip2 = Integer.parseInt(ipstrs[2]);
            int ip3 = Integer.parseInt(ipstrs[3]);

            if (ip0 > 255 || ip1 > 255 || ip2 > 255 || ip3 > 255 || ip0 < 0 || ip1 < 0 || ip2 < 0 || ip3 < 0) {
                return false;
            }
            // Octets from 128 to 255 become negative bytes, e.g. 192 is stored as -64, so readers
            // must mask with 0xFF to get the value back.
            dest[0] = (byte) ip0;
            dest[1] = (byte) ip1;
            dest[2] = (byte) ip2;
            dest[3] = (byte) ip3;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Parses six dash-separated hex fields such as "00-1A-2B-3C-4D-5E" into dest[0..5];
     * colon-separated text fails the part count and returns false.
     */
    public static boolean getMac(final String mac, final byte[] dest) {
        if (mac == null || mac.isEmpty() || dest.length < 6)
            return false;
        int[] shex = new int[6];
        String[] parts = mac.split("-");
        if (parts.length != 6)
            return false;
        for (int i = 0; i < 6; i++) {
            try {
                // Because '-' is the separator, no field can carry a minus sign, so only the upper
                // bound of 255 is checked below; an empty field between two dashes throws and
                // returns false.
                shex[i] = Integer.valueOf(parts[i], 16);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        if (shex[0] > 255 || shex[1] > 255 || shex[2] > 255 ||
                shex[3] > 255 || shex[4] > 255 || shex[5] > 255)
            return false;
        for (int i = 0; i < 6; i++) {
            dest[i] = (byte) shex[i];
        }
        return true;
    }

    /**
     * Fills the byte array with the bytes of the given IPv4 netmask.
     *
     * @param netmask the IPv4 string, e.g. "255.255.255.0"
     * @param dest    a byte array to receive the netmask bytes
     */
    public static boolean getNetmask(final String netmask, final byte[] dest) {
        // Same checks as getIP: four dot-separated decimal octets, each in 0..255, written in
        // order into dest[0..3].
        if (netmask == null || netmask.isEmpty() || dest.length < 4)
            return false;
        try {
            String[] ipstrs = netmask.split("\\.");

            if (ipstrs.length != 4)
                return false;

            int ip0 = Integer.parseInt(ipstrs[0]);
            int ip1 = Integer.parseInt(ipstrs[1]);
            int ip2 = Integer.parseInt(ipstrs[2]);
            int ip3 = Integer.parseInt(ipstrs[3]);

            if (ip0 > 255 || ip1 > 255 || ip2 > 255 || ip3 > 255 || ip0 < 0 || ip1 < 0 || ip2 < 0 || ip3 < 0) {
                return false;
            }
            dest[0] = (byte) ip0;
            dest[1] = (byte) ip1;
            dest[2] = (byte) ip2;
            dest[3] = (byte) ip3;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Fills the byte array with the bytes of the given IPv4 gateway.
     *
     * @param gateway the IPv4 string, e.g. "192.168.1.254"
     * @param dest    a byte array to receive the gateway bytes
     */
    public static boolean getGateway(final String gateway, final byte[] dest) {
        // Parsing identical to getIP and getNetmask, with the gateway octets written into
        // dest[0..3].
        if (gateway == null || gateway.isEmpty() || dest.length < 4)
            return false;
        try {
            String[] ipstrs = gateway.split("\\.");

            if (ipstrs.length != 4)
                return false;

            int ip0 = Integer.parseInt(ipstrs[0]);
            int ip1 = Integer.parseInt(ipstrs[1]);
            int ip2 = Integer.parseInt(ipstrs[2]);
            int ip3 = Integer.parseInt(ipstrs[3]);

            if (ip0 > 255 || ip1 > 255 || ip2 > 255 || ip3 > 255 || ip0 < 0 || ip1 < 0 || ip2 < 0 || ip3 < 0) {
                return false;
            }
            dest[0] = (byte) ip0;
            dest[1] = (byte) ip1;
            dest[2] = (byte) ip2;
            dest[3] = (byte) ip3;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 获取当前网络类型
     *
     * @return 网络类型名称，没有网络时返回"无网络"
     */
    public static String getConnNetworkType(Context mContext) {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = manager.getActiveNetworkInfo();
        // This fixed label is returned when there is no active network or it is unavailable;
        // otherwise the platform type name, such as "WIFI" or "MOBILE", is returned.
        String netType = "无网络";
        if(ni != null && ni.isAvailable()){
              netType = ni.getTypeName();
        }
        return netType;
    }

    public static int getNetworkState(Context mContext) {
        ConnectivityManager connectivity = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Checks run in a set order: Ethernet by type name, then Wi-Fi, then the telephony radio
        // type, and the first match wins.
        if (connectivity != null) {
            // 获取当前活动的网络
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                if (info != null && info.isAvailable() && info.getTypeName().equals("Ethernet")) {
                    return NETWORK_ETHERNET;
                }
                //判断WiFi是否已经连接
                NetworkInfo wifiInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Wi-Fi is read from its own NetworkInfo, not the active one, so a connected or
                // still connecting Wi-Fi interface reports NETWORK_WIFI even if another network is
                // active.
                if (null != wifiInfo) {
                    NetworkInfo.State state = wifiInfo.getState();
                    if (null != state) {
                        if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                            return NETWORK_WIFI;
                        }
                    }
                }
                TelephonyManager teleManager = (TelephonyManager) mContext
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // Any other active network reaches this switch; cellular types are grouped by
                // generation, and anything unlisted, including unknown, becomes NETWORK_MOBILE.
                switch (teleManager.getNetworkType()) {
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        return NETWORK_3G;
                    case TelephonyManager.NETWORK_TYPE_LTE://4G
                        return NETWORK_4G;
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        return NETWORK_2G;
                    default:
                        return NETWORK_MOBILE;
                }
            } else {
                // Both a missing and an unavailable active network map to NETWORK_NONE, as does a
                // missing ConnectivityManager below.
                return NETWORK_NONE;
            }
        }
        return NETWORK_NONE;
    }
    /**
     * 判断WiFi是否连接
     */
    public static synchronized boolean isWifiConnected(Context context) {
        // Ethernet counts as connected Wi-Fi here; any exception from the platform calls is
        // swallowed and reported as false, and the class-level lock makes concurrent callers run
        // this one at a time.
        try {
            ConnectivityManager conn = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conn != null) {
                // NetworkInfo对象代表一个特定的接口（如何使用wlan0）和描述它的状态
                NetworkInfo mNetwork = conn.getActiveNetworkInfo();
                if (mNetwork != null) {
                    int networkType = mNetwork.getType();
                    if ((networkType == ConnectivityManager.TYPE_WIFI)
                            || (networkType == ConnectivityManager.TYPE_ETHERNET)) {
                        return mNetwork.isConnected();
                    } else {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
        }

        return false;

    }


    public static boolean isOpenNetwork(Context ctx) {
        ConnectivityManager conn = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Tests availability only, so a network that is available but not yet connected still
        // returns true, unlike isNetWorkConnected.
        if(conn != null && conn.getActiveNetworkInfo() != null){
            return conn.getActiveNetworkInfo().isAvailable();
        }
        return false;
    }

    public static String getWifiSsid(Context ctx)
    {
        WifiManager wifiManager;
        // The range admits only API level 27, where the SSID comes from the active network's extra
        // info with quotes removed; anything else inside this branch returns the fixed text
        // "unknown id".
        if(android.os.Build.VERSION.SDK_INT>26&&android.os.Build.VERSION.SDK_INT<28)
        {
            if(android.os.Build.VERSION.SDK_INT == 27) {
                ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mWiFiNetworkInfo = cm.getActiveNetworkInfo();
                if (mWiFiNetworkInfo != null && mWiFiNetworkInfo.isConnected()) {
                    if (mWiFiNetworkInfo.getExtraInfo() != null) {
                        return mWiFiNetworkInfo.getExtraInfo().replace("\"", "");

                    }
                }
            }
            return "unknown id";
        } else
        wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        // On other levels the SSID comes from WifiManager; from API 19 its surrounding quotes are
        // stripped, while older levels return it as reported.
        WifiInfo mWifiInfo = wifiManager.getConnectionInfo();
        if (android.os.Build.VERSION.SDK_INT < 19) {
            return mWifiInfo.getSSID();
        }
        return mWifiInfo.getSSID().replace("\"", "");
    }


    public static String getWifiIp(Context ctx) {
        WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiinfo = wifiManager.getConnectionInfo();
        // The integer holds the address lowest byte first, which intToIp turns into dotted text.
        int ipAddress = wifiinfo.getIpAddress();
        return intToIp(ipAddress);

    }

    public static String getWifiMac(Context ctx) {
        WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiinfo = wifiManager.getConnectionInfo();
        return wifiinfo.getMacAddress();
    }

    public static String getWifiNetmask(Context ctx) {
        WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        // DhcpInfo packs the netmask and the gateway in the same low-byte-first integer form as
        // the Wi-Fi address.
        DhcpInfo di = wm.getDhcpInfo();
        return intToIp(di.netmask);
    }

    public static String getWifiGateway(Context ctx) {
        WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo di = wm.getDhcpInfo();
        return intToIp(di.gateway);
    }

    private static String intToIp(int ip) {
        return (ip & 0xFF) + "." + (0xFF & ip >> 8) + "." + (0xFF & ip >> 16) + "." + (ip >> 24 & 0xFF);
    }


    public static boolean ipReachable(String ip) {
        try {
            InetAddress dest = Inet4Address.getByName(ip);
            // getByName may resolve a host name first, and an unknown host is an IOException that
            // yields false; isReachable waits at most 200 ms.
            boolean status = dest.isReachable(200);
            if (!status) {
                return false;
            }

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }


    public static String ipToString(int ip) {
        // Same byte order and result as intToIp, formatted with Locale.US so the digits stay ASCII
        // whatever the device locale.
        return String.format(Locale.US, "%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff),
                (ip >> 24 & 0xff));
    }


    public static String getLocalIpAddress() {
        String ipaddress = "";
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            // 遍历所用的网络接口
            while (en.hasMoreElements()) {
                // 得到每一个网络接口绑定的所有ip
                NetworkInterface nif = en.nextElement();
                Enumeration<InetAddress> inet = nif.getInetAddresses();
                // 遍历每一个接口绑定的所有ip
                while (inet.hasMoreElements()) {
                    InetAddress ip = inet.nextElement();
                    // The first non-loopback address in enumeration order whose text lacks "::" is
                    // returned; this drops compressed IPv6 forms such as fe80::1, but an IPv6
                    // address written without "::" would still be taken.
                    if (!ip.isLoopbackAddress() && !ip.getHostAddress().contains("::")) {
                        ipaddress = ip.getHostAddress();
                        return ipaddress;
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("ERR", ex.toString());
        }
        // When enumeration fails or nothing matches, this fixed message is returned instead of
        // null, so a null check cannot tell failure from an address.
        return "GetHostIP Fail,Please clear the shareReference";
    }

    public static String getEthernetGateway() {
        String gateway = null;
        java.lang.Process process = null;
        BufferedReader reader = null;
        try {
            // Reads the eth0 DHCP gateway property from a getprop child process; only the first
            // output line is kept, and readLine gives null if nothing was printed.
            process = Runtime.getRuntime().exec("getprop dhcp.eth0.gateway");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            gateway = reader.readLine();
        } catch (IOException e) {
            // An IOException returns null, and the finally block still closes the reader and
            // destroys the process.
            return null;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
            }
            if (process != null) {
                process.destroy();
            }
        }
        return gateway;
    }

}
