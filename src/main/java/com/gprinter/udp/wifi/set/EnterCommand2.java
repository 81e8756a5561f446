/*
 * Works like EnterCommand but sends AT+VER ended by a carriage return, and the reply is again
 * judged only on whether it is non-null.
 */
package com.gprinter.udp.wifi.set;

import com.gprinter.udp.CommandUDP;
import com.gprinter.udp.Response;
import com.gprinter.udp.wifi.EnterResp;

public class EnterCommand2 extends CommandUDP {

    @Override
    public byte[] getCommand() {
        String command = "AT+VER\r";
        // getBytes uses the platform default charset, which for this ASCII text gives one byte per
        // character, seven bytes in all including the trailing \r.
        return command.getBytes();
    }

    @Override
    public Response resolveResponseData(final long cmdcode, final byte[] data) {
        try {
	            EnterResp enterResp = new EnterResp();
	            if (data != null) {
	                enterResp.setResult(true);
	            }else {
	                enterResp.setResult(false);
	            }

	            return enterResp;
            } catch (Exception e) {
                e.printStackTrace();
            }
        return null;
    }
}
