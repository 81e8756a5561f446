package com.gprinter.udp.ethernet;

import com.gprinter.udp.Response;
import com.gprinter.udp.UdpCommand;
import com.gprinter.utils.NetworkUtils;

/**
 * A packet of the setup protocol that package-info lays out, addressed by MAC.
 */
public abstract class EthernetCommand extends UdpCommand {
    public static final int PORT = 3000;
    public static final int SEARCH = 0x01;
    public static final int SET_DHCP = 0x02;
    public static final int SET_IP = 0x03;
    public static final int SET_GATEWAY = 0x04;
    public static final int SET_NETMASK = 0x05;
    public static final int REBOOT = 0x06;
    public static final int SEARCH_REPLY = 0x81;
    /** Bytes before the value: opcode, length and MAC. */
    public static final int HEADER_LENGTH = 8;

    private final int opcode;
    private final String mac;

    protected EthernetCommand(int opcode, String mac) {
        this.opcode = opcode;
        this.mac = mac;
    }

    /**
     * The value after the MAC, or null when the text it comes from doesn't parse.
     */
    protected byte[] value() {
        // Search and reboot send no value, so their packet is the 8-byte header alone.
        return new byte[0];
    }

    /**
     * The packet, or null (nothing to send) when the MAC or the value doesn't parse.
     */
    @Override
    public byte[] getCommand() {
        byte[] macBytes = new byte[6];
        // The value is built first; either it or the MAC failing to parse means nothing is sent.
        byte[] value = value();
        if (value == null || !NetworkUtils.getMac(mac, macBytes)) {
            return null;
        }
        byte[] packet = new byte[HEADER_LENGTH + value.length];
        packet[0] = (byte) opcode;
        // Counts the bytes after opcode and length. Set IP gives a 12-byte packet with length 10;
        // search gives 8 bytes with length 6.
        packet[1] = (byte) (packet.length - 2);
        System.arraycopy(macBytes, 0, packet, 2, macBytes.length);
        System.arraycopy(value, 0, packet, HEADER_LENGTH, value.length);
        return packet;
    }

    /** Settings get no reply. */
    @Override
    public Response resolveResponseData(long cmdcode, byte[] data) {
        // Subclasses that expect replies override this; SearchDeviceCommand does.
        return null;
    }
}
