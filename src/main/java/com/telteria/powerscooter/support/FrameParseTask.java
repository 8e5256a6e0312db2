package com.telteria.powerscooter.support;

/**
 * Runs parseFrame on the protocol's executor thread, on a copy of the frame received.
 */
class FrameParseTask implements Runnable {

    @SuppressWarnings("FieldCanBeLocal")
    private final ScooterProtocol  protocol;
    private final byte[] frame;

    FrameParseTask(ScooterProtocol protocol, byte[] frame) {
        this.protocol = protocol;
        this.frame = frame;
    }

    @Override
    public void run() {
        protocol.parseFrame(frame);
    }
}
