/*
 * Stand-in for an Ethernet printer with a Wi-Fi module (a device, not had here). It runs in a
 * network namespace of its own, on a veth pair that start() makes with iproute2 and close()
 * removes, so it can bind the same UDP ports that UdpPort binds on this side. On port 3000 it
 * answers the setup protocol of com.gprinter.udp.ethernet (search replies; settings addressed to
 * its MAC are applied on reboot); on WIFI_PORT it answers the Wi-Fi module's AT commands with +ok
 * and keeps what they set ("AT+NAME" without "=" asks for it back). Only the namespace's own
 * addresses are used.
 */
package com.gprinter.stubs;

import com.gprinter.udp.ethernet.EthernetCommand;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class StandInNetworkPrinter implements Closeable {
    public static final String NAMESPACE = "gpprinter";
    /** This side's address on the veth pair, the printer's, and the subnet's broadcast. */
    public static final String HOST_IP = "10.201.0.1";
    public static final String PRINTER_IP = "10.201.0.2";
    public static final String BROADCAST = "10.201.0.255";
    public static final String MAC = "00-1A-2B-3C-4D-5E";
    public static final int WIFI_PORT = 48899;

    private final Process process;

    private StandInNetworkPrinter(Process process) {
        this.process = process;
    }

    /** Makes the namespace and starts the printer in it, with its classes from classPath. */
    public static StandInNetworkPrinter start(String classPath) throws IOException, InterruptedException {
        removeNamespace();
        run("ip", "netns", "add", NAMESPACE);
        run("ip", "link", "add", "gpveth0", "type", "veth", "peer", "name", "gpveth1");
        run("ip", "link", "set", "gpveth1", "netns", NAMESPACE);
        run("ip", "addr", "add", HOST_IP + "/24", "dev", "gpveth0");
        run("ip", "link", "set", "gpveth0", "up");
        run("ip", "netns", "exec", NAMESPACE, "ip", "addr", "add", PRINTER_IP + "/24", "dev", "gpveth1");
        run("ip", "netns", "exec", NAMESPACE, "ip", "link", "set", "gpveth1", "up");
        Process process = new ProcessBuilder("ip", "netns", "exec", NAMESPACE,
                System.getProperty("java.home") + "/bin/java", "-cp", classPath, StandInNetworkPrinter.class.getName())
                .redirectErrorStream(true).start();
        // the printer says "ready" once both sockets are bound
        byte[] ready = new byte[6];
        if (process.getInputStream().read(ready) < 0) {
            throw new IOException("the stand-in network printer did not start");
        }
        return new StandInNetworkPrinter(process);
    }

    @Override
    public void close() throws IOException {
        process.destroy();
        try {
            process.waitFor();
            removeNamespace();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    private static void removeNamespace() throws IOException, InterruptedException {
        new ProcessBuilder("ip", "link", "del", "gpveth0").redirectErrorStream(true).start().waitFor();
        new ProcessBuilder("ip", "netns", "del", NAMESPACE).redirectErrorStream(true).start().waitFor();
    }

    private static void run(String... command) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) {
            throw new IOException(String.join(" ", command) + ": " + output);
        }
    }

    // ---- the printer itself, in the namespace ----

    private boolean dhcp = false;
    private byte[] ip = address(PRINTER_IP);
    private byte[] gateway = address(HOST_IP);
    private byte[] netmask = address("255.255.255.0");
    /** Settings received and not yet applied by a reboot, by opcode. */
    private final Map<Integer, byte[]> pending = new HashMap<>();
    private final Map<String, String> wifi = new HashMap<>();

    private StandInNetworkPrinter() {
        process = null;
        wifi.put("AT+VER", "V1.0");
    }

    public static void main(String[] args) throws IOException {
        StandInNetworkPrinter printer = new StandInNetworkPrinter();
        DatagramSocket ethernet = new DatagramSocket(EthernetCommand.PORT);
        DatagramSocket module = new DatagramSocket(WIFI_PORT);
        Thread wifiThread = new Thread(() -> printer.serve(module, false));
        wifiThread.setDaemon(true);
        wifiThread.start();
        System.out.print("ready\n");
        System.out.flush();
        printer.serve(ethernet, true);
    }

    private void serve(DatagramSocket socket, boolean ethernet) {
        byte[] buffer = new byte[2048];
        try {
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
                byte[] reply;
                synchronized (this) {
                    reply = ethernet ? setup(data) : atCommand(new String(data, StandardCharsets.US_ASCII));
                }
                if (reply != null) {
                    socket.send(new DatagramPacket(reply, reply.length, packet.getAddress(), packet.getPort()));
                }
            }
        } catch (IOException e) {
            System.exit(1);
        }
    }

    /** One packet of the setup protocol; the reply, or null when it gets none. */
    private byte[] setup(byte[] packet) {
        int opcode = packet[0] & 0xFF;
        if (opcode == EthernetCommand.SEARCH) {
            byte[] reply = new byte[EthernetCommand.HEADER_LENGTH + 13];
            reply[0] = (byte) EthernetCommand.SEARCH_REPLY;
            reply[1] = (byte) (reply.length - 2);
            System.arraycopy(mac(), 0, reply, 2, 6);
            reply[EthernetCommand.HEADER_LENGTH] = (byte) (dhcp ? 1 : 0);
            System.arraycopy(ip, 0, reply, EthernetCommand.HEADER_LENGTH + 1, 4);
            System.arraycopy(gateway, 0, reply, EthernetCommand.HEADER_LENGTH + 5, 4);
            System.arraycopy(netmask, 0, reply, EthernetCommand.HEADER_LENGTH + 9, 4);
            return reply;
        }
        if (packet.length < EthernetCommand.HEADER_LENGTH
                || !Arrays.equals(Arrays.copyOfRange(packet, 2, EthernetCommand.HEADER_LENGTH), mac())) {
            return null;
        }
        byte[] value = Arrays.copyOfRange(packet, EthernetCommand.HEADER_LENGTH, packet.length);
        if (opcode == EthernetCommand.REBOOT) {
            dhcp = pending.containsKey(EthernetCommand.SET_DHCP) ? pending.get(EthernetCommand.SET_DHCP)[0] == 1 : dhcp;
            ip = pending.getOrDefault(EthernetCommand.SET_IP, ip);
            gateway = pending.getOrDefault(EthernetCommand.SET_GATEWAY, gateway);
            netmask = pending.getOrDefault(EthernetCommand.SET_NETMASK, netmask);
            pending.clear();
        } else {
            pending.put(opcode, value);
        }
        return null;
    }

    /** An AT command of the Wi-Fi module, ended by \r ("+ok" enters command mode). */
    private byte[] atCommand(String command) {
        command = command.trim();
        int equals = command.indexOf('=');
        String answer = "+ok";
        if (equals > 0) {
            wifi.put(command.substring(0, equals), command.substring(equals + 1));
        } else if (wifi.containsKey(command)) {
            answer = "+ok=" + wifi.get(command);
        }
        return (answer + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] mac() {
        byte[] mac = new byte[6];
        String[] parts = MAC.split("-");
        for (int i = 0; i < 6; i++) {
            mac[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return mac;
    }

    private static byte[] address(String text) {
        try {
            return InetAddress.getByName(text).getAddress();
        } catch (IOException e) {
            throw new IllegalArgumentException(text, e);
        }
    }
}
