/*
 * Sends the three bytes of +ok as its command and turns the reply into an EnterResp whose result
 * records only whether a reply arrived.
 */
package com.gprinter.udp.wifi.set;

import com.gprinter.udp.CommandUDP;
import com.gprinter.udp.Response;
import com.gprinter.udp.wifi.EnterResp;

public class EnterCommand extends CommandUDP {

    @Override
    public byte[] getCommand() {
        String command = "+ok";
        return command.getBytes();
    }

    @Override
    public Response resolveResponseData(final long cmdcode, final byte[] data) {
        try {
            EnterResp enterResp = new EnterResp();
            // The reply content is never inspected: even an empty array counts as true, and a null
            // reply yields false rather than null.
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
