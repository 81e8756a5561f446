/*
 * Sets the netmask. The 4-byte value makes a 12-byte packet, or getCommand returns null when
 * getNetmask rejects the text.
 */
package com.gprinter.udp.ethernet;

import com.gprinter.utils.NetworkUtils;

public class SettingNetmaskCommand extends EthernetCommand {
    private final String netmask;

    public SettingNetmaskCommand(String mac, String netmask) {
        super(SET_NETMASK, mac);
        this.netmask = netmask;
    }

    @Override
    protected byte[] value() {
        byte[] value = new byte[4];
        return NetworkUtils.getNetmask(netmask, value) ? value : null;
    }
}
