/*
 * Tests UdpPort against a StandInNetworkPrinter that runs once for the whole class in its own
 * network namespace. Before each test, Wi-Fi is set as the active network and RealTimeClock moves
 * Robolectric's clock with real time, so the SDK's timeouts run out. The tests cover opening and
 * closing a port and the events they report, searching for the printer and changing its address
 * settings, the case where no printer answers, and the answers to the Wi-Fi module's AT commands.
 * After each test the port must close.
 */
package com.gprinter.io;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.gprinter.bean.PrinterDevices;
import com.gprinter.stubs.RealTimeClock;
import com.gprinter.stubs.StandInNetworkPrinter;
import com.gprinter.udp.CommandUDP;
import com.gprinter.udp.Response;
import com.gprinter.udp.UdpCommand;
import com.gprinter.udp.ethernet.EthernetDeviceResp;
import com.gprinter.udp.wifi.set.*;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UdpPortTest {
    private static StandInNetworkPrinter printer;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Collects the names of the callbacks the ports report, in order; openPortNeedsWifi compares
     * the whole list.
     */
    private final Events events = new Events();
    private UdpPort port;

    @BeforeClass
    public static void startPrinter() throws Exception {
        // The printer's child JVM gets this test's class path, so it can load its own class and
        // the EthernetCommand constants it uses.
        printer = StandInNetworkPrinter.start(System.getProperty("java.class.path"));
    }

    @AfterClass
    public static void stopPrinter() throws Exception {
        printer.close();
    }

    @Before
    public void wifiOn() {
        RealTimeClock.start();
        // Set before every test, so the value that searchTellsTheListenerWhenNoneAnswers puts here
        // does not carry over into the next test.
        System.setProperty("gprinter.udp.broadcast", StandInNetworkPrinter.BROADCAST);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // openPortNeedsWifi shows openPort fails with no active network, so each test starts with
        // a connected Wi-Fi network.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void close() {
        if (port != null) {
            // port stays null when a test fails before creating it; otherwise every test also
            // checks that the close succeeds.
            assertTrue(port.closePort());
        }
        // Ends the ticker thread so it does not keep advancing the clock into the next test.
        RealTimeClock.stop();
    }

    /**
     * Searches for 2 s, sending the other commands meanwhile; every printer found, then "none" if
     * the listener was told none answered.
     */
    private List<Object> search(UdpCommand... thenSent) throws InterruptedException {
        List<Object> found = new ArrayList<>();
        port.searchUdpPrinter(new UdpCommand.ResponseListener<EthernetDeviceResp>() {
            public void onResponse(EthernetDeviceResp response) { found.add(response); }

            public void onNoResponse() { found.add("none"); }
        });
        for (UdpCommand command : thenSent) {
            port.write(command, null);
        }
        // Gives the 2 s search another 600 ms, so the listener's last call, such as onNoResponse,
        // has happened before the list is returned.
        Thread.sleep(2600);
        return found;
    }

    @Test
    public void openPortNeedsWifi() throws Exception {
        port = new UdpPort(context, events);
        assertTrue(port.openPort());
        assertTrue(port.closePort());
        PrinterDevices unheard = new PrinterDevices();
        unheard.setContext(context);
        unheard.setIp(StandInNetworkPrinter.PRINTER_IP);
        unheard.setPort(StandInNetworkPrinter.WIFI_PORT);
        // A port made from a PrinterDevices with no callback listener adds nothing to events, yet
        // it still opens and closes.
        UdpPort withoutListener = new UdpPort(unheard);
        assertTrue(withoutListener.openPort());
        assertTrue(withoutListener.closePort());
        Thread.sleep(200);   // the closed socket frees its port once its reader has left receive
        // Reopening the first port gives the second "connecting", "success" pair.
        assertTrue(port.openPort());
        UdpPort offline = new UdpPort(context, events);
        // With no active network, offline.openPort fails and reports "connecting", then "failure".
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(offline.openPort());
        // Runs whatever is queued on the main looper, so that any events posted there are in the
        // list before it is compared.
        shadowOf(Looper.getMainLooper()).idle();
        // the closed socket's reader tells of the disconnect only when it was already in receive
        events.names.remove("disconnect");
        // The list is the first port's open, its reopen, then the failed offline open; the port
        // without a listener adds nothing in between.
        assertEquals(Arrays.asList("connecting", "success", "connecting", "success", "connecting", "failure"), events.names);
    }

    @Test
    public void searchFindsThePrinterAndSetUpChangesIt() throws Exception {
        port = new UdpPort(context, events);
        port.openPort();
        List<Object> found = search();
        // Only one printer is on the veth link, so there is one reply and no "none".
        assertEquals(1, found.size());
        EthernetDeviceResp device = (EthernetDeviceResp) found.get(0);
        assertEquals(StandInNetworkPrinter.MAC, device.getMac());
        assertEquals(StandInNetworkPrinter.PRINTER_IP, device.getIp());
        // The printer's gateway starts as this side's veth address.
        assertEquals(StandInNetworkPrinter.HOST_IP, device.getGateway());
        assertEquals("255.255.255.0", device.getNetmask());
        assertFalse(device.isDhcp());

        device.setIp("10.201.0.7");
        device.setGateway("10.201.0.254");
        device.setNetmask("255.255.0.0");
        // The printer holds settings sent to its MAC until a reboot packet arrives, so the next
        // search shows the new values only if both reached it.
        assertTrue(port.setUdpPrinter(device));
        EthernetDeviceResp changed = (EthernetDeviceResp) search().get(0);
        assertEquals(Arrays.asList("10.201.0.7", "10.201.0.254", "255.255.0.0"),
                Arrays.asList(changed.getIp(), changed.getGateway(), changed.getNetmask()));

        changed.setDhcp(true);
        assertTrue(port.setUdpPrinter(changed));
        // The DHCP flag is the first byte after the reply header.
        assertTrue(((EthernetDeviceResp) search().get(0)).isDhcp());
    }

    @Test
    public void searchTellsTheListenerWhenNoneAnswers() throws Exception {
        // an address of the stand-in's link that nobody holds
        System.setProperty("gprinter.udp.broadcast", "10.201.0.3");
        port = new UdpPort(context, events);
        port.openPort();
        // The EnterCommand written during the search must not show up as a found printer; the list
        // holds only "none".
        assertEquals(Arrays.asList("none"), search(new EnterCommand()));
    }

    @Test
    public void wifiModuleCommandsGetTheirAnswers() throws Exception {
        PrinterDevices devices = new PrinterDevices();
        devices.setContext(context);
        devices.setCallbackListener(events);
        devices.setIp(StandInNetworkPrinter.PRINTER_IP);
        devices.setPort(StandInNetworkPrinter.WIFI_PORT);
        // Addressed to the printer's Wi-Fi module port, with events as the listener.
        port = new UdpPort(devices);
        assertTrue(port.openPort());
        List<Response> responses = new ArrayList<>();
        CommandUDP[] commands = {new EnterCommand(), new EnterCommand2(), new SettingWifiModeCommand("STA"),
                new SettingStaSsidCommand("shop"), new SettingStaPwdCommand("secret"), new SettingStaLannCommand(true),
                new SettingStaLannCommand(false, "10.201.0.9", "255.255.255.0", "10.201.0.1"),
                new SettingStaDnsCommand("10.201.0.1"), new SettingApSsidCommand("pos"), new SettingApPwdCommand(""),
                new SettingApLannCommand("10.201.0.1", "255.255.255.0")};
        for (CommandUDP command : commands) {
            // The size check right after the loop relies on each sendCommand calling back before
            // it returns, with 300 as the wait.
            port.sendCommand(command, (sent, response) -> responses.add(response), 300);
        }
        // The printer answers every AT command with "+ok", so every Response reports a result.
        assertEquals(commands.length, responses.size());
        for (Response response : responses) {
            assertTrue(response.isResult());
        }
        responses.clear();
        // With an empty SSID the callback still comes exactly once, but with a null Response.
        port.sendCommand(new SettingStaSsidCommand(""), (sent, response) -> responses.add(response), 300);
        assertEquals(Arrays.asList((Response) null), responses);
    }
}
