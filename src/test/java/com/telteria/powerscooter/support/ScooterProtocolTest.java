/*
 * Tests ScooterProtocol on its own: the frames buildRequest makes and how onBytesReceived parses
 * incoming bytes. AppManager.statusHandler is replaced by a handler that records each message in
 * replies. Parsed frames reach it through the protocol's executor and then the main looper, so
 * expectReplies sleeps and idles the looper before it counts.
 */
package com.telteria.powerscooter.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ScooterProtocolTest {
    final ScooterProtocol protocol = new ScooterProtocol();
    final List<Message> replies = new ArrayList<>();

    @Before
    public void freshState() {
        AppManager.frameHeader = 1;
        AppManager.modelType = 1;
        AppManager.statusHandler = new EventHandler() {
            @Override
            public void handleMessage(Message msg) {
                // Copied, because the looper recycles a message once it has been handled.
                replies.add(Message.obtain(msg));
            }
        };
    }

    /**
     * Lays out start byte 2, header, sequence, total length, payload and an XOR checksum; for
     * example, frame(1, 1, 5) gives {2, 1, 1, 6, 5, 1}, since 2^1^1^6^5 = 1.
     */
    static byte[] frame(int header, int sequence, int... payload) {
        byte[] frame = new byte[payload.length + 5];
        frame[0] = 2;
        frame[1] = (byte) header;
        frame[2] = (byte) sequence;
        frame[3] = (byte) frame.length;
        for (int i = 0; i < payload.length; i++) {
            frame[4 + i] = (byte) payload[i];
        }
        // The last byte starts at 0, so XOR-ing every earlier byte into it leaves the checksum
        // there.
        for (int i = 0; i < frame.length - 1; i++) {
            frame[frame.length - 1] ^= frame[i];
        }
        return frame;
    }

    /** Waits until the protocol's executor has handed on the expected number of replies. */
    void expectReplies(int count) throws InterruptedException {
        // Polls for up to 200 × 10 ms, that is 2 s.
        for (int i = 0; i < 200 && replies.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The extra 50 ms wait lets a late or extra reply arrive, so that expectReplies(0) after a
        // bad frame fails if one is handed on anyway.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count, replies.size());
    }

    @Test
    public void requestsCarrySequenceLengthAndChecksum() {
        // A new protocol numbers its requests 1, 2, 3, 4 in order.
        assertArrayEquals(frame(1, 1, 5), protocol.buildRequest((byte) 5));
        assertArrayEquals(frame(1, 2, 1), protocol.buildRequest((byte) 1));
        AppManager.modelType = 2;
        // With modelType 2, command 1 carries the two extra bytes 0 and 3.
        assertArrayEquals(frame(1, 3, 1, 0, 3), protocol.buildRequest((byte) 1));
        AppManager.transmission = 2;
        AppManager.startMode = 1;
        AppManager.frameHeader = 7;
        // Command 0x81 carries the current transmission and start mode, under the header taken
        // from AppManager.frameHeader.
        assertArrayEquals(frame(7, 4, 0x81, 2, 1), protocol.buildRequest((byte) 0x81));
    }

    @Test
    public void aStatusFrameReachesTheDashboard() throws InterruptedException {
        // The payload is command 2, battery 80, temperature 35, transmission 2 and start mode 1,
        // with status 0x11 as the seventh byte; the header of 9 must be taken up as the
        // frameHeader.
        protocol.onBytesReceived(frame(9, 0, 2, 80, 35, 2, 1, 0, 0x11, 0));
        expectReplies(1);
        assertEquals(0x11, replies.get(0).what);
        assertEquals(80, replies.get(0).arg1);
        assertEquals(35, replies.get(0).arg2);
        assertEquals(2, AppManager.transmission);
        assertEquals(1, AppManager.startMode);
        assertEquals(9, AppManager.frameHeader);
    }

    @Test
    public void badFramesAreDropped() throws InterruptedException {
        byte[] badChecksum = frame(1, 1, 2, 80, 35, 2, 1, 0, 0, 0);
        // Index 12 is the checksum of this 13-byte frame.
        badChecksum[12] ^= 0x40;
        protocol.onBytesReceived(badChecksum);
        expectReplies(0);
        byte[] foreign = frame(1, 2, 2, 80, 35, 2, 1, 0, 0, 0);
        foreign[0] = 3;
        // Since 2 ^ 3 = 1, flipping bit 0 keeps the checksum right, so only the start byte is
        // wrong.
        foreign[12] ^= 1;
        protocol.onBytesReceived(foreign);
        expectReplies(0);
        // The payload is one byte short of a status frame.
        protocol.onBytesReceived(frame(1, 3, 2, 80, 35, 2, 1, 0, 0));
        expectReplies(0);
        protocol.onBytesReceived(frame(1, 4, 2, 81, 35, 2, 1, 0, 0, 0));
        expectReplies(1);
        // A repeated sequence number of 4 is dropped, so only the reply with 81 is counted.
        protocol.onBytesReceived(frame(1, 4, 2, 82, 35, 2, 1, 0, 0, 0));
        expectReplies(1);
        assertEquals(81, replies.get(0).arg1);
    }

    @Test
    public void aFrameSplitOverTwoNotificationsIsJoined() throws InterruptedException {
        // 22 payload bytes make a 27-byte frame, sent as a first part of 20 bytes and a second of
        // 7.
        byte[] whole = frame(1, 5, 2, 60, 20, 1, 0, 0, 0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12);
        byte[] first = new byte[20];
        byte[] second = new byte[whole.length - 20];
        System.arraycopy(whole, 0, first, 0, 20);
        System.arraycopy(whole, 20, second, 0, second.length);
        protocol.onBytesReceived(first);
        protocol.onBytesReceived(second);
        expectReplies(1);
        assertEquals(60, replies.get(0).arg1);
    }

    @Test
    public void framesQueuedBehindABusyParserKeepTheirOwnBytes() throws InterruptedException {
        CountDownLatch busy = new CountDownLatch(1);
        // Blocks the executor so both frames are queued before either is parsed; each must then
        // keep its own bytes, giving 70 and then 90.
        protocol.executor.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        protocol.onBytesReceived(frame(1, 6, 2, 70, 35, 2, 1, 0, 0, 0));
        protocol.onBytesReceived(frame(1, 7, 2, 90, 35, 2, 1, 0, 0, 0));
        busy.countDown();
        expectReplies(2);
        assertEquals(70, replies.get(0).arg1);
        assertEquals(90, replies.get(1).arg1);
    }

    @Test
    public void aModelBelow200WithItsLowByteOver127KeepsModelType1() throws InterruptedException {
        // Model bytes 0 and 150 give model 150, whose low byte is -106 when read as signed.
        protocol.onBytesReceived(frame(1, 8, 6, 0, 150));
        // The status frame that follows gives one reply to wait for, so modelType is checked only
        // after the model frame has been handled.
        protocol.onBytesReceived(frame(1, 9, 2, 80, 35, 2, 1, 0, 0, 0));
        expectReplies(1);
        assertEquals(1, AppManager.modelType);
    }
}
