/*
 * Runs three printer sessions in turn in one Robolectric test, each in try-with-resources so its
 * printer is closed before the next one starts. Both serial sessions go through openSerial, which
 * fills a PrinterDevices and opens a SerialPort on it. The network session first marks a Wi-Fi
 * network as active through the ConnectivityManager shadow, then opens a UdpPort.
 * RealTimeClock.start and stop bracket the whole run, and the main looper is idled after ports
 * open and after the search, so callbacks queued on the main thread are delivered.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.gprinter.bean.PrinterDevices;
import com.gprinter.command.ZPLCommand;
import com.gprinter.io.SerialPort;
import com.gprinter.io.UdpPort;
import com.gprinter.stubs.RealTimeClock;
import com.gprinter.stubs.StandInNetworkPrinter;
import com.gprinter.stubs.StandInSerialPrinter;
import com.gprinter.udp.UdpCommand;
import com.gprinter.udp.ethernet.EthernetDeviceResp;
import com.gprinter.utils.CallbackListener;
import com.gprinter.utils.Command;
import com.gprinter.utils.Menu58Utils;
import com.gprinter.zb.ZebraImageInternal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The printer SDK as an app uses it, against the stand-in printers: a receipt to a serial printer
 * found by its status reply, a ZPL label, and a search for Ethernet printers. Prints what each
 * call returned. Run (as root, for the network namespace): mvn -B test -Dtest=PrinterSdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterSdkExample {
    /**
     * Prints each port event by name, except onReceive, which prints nothing. onSuccess adds the
     * language from the devices object it is handed, when there is one.
     */
    static class PrintingListener implements CallbackListener {
        public void onConnecting() { System.out.println("  onConnecting"); }
        public void onCheckCommand() { System.out.println("  onCheckCommand"); }
        public void onSuccess(PrinterDevices devices) {
            System.out.println("  onSuccess" + (devices == null ? "" : ", language " + devices.getCommand()));
        }
        public void onReceive(byte[] data) { }
        public void onFailure() { System.out.println("  onFailure"); }
        public void onDisconnect() { System.out.println("  onDisconnect"); }
    }

    /**
     * Opens the port at the host path the printer reports, at 115200 baud. No Command is set, so
     * PrinterDevices gives the port no language. CallbackListener events run on the main thread,
     * so the looper is idled before returning; otherwise their output would not appear here.
     */
    private static SerialPort openSerial(StandInSerialPrinter printer) {
        PrinterDevices devices = new PrinterDevices();
        devices.setSerialPortPath(printer.hostPath());
        devices.setBaudRate(115200);
        devices.setCallbackListener(new PrintingListener());
        SerialPort port = new SerialPort(devices);
        System.out.println("openPort -> " + port.openPort());
        shadowOf(Looper.getMainLooper()).idle();
        return port;
    }

    @Test
    public void run() throws Exception {
        RealTimeClock.start();
        // The ZPL printer later gets a subdirectory of this directory, not this directory itself.
        File dir = Files.createTempDirectory("printers").toFile();

        System.out.println("== receipt to a serial ESC/POS printer, language not given");
        try (StandInSerialPrinter printer = new StandInSerialPrinter(dir, Command.ESC)) {
            SerialPort port = openSerial(printer);
            String receipt = Menu58Utils.printTwoData("单号 0042", "2026-12-13")
                    + Menu58Utils.printFourData("咖啡拿铁大杯加冰少糖", "2", "x", "30.00")
                    + Menu58Utils.printThreeData("Croissant", "1", "18.00")
                    + Menu58Utils.printTwoData("合计", "48.00");
            System.out.print(receipt);
            // GB18030 turns the Chinese text in the receipt columns into that charset's bytes,
            // whatever the JVM's default charset is.
            System.out.println("writeDataImmediately -> " + port.writeDataImmediately(receipt.getBytes("GB18030")));
            System.out.println("getPrinterStatus -> " + port.getPrinterStatus(Command.ESC));
            System.out.println("getPrinterModel -> " + port.getPrinterModel(Command.ESC).replace("\0", ""));
            System.out.println("getPower -> " + port.getPower());
            System.out.println("closePort -> " + port.closePort());
            System.out.println("the printer got " + printer.received().length + " bytes");
        }

        System.out.println("== label to a serial ZPL printer");
        File zplDir = new File(dir, "zpl");
        zplDir.mkdir();
        try (StandInSerialPrinter printer = new StandInSerialPrinter(zplDir, Command.ZPL)) {
            SerialPort port = openSerial(printer);
            ZPLCommand label = new ZPLCommand();
            label.addStart();
            label.addFont(20, 20, "Croissant 18.00");
            label.addCode128(ZPLCommand.Rotation.ROTATION_0, 60, ZPLCommand.CodeMark.Mark_Y,
                    ZPLCommand.CodeMark.Mark_N, ZPLCommand.CodeMark.Mark_N, ZPLCommand.Code128Mode.N);
            label.addFont(20, 60, "0042");
            label.addBox(10, 10, 380, 180, 3);
            // A 16 by 4 logo, white except for one black pixel at 0,0, which keeps its image data
            // small enough to read in the printed output.
            Bitmap logo = Bitmap.createBitmap(16, 4, Bitmap.Config.ARGB_8888);
            logo.eraseColor(Color.WHITE);
            logo.setPixel(0, 0, Color.BLACK);
            label.printImage(new ZebraImageInternal(logo), 300, 20, 16, 4, true);
            label.addEnd();
            System.out.println("writeDataImmediately -> " + port.writeDataImmediately(label.getCommand()));
            // Waits 300 ms before reading received(), which gives the written bytes time to reach
            // the printer object.
            Thread.sleep(300);
            // ISO-8859-1 maps each byte to exactly one char, so the ZPL text and any image bytes
            // print without decoding errors.
            System.out.println("the printer got:\n" + new String(printer.received(), StandardCharsets.ISO_8859_1));
            port.closePort();
        }

        System.out.println("== search for Ethernet printers");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes a connected Wi-Fi network the active one, so code that asks ConnectivityManager
        // finds a network.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Set to the broadcast address StandInNetworkPrinter gives, before the UdpPort is created
        // and the search is sent.
        System.setProperty("gprinter.udp.broadcast", StandInNetworkPrinter.BROADCAST);
        try (StandInNetworkPrinter printer = StandInNetworkPrinter.start(System.getProperty("java.class.path"))) {
            UdpPort port = new UdpPort(RuntimeEnvironment.getApplication(), new PrintingListener());
            System.out.println("openPort -> " + port.openPort());
            // Each reply arrives here as an EthernetDeviceResp with the fields parsed from a
            // search reply; onNoResponse runs when none came.
            port.searchUdpPrinter(new UdpCommand.ResponseListener<EthernetDeviceResp>() {
                public void onResponse(EthernetDeviceResp found) {
                    System.out.println("found " + found.getMac() + " ip " + found.getIp() + " gateway " + found.getGateway()
                            + " netmask " + found.getNetmask() + " dhcp " + found.isDhcp());
                }

                public void onNoResponse() {
                    System.out.println("no printer answered");
                }
            });
            // Gives the search 2.5 s to collect replies, then idles the looper so the queued
            // callbacks run.
            Thread.sleep(2500);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("closePort -> " + port.closePort());
        }
        RealTimeClock.stop();
    }
}
