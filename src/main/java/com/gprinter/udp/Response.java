package com.gprinter.udp;

/**
 * Base of a printer's replies to UDP commands.
 */
public class Response {
    /**
     * False until set.
     */
    private boolean result;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
