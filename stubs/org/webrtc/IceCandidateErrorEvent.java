// Stand-in for WebRTC's IceCandidateErrorEvent (the native engine can't run here): a failed candidate gathering attempt; this stand-in gathers only a loopback host candidate and reports none.
package org.webrtc;

public final class IceCandidateErrorEvent {
    public final String address;
    public final int port;
    public final String url;
    public final int errorCode;
    public final String errorText;

    IceCandidateErrorEvent(String address, int port, String url, int errorCode, String errorText) {
        this.address = address;
        this.port = port;
        this.url = url;
        this.errorCode = errorCode;
        this.errorText = errorText;
    }
}
