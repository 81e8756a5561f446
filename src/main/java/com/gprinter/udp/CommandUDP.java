package com.gprinter.udp;

/**
 * Base of the Wi-Fi module's AT commands.
 */
public abstract class CommandUDP extends UdpCommand {
}
