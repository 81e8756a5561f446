package com.gprinter.udp;

/**
 * A command that UdpPort sends, and the parser of its replies.
 */
public abstract class UdpCommand {
    /**
     * Null until set, in which case the parser has no one to tell.
     */
    private ResponseListener responseListener;

    /**
     * May return null when there is nothing to send, as EthernetCommand does.
     */
    public abstract byte[] getCommand();

    /**
     * cmdcode 1: data holds the replies received; 2: none came (data is null).
     */
    public abstract Response resolveResponseData(long cmdcode, byte[] data);

    public void setResponseListener(ResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    public ResponseListener getResponseListener() {
        return responseListener;
    }

    public interface ResponseListener<T extends Response> {
        void onResponse(T response);

        /** No printer answered. */
        void onNoResponse();
    }
}
