/*
 * Sets the IPv4 address. NetworkUtils.getIP fills the 4-byte value; if it fails, value is null and
 * so is the whole packet.
 */
package com.gprinter.udp.ethernet;

import com.gprinter.utils.NetworkUtils;

public class SettingIPCommand extends EthernetCommand {
    private final String ip;

    public SettingIPCommand(String mac, String ip) {
        super(SET_IP, mac);
        this.ip = ip;
    }

    @Override
    protected byte[] value() {
        byte[] value = new byte[4];
        return NetworkUtils.getIP(ip, value) ? value : null;
    }
}
