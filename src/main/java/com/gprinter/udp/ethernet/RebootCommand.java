/*
 * Builds an opcode 0x06 packet for the given MAC, with no value.
 */
package com.gprinter.udp.ethernet;

public class RebootCommand extends EthernetCommand {
    public RebootCommand(String mac) {
        super(REBOOT, mac);
    }
}
