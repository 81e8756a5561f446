/*
 * Checks NetworkUtils against Robolectric's shadows of the connectivity, Wi-Fi and telephony
 * services. It covers which kind of network is in use, the Wi-Fi values read from WifiManager, and
 * the parsing of IP, netmask, gateway and MAC text into bytes. The last test uses the host's real
 * network for ping, reachability and the local address, and reads the Ethernet gateway from a file
 * the test writes. Each case sets the active network through active().
 */
package com.gprinter.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Created anew for each test, since Robolectric gives every test a fresh application.
     */
    private final ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    /** Named as Android names it: "WIFI", "MOBILE", and "Ethernet" by its Ethernet service. */
    private NetworkInfo network(int type, boolean connected) {
        // Both the detailed state and the state follow connected, so either kind of check sees the
        // same answer.
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // Sets the type name by reflection; TYPE_ETHERNET gets "Ethernet" in place of what
        // getNetworkTypeName gives.
        ReflectionHelpers.setField(info, "mTypeName",
                type == ConnectivityManager.TYPE_ETHERNET ? "Ethernet" : ConnectivityManager.getNetworkTypeName(type));
        return info;
    }

    private void active(NetworkInfo info) {
        shadowOf(connectivity).setActiveNetworkInfo(info);
    }

    @Test
    public void networkStateByActiveNetworkWifiAndRadio() {
        active(null);
        // With no active network the state is NETWORK_NONE and the type text is "无网络".
        assertEquals(NetworkUtils.NETWORK_NONE, NetworkUtils.getNetworkState(context));
        assertEquals("无网络", NetworkUtils.getConnNetworkType(context));
        assertFalse(NetworkUtils.isWifiConnected(context));
        assertFalse(NetworkUtils.isOpenNetwork(context));
        assertFalse(new NetworkUtils().isNetWorkConnected(context));
        int sdk = Build.VERSION.SDK_INT;
        // SDK level 27 selects a branch of getWifiSsid; with no connection info it answers
        // "unknown id", and the finally block restores the real level for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        try {
            assertEquals("unknown id", NetworkUtils.getWifiSsid(context));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }

        active(network(ConnectivityManager.TYPE_ETHERNET, true));
        assertEquals(NetworkUtils.NETWORK_ETHERNET, NetworkUtils.getNetworkState(context));
        // An active Ethernet network also counts as Wi-Fi connected.
        assertTrue(NetworkUtils.isWifiConnected(context));

        NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, true);
        active(wifi);
        // Also registered by type, because the Wi-Fi checks may ask for TYPE_WIFI rather than the
        // active network.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        assertEquals(NetworkUtils.NETWORK_WIFI, NetworkUtils.getNetworkState(context));
        assertTrue(NetworkUtils.isWifiConnected(context));
        assertTrue(NetworkUtils.isOpenNetwork(context));
        assertTrue(new NetworkUtils().isNetWorkConnected(context));
        // The type text is the active network's type name.
        assertEquals("WIFI", NetworkUtils.getConnNetworkType(context));

        active(network(ConnectivityManager.TYPE_MOBILE, true));
        // Mobile is active and Wi-Fi is registered as disconnected, so isWifiConnected turns
        // false.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, false));
        assertFalse(NetworkUtils.isWifiConnected(context));
        // Granted so that reading the radio's network type is allowed.
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int[][] expected = {{TelephonyManager.NETWORK_TYPE_LTE, NetworkUtils.NETWORK_4G},
                {TelephonyManager.NETWORK_TYPE_UMTS, NetworkUtils.NETWORK_3G},
                {TelephonyManager.NETWORK_TYPE_GPRS, NetworkUtils.NETWORK_2G},
                {TelephonyManager.NETWORK_TYPE_NR, NetworkUtils.NETWORK_MOBILE}};
        for (int[] pair : expected) {
            shadowOf(telephony).setNetworkType(pair[0]);
            assertEquals(pair[1], NetworkUtils.getNetworkState(context));
        }
    }

    @Test
    public void wifiValuesFromTheWifiService() throws Exception {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("shop-wifi");
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.0.10"));
        shadowOf(info).setMacAddress("00:1a:2b:3c:4d:5e");
        shadowOf(wifiManager).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.netmask = 0x00FFFFFF;
        dhcp.gateway = 0x0100A8C0;
        shadowOf(wifiManager).setDhcpInfo(dhcp);
        assertEquals("shop-wifi", NetworkUtils.getWifiSsid(context));
        assertEquals("192.168.0.10", NetworkUtils.getWifiIp(context));
        assertEquals("00:1a:2b:3c:4d:5e", NetworkUtils.getWifiMac(context));
        assertEquals("255.255.255.0", NetworkUtils.getWifiNetmask(context));
        assertEquals("192.168.0.1", NetworkUtils.getWifiGateway(context));
    }

    @Test
    public void addressTextToBytes() {
        // Six bytes, so the untouched last two show that getIP writes only the first four.
        byte[] dest = {9, 9, 9, 9, 9, 9};
        assertTrue(NetworkUtils.getIP("192.168.1.233", dest));
        assertArrayEquals(new byte[]{(byte) 192, (byte) 168, 1, (byte) 233, 9, 9}, dest);
        byte[] untouched = {1, 2, 3, 4};
        // An octet over 255, only three parts, a host name and empty text are each rejected by all
        // three parsers, and the target array stays as it was.
        for (String bad : new String[]{"192.168.1.256", "192.168.1", "printer.local", ""}) {
            assertFalse(bad, NetworkUtils.getIP(bad, untouched));
            assertFalse(bad, NetworkUtils.getNetmask(bad, untouched));
            assertFalse(bad, NetworkUtils.getGateway(bad, untouched));
        }
        assertArrayEquals(new byte[]{1, 2, 3, 4}, untouched);
        // A MAC is accepted only as six dash-separated two-digit hex fields; colons, a three-digit
        // field and non-hex digits all fail, and dest[5] still holding 0xAB shows the failed calls
        // wrote nothing there.
        assertTrue(NetworkUtils.getMac("00-1A-2B-3C-4D-AB", dest));
        assertArrayEquals(new byte[]{0, 0x1A, 0x2B, 0x3C, 0x4D, (byte) 0xAB}, dest);
        assertFalse(NetworkUtils.getMac("00:1A:2B:3C:4D:AB", dest));
        assertFalse(NetworkUtils.getMac("00-1A-2B-3C-4D-1AB", dest));
        assertFalse(NetworkUtils.getMac("00-1A-2B-3C-4D-XY", dest));
        assertEquals((byte) 0xAB, dest[5]);
        // Lowest byte first: C0,A8,00,0A gives 192.168.0.10.
        assertEquals("192.168.0.10", NetworkUtils.ipToString(0x0A00A8C0));
    }

    @Test
    public void reachabilityAndLocalAddresses() throws Exception {
        // These checks run against the host machine's real network.
        assertTrue(NetworkUtils.isAvailableByPing("127.0.0.1"));
        assertFalse(NetworkUtils.isAvailableByPing(""));
        assertTrue(NetworkUtils.ipReachable("127.0.0.1"));
        // an empty name resolves to the loopback address
        assertTrue(NetworkUtils.ipReachable(""));
        // The address is not loopback and belongs to one of the host's own interfaces.
        InetAddress local = InetAddress.getByName(NetworkUtils.getLocalIpAddress());
        assertFalse(local.isLoopbackAddress());
        assertNotNull(NetworkInterface.getByInetAddress(local));
        // getprop: the stand-in on the test's PATH reads $GETPROP_FILE
        Files.write(Paths.get(System.getenv("GETPROP_FILE")), "dhcp.eth0.gateway=10.201.0.1\n".getBytes());
        // The gateway is the value of the dhcp.eth0.gateway line written above.
        assertEquals("10.201.0.1", NetworkUtils.getEthernetGateway());
    }
}
