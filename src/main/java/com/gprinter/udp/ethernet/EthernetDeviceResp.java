/*
 * The values SearchDeviceCommand parses from one search reply: the MAC as six dash-separated
 * upper-case hex pairs, and the IP, gateway and netmask as text. A caller can change them with the
 * setters; nothing here checks their format.
 */
package com.gprinter.udp.ethernet;

import com.gprinter.udp.Response;

/**
 * A printer's search reply; a caller may change the values and hand it to setUdpPrinter.
 */
public class EthernetDeviceResp extends Response {
    private String mac;
    /**
     * True when the DHCP byte of the reply was 1.
     */
    private boolean dhcp;
    private String ip;
    private String gateway;
    private String netmask;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public boolean isDhcp() {
        return dhcp;
    }

    public void setDhcp(boolean dhcp) {
        this.dhcp = dhcp;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getNetmask() {
        return netmask;
    }

    public void setNetmask(String netmask) {
        this.netmask = netmask;
    }
}
