/*
 * Sets a printer's DHCP flag; the value is one byte, 1 for DHCP and 0 for a static address.
 */
package com.gprinter.udp.ethernet;

public class SettingDHCPCommand extends EthernetCommand {
    private final boolean dhcp;

    public SettingDHCPCommand(String mac, boolean dhcp) {
        super(SET_DHCP, mac);
        this.dhcp = dhcp;
    }

    @Override
    protected byte[] value() {
        return new byte[]{(byte) (dhcp ? 1 : 0)};
    }
}
