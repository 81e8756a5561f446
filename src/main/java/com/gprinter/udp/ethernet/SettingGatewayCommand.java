/*
 * Sets the gateway of the printer with the given MAC. When the text doesn't parse, value is null
 * and getCommand returns null, so there is nothing to send.
 */
package com.gprinter.udp.ethernet;

import com.gprinter.utils.NetworkUtils;

public class SettingGatewayCommand extends EthernetCommand {
    private final String gateway;

    public SettingGatewayCommand(String mac, String gateway) {
        super(SET_GATEWAY, mac);
        this.gateway = gateway;
    }

    @Override
    protected byte[] value() {
        byte[] value = new byte[4];
        return NetworkUtils.getGateway(gateway, value) ? value : null;
    }
}
