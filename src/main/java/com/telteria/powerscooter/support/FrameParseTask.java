package com.telteria.powerscooter.support;

/**
 * Runs parseFrame on the protocol's executor thread, reading its shared receive buffer.
 */
class FrameParseTask implements Runnable {

    @SuppressWarnings("FieldCanBeLocal")
    private final ScooterProtocol  protocol;

    FrameParseTask(ScooterProtocol protocol) {
        this.protocol = protocol;
    }

    @Override
    public void run() {
        protocol.parseFrame();
    }
}
