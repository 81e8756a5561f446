package com.gprinter.udp.ethernet;

import com.gprinter.udp.Response;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

import com.gprinter.utils.NetworkUtils;

/**
 * Asks every printer on the network for its settings.
 */
public class SearchDeviceCommand extends EthernetCommand {
    /** Search reply: header, DHCP, IP, gateway and netmask. */
    private static final int REPLY_LENGTH = HEADER_LENGTH + 13;

    /**
     * A search goes to every printer, so its MAC is all zero.
     */
    public SearchDeviceCommand() {
        super(SEARCH, "00-00-00-00-00-00");
    }

    /**
     * cmdcode 1: hands each search reply in data to the listener, and returns the last one (null
     * when the batch had none, such as the search itself looped back); 2: tells the listener none
     * answered.
     */
    @Override
    public Response resolveResponseData(long cmdcode, byte[] data) {
        ResponseListener listener = getResponseListener();
        // Both "none came" and a missing batch count as no answer.
        if (cmdcode != 1L || data == null) {
            if (listener != null) {
                listener.onNoResponse();
            }
            return null;
        }
        EthernetDeviceResp last = null;
        // Steps by 2 plus each packet's length byte. A search reply has length 19, so the next
        // starts 21 bytes on. The loop stops once no length byte is left.
        for (int i = 0; i + 1 < data.length; i += 2 + (data[i + 1] & 0xFF)) {
            // Other opcodes, such as the search looped back, and replies cut short are skipped.
            if ((data[i] & 0xFF) == SEARCH_REPLY && i + REPLY_LENGTH <= data.length) {
                last = new EthernetDeviceResp();
                // %02X adds 256 to a negative byte, so 0xAB prints as "AB", not "FFFFFFAB".
                last.setMac(String.format(Locale.US, "%02X-%02X-%02X-%02X-%02X-%02X", data[i + 2], data[i + 3],
                        data[i + 4], data[i + 5], data[i + 6], data[i + 7]));
                last.setDhcp(data[i + HEADER_LENGTH] == 1);
                last.setIp(address(data, i + HEADER_LENGTH + 1));
                last.setGateway(address(data, i + HEADER_LENGTH + 5));
                last.setNetmask(address(data, i + HEADER_LENGTH + 9));
                if (listener != null) {
                    listener.onResponse(last);
                }
            }
        }
        return last;
    }

    private static String address(byte[] data, int offset) {
        // Read little-endian, so the first byte becomes the int's lowest: C0 A8 01 64 gives
        // 0x6401A8C0.
        return NetworkUtils.ipToString(ByteBuffer.wrap(data, offset, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
    }
}
