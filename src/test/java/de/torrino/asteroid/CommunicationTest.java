/*
 * Runs a Communication on a daemon thread against this class's peer socket on loopback, exchanging
 * real datagrams. next records the player's address so that send can answer it. frame builds a
 * 1026-byte frame with the id and the echoed ping as its last two bytes. play answers each 8-byte
 * key packet with one frame echoing that packet's ping byte, then waits for the following key
 * packet. The tests cover key bytes per ping, busy and game-over messages with state events, gap
 * reports across the id wrap, the bounded frame history and ping lookup, bridge mode, and removing
 * listeners during a call.
 */
package de.torrino.asteroid;

import de.torrino.asteroid.Communication.ServerState;
import de.torrino.asteroid.server.DatagramListener;
import de.torrino.asteroid.server.DatagramSender;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import static org.junit.Assert.*;

/**
 * Runs a Communication against a UDP peer on loopback that plays the server in lockstep: each key
 * packet gets one answer, and the next key packet shows that the answer was handled.
 */
public class CommunicationTest {
    private DatagramSocket peer;
    private SocketAddress player;
    private Communication com;
    /** The newest key packet, not yet answered. */
    private byte[] keyPacket;

    @Before
    public void setUp() throws IOException {
        peer = new DatagramSocket();
        // A 5 s timeout turns a packet that never comes into a failure instead of a hang.
        peer.setSoTimeout(5000);
    }

    @After
    public void tearDown() {
        peer.close();
    }

    private void start(boolean bridgeMode) throws IOException {
        String host = "localhost:" + peer.getLocalPort();
        // Bridge mode is built without a player name; the other mode sends "name".
        com = bridgeMode ? new Communication(host, true) : new Communication(host, false, "name");
        Thread loop = new Thread(com);
        loop.setDaemon(true);
        loop.start();
    }

    private byte[] next() throws IOException {
        DatagramPacket p = new DatagramPacket(new byte[2000], 2000);
        peer.receive(p);
        // Each received packet refreshes the address that send answers to.
        player = p.getSocketAddress();
        // Trimmed to the datagram's length, since the buffer holds 2000 bytes.
        return Arrays.copyOf(p.getData(), p.getLength());
    }

    private void send(byte[] data) throws IOException {
        peer.send(new DatagramPacket(data, data.length, player));
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] frame(int id, int ping) {
        byte[] f = new byte[1026];
        // vector RAM of digits, which a later status text must not pick up
        Arrays.fill(f, 0, 1024, (byte) '7');
        // Byte 1024 is read as the frame id and byte 1025 as the ping, the same offsets FrameInfo
        // uses.
        f[1024] = (byte) id;
        f[1025] = (byte) ping;
        return f;
    }

    /** Answers key packets with frames of these ids, skipping name packets. */
    private void play(int... ids) throws IOException {
        for (int id : ids) {
            while (keyPacket == null || keyPacket.length != 8) keyPacket = next();
            // Byte 7 is KEY_PING_INDEX, so the frame echoes the ping of the packet it answers.
            send(frame(id, keyPacket[7]));
            // Cleared so that the next round waits for a fresh key packet and skips 38-byte name
            // packets by their length.
            keyPacket = null;
        }
        while (keyPacket == null || keyPacket.length != 8) keyPacket = next();
    }

    @Test
    public void deliversFramesWithTheKeysSentForTheirPing() throws Exception {
        start(false);
        // Fire is bit 1, giving 2; adding left, bit 4, gives 0x10 | 2 = 0x12.
        com.setButton(GameData.BUTTON_FIRE, true);
        List<FrameInfo> frames = Collections.synchronizedList(new ArrayList<FrameInfo>());
        com.addFrameListener(frames::add);
        List<Integer> sent = new ArrayList<Integer>();
        byte[] p = next();
        for (int id = 126; id < 131; id++) {
            assertEquals(8, p.length);
            assertArrayEquals(GameData.KEY_PACKET_INTRO, Arrays.copyOf(p, 6));
            sent.add(p[6] & 0xFF);
            // Pressed before frame 128 is answered, so the packets sent after frames 128 and 129
            // carry 0x12.
            if (id == 128) com.setButton(GameData.BUTTON_LEFT, true);
            send(frame(id, p[7]));
            p = next();
            if (id == 126) {
                // After the first frame, the name packet, "ctname" followed by the name and
                // zero-padded to 38 bytes, comes before the next key packet.
                assertArrayEquals(Arrays.copyOf(ascii("ctnamename"), 38), p);
                p = next();
            }
        }
        // the first packet may have left before setButton
        assertEquals(Arrays.asList(2, 2, 0x12, 0x12), sent.subList(1, 5));
        assertEquals(5, frames.size());
        for (int i = 0; i < 5; i++) {
            assertEquals(i, frames.get(i).getIndex());
            assertEquals((byte) (126 + i), frames.get(i).getId());
            // getKeys looks keys up through the echoed ping, so each frame reports the key byte of
            // the packet it answered.
            assertEquals((int) sent.get(i), frames.get(i).getKeys());
        }
    }

