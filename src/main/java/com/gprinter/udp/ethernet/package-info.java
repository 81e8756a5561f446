/**
 * The Ethernet printers' UDP setup protocol, on port 3000. Every packet is laid out as
 * <pre>
 * opcode (1 byte) | length of what follows (1 byte) | MAC (6 bytes) | value
 * </pre>
 * and the MAC is the addressed printer's, or all zero in a search. Opcodes and values:
 * <pre>
 * 0x01 search         no value; every printer answers with a search reply
 * 0x02 set DHCP       1 byte: 1 DHCP, 0 static address
 * 0x03 set IP         4 bytes, IPv4 address in network order
 * 0x04 set gateway    4 bytes
 * 0x05 set netmask    4 bytes
 * 0x06 reboot         no value; the printer applies the settings it was sent, then restarts
 * 0x81 search reply   DHCP (1 byte) | IP (4) | gateway (4) | netmask (4), of the printer whose MAC it has
 * </pre>
 * Several packets may arrive in one batch: each one's length byte tells where the next starts.
 */
package com.gprinter.udp.ethernet;
