package com.gprinter.udp.wifi;

import com.gprinter.udp.Response;

/** The Wi-Fi module's answer to entering command mode; result is true when it answered. */
public class EnterResp extends Response {
}
