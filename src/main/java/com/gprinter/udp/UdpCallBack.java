package com.gprinter.udp;

/**
 * The command is passed back, so one callback can serve several commands.
 */
public interface UdpCallBack {
    /** response is null when nothing answered. */
    void response(UdpCommand udpCommand, Response response);
}