    @Test
    public void statusMessagesChangeStateButNeverBecomeFrames() throws Exception {
        start(false);
        List<String> events = Collections.synchronizedList(new ArrayList<String>());
        com.addServerStateListener(new Communication.ServerStateListener() {
            public void serverStateChanged(ServerState oldState, ServerState state) {
                events.add(oldState + ">" + state);
            }

            public void framesToWaitUpdate(int framesToWait) {
                events.add("wait " + framesToWait);
            }
        });
        play(0);
        send(ascii("busy 2"));
        // Only a key packet is accepted here, so the busy message must not have been handled as a
        // frame.
        assertEquals(8, next().length); // after waiting 2 s
        assertEquals(Arrays.asList("UNKNOWN>IN_GAME", "IN_GAME>SERVER_BUSY", "wait 2",
                "SERVER_BUSY>UNKNOWN"), events);
        send(frame(1, 0));
        assertEquals(38, next().length); // the name goes out again on the new start
        // Consumes the key packet that follows the name.
        next();
        send(ascii("game over"));
        // A short timeout, because no packet is expected while the game is over.
        peer.setSoTimeout(500);
        try {
            fail("sent while the game is over: " + next().length);
        } catch (SocketTimeoutException expected) {
        }
        assertEquals(ServerState.GAME_OVER, com.getServerState());
        com.restart();
        // After restart the state is UNKNOWN and key packets resume.
        assertEquals(8, next().length);
        assertEquals(Arrays.asList("UNKNOWN>IN_GAME", "IN_GAME>SERVER_BUSY", "wait 2",
                "SERVER_BUSY>UNKNOWN", "UNKNOWN>IN_GAME", "IN_GAME>GAME_OVER", "GAME_OVER>UNKNOWN"),
                events);
        // Only the two real frames are kept, so neither status message became a frame.
        assertEquals(Arrays.asList(0, 1), com.getFrames().stream()
                .map(FrameInfo::getIndex).collect(Collectors.toList()));
    }

    @Test
    public void reportsAGapInFrameIdsButNotTheWrap() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Captured so the gap report can be read back; it is restored in finally even on failure.
        System.setErr(new PrintStream(captured, true));
        try {
            start(false);
            play(126, 127, 128, 130, 131);
        } finally {
            System.setErr(err);
        }
        // 126, 127 and 128 (-128 as a byte) follow each other, so the only report is the skip from
        // -128 to 130, which is -126.
        assertEquals(Arrays.asList("Frame dropped? last=-128, current=-126"),
                captured.toString().lines().filter(l -> l.startsWith("Frame")).collect(Collectors.toList()));
    }

    @Test
    public void keepsTheNewestFramesAndKnowsOnlyTheirPings() throws Exception {
        start(false);
        play(0, 1, 2);
        assertFalse(com.isStillKnown(2, 0));
        assertFalse(com.isStillKnown(2, 100)); // not sent yet
        // An unknown ping yields keys 0.
        assertEquals(0, com.getKeysForPing(2, 100));
        assertFalse(com.isStillKnown(2, 256));
        // 294 more frames make 300 in all, more than the history keeps.
        play(IntStream.range(3, 297).toArray());
        Thread.sleep(5);
        long before = System.currentTimeMillis();
        // The sleeps on both sides put before strictly between the receive times of frames 296 and
        // 297.
        Thread.sleep(5);
        play(297, 298, 299);
        List<FrameInfo> kept = new ArrayList<FrameInfo>(com.getFrames());
        assertEquals(Communication.MAX_FRAMES_KEPT, kept.size());
        // The newest 256 of 300 frames remain, indexes 44 through 299.
        assertEquals(44, kept.get(0).getIndex());
        assertEquals(299, kept.get(255).getIndex());
        assertEquals(kept.subList(253, 256), new ArrayList<FrameInfo>(com.getFramesAfter(before)));
        // Only strictly later frames count, so the newest frame's own time yields none.
        assertTrue(com.getFramesAfter(kept.get(255).getReceiveTime()).isEmpty());
        int ping = kept.get(255).getPing();
        // The newest ping counts as known from the oldest kept frame, 44, up to one past the
        // newest, 300, and not outside that range.
        assertTrue(com.isStillKnown(44, ping));
        assertTrue(com.isStillKnown(300, ping));
        assertFalse(com.isStillKnown(43, ping));
        assertFalse(com.isStillKnown(301, ping));
    }

    @Test
    public void bridgeModeSendsNoKeysButPassesDatagramsOn() throws Exception {
        start(true);
        List<String> seen = Collections.synchronizedList(new ArrayList<String>());
        com.addDatagramListener(new DatagramListener() {
            public void datagramReceived(DatagramPacket datagram, DatagramSender sender) {
                // The sender handed in is expected to be the Communication itself.
                seen.add("received " + datagram.getData()[1024] + (sender == com ? "" : " elsewhere"));
            }

            public void datagramSent(DatagramPacket datagram) {
                seen.add("sent " + datagram.getLength());
            }
        });
        // Bridge mode still sends datagrams handed to it, and the listener hears of them.
        com.sendDatagram(new DatagramPacket(new byte[3], 3));
        assertEquals(3, next().length);
        send(frame(0, 0));
        send(frame(1, 0));
        // No key packets are expected, because bridge mode answers no frames.
        peer.setSoTimeout(500);
        try {
            fail("sent in bridge mode: " + next().length);
        } catch (SocketTimeoutException expected) {
        }
        assertEquals(Arrays.asList("sent 3", "received 0", "received 1"), seen);
        assertEquals(2, com.getFrames().size());
    }

    @Test
    public void removedListenersGetNoMoreFrames() throws Exception {
        start(false);
        List<Integer> calls = Collections.synchronizedList(new ArrayList<Integer>());
        FrameListener counting = f -> calls.add(f.getIndex());
        com.addFrameListener(counting);
        com.addFrameListener(new FrameListener() {
            public void frameReceived(FrameInfo frameInfo) {
                calls.add(-1);
                // Removing itself during the call must not disturb the loop that is calling the
                // listeners.
                com.removeFrameListener(this); // while being called
            }
        });
        play(0, 1);
        assertTrue(com.removeFrameListener(counting));
        assertFalse(com.removeFrameListener(counting));
        play(2);
        // Frame 0 reaches both listeners, frame 1 only the counting one, and frame 2 neither.
        assertEquals(Arrays.asList(0, -1, 1), calls);
    }
}
