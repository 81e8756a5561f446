package com.gprinter.udp.wifi.set;

import com.gprinter.udp.Response;

/** The Wi-Fi module's answer to a setting; result is true when it said +ok. */
public class ResultResp extends Response {
}
