/*
 * Runs the UDP exchange with a MAME game server. The constructor parses "host:port", connects a
 * datagram socket to that one address and may build a name packet. run() then loops: unless in
 * bridge mode it sends one key packet, then receives one datagram. 1026-byte datagrams become
 * FrameInfo objects in a bounded list that the frame preparer and frame listeners see; shorter
 * ones are read as busy or game-over notices that drive the server state. Each key packet is
 * logged under its ping number, so frames can later be matched to key sets through getKeysForPing
 * and isStillKnown.
 */
package de.torrino.asteroid;

import de.torrino.asteroid.server.DatagramListener;
import de.torrino.asteroid.server.DatagramSender;
import de.torrino.util.Tools;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Handles Asteroid communication with MAME.
 */
public class Communication implements Runnable, GameData, DatagramSender, PingKeyProvider {
    /**
     * Bounds both the number of kept frames and the length of sendInfos; ping numbers cycle
     * through 1..255, so every ping is a valid index into sendInfos.
     */
    public static final int MAX_FRAMES_KEPT = 256;

    /**
     * The server state possibilities.
     */
    public enum ServerState {
        /**
         * UNKNOWN is both the starting state and the state after restart() or a busy wait, and
         * leaving it for IN_GAME is what sends the name packet.
         */
        UNKNOWN, SERVER_BUSY, IN_GAME, GAME_OVER
    }

    /**
     * Oldest frame first and newest last, trimmed from the front; the list is its own lock and is
     * read from other threads by getFrames, getFramesAfter and isStillKnown.
     */
    private LinkedList<FrameInfo> pendingFrames = new LinkedList<FrameInfo>();

    private DatagramSocket socket;

    /**
     * One reused buffer for every key packet: its start is filled with KEY_PACKET_INTRO once, and
     * only the mask and ping bytes are rewritten on each send.
     */
    private byte[] keyFrame = new byte[8];

    /**
     * Also serves as the lock that keeps ping, keyFrame and sendInfos consistent between sendKeys
     * and setButton.
     */
    private DatagramPacket keyDatagram;
    /**
     * The same 1026-byte buffer receives every incoming datagram.
     */
    private DatagramPacket mameDatagram;
    private List<FrameListener> frameListeners;
    private List<DatagramListener> datagramListeners;
    private List<ServerStateListener> serverStateListeners;
    /**
     * Ping number for the next key packet, always between 1 and 255; 0 is never sent, which is why
     * isStillKnown treats ping 0 as unknown.
     */
    private int ping;
    /**
     * Ping of the most recently sent key packet, or 0 before the first send.
     */
    private int latestPing;

    /**
     * Stores the time of sending a specific ping and the corresponding key set.
     */
    private static class SendInfo {
        private final long timestamp;
        private final byte keys;
        private final byte ping;

        /**
         * The timestamp is taken here, just before sendKeys hands the packet to the socket.
         */
        public SendInfo(byte keys, byte ping) {
            this.timestamp = System.currentTimeMillis();
            this.keys = keys;
            this.ping = ping;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public int getKeys() {
            return Tools.byteToUnsigned(keys);
        }

        public int getPing() {
            return Tools.byteToUnsigned(ping);
        }
    }

    /**
     * Indexed by ping number; an entry is overwritten when the ping counter wraps around, and
     * index 0 stays null.
     */
    private SendInfo[] sendInfos;
    private InetSocketAddress mameAddr;
    private FramePreparer framePreparer;

    private Buttons buttons;
    /**
     * When true, run() never sends key packets itself and only receives.
     */
    private boolean bridgeMode;
    /**
     * Volatile because the loop in run() reads it without a lock while restart() may change it
     * from another thread.
     */
    private volatile ServerState serverState;
    /**
     * Stays null when no player name was given, and then no name is ever sent.
     */
    private DatagramPacket nameDatagram;

    public Communication(String hostName, boolean bridgeMode) throws IOException {
        this(hostName, bridgeMode, null);
    }

    /**
     * A host string with exactly one colon and a numeric suffix overrides port 1979:
     * "localhost:2000" connects to localhost port 2000. If the suffix isn't numeric, the stack
     * trace is printed and the whole string, colon included, stays the host. A string with more
     * colons (such as an IPv6 literal) keeps port 1979.
     */
    public Communication(String hostName, boolean bridgeMode, String playerName) throws IOException {
        //noinspection SuspiciousSystemArraycopy
        System.arraycopy(KEY_PACKET_INTRO, 0, keyFrame, 0, KEY_PACKET_INTRO.length);
        // The packet wraps keyFrame itself, so bytes written into keyFrame are what gets sent.
        keyDatagram = new DatagramPacket(keyFrame, keyFrame.length);
        // 1026 is the size of a frame datagram; run() treats every other length as a control
        // message.
        mameDatagram = new DatagramPacket(new byte[1026], 1026);

        frameListeners = new LinkedList<FrameListener>();
        datagramListeners = new LinkedList<DatagramListener>();
        serverStateListeners = new LinkedList<ServerStateListener>();

        ping = 1;
        latestPing = 0;
        sendInfos = new SendInfo[MAX_FRAMES_KEPT];
        buttons = new Buttons();
        serverState = ServerState.UNKNOWN;
        this.bridgeMode = bridgeMode;

        int port = 1979;
        String[] portSplit = hostName.split(":");
        if (portSplit.length == 2) {
            try {
                port = Integer.parseInt(portSplit[1]);
                hostName = portSplit[0];
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
        socket = new DatagramSocket();
        mameAddr = new InetSocketAddress(hostName, port);
        // Once connected, the socket only exchanges datagrams with mameAddr. A host that can't be
        // resolved fails here, and the socket is closed.
        try {
            socket.connect(mameAddr);
        } catch (SocketException e) {
            socket.close();
            throw e;
        }

        if (playerName != null) {
            // Fixed 38-byte packet: the intro, then the UTF-8 name bytes cut to the space left,
            // and zeros after that. The cut counts bytes, not characters.
            byte[] nameBuffer = new byte[38];
            System.arraycopy(NAME_PACKET_INTRO, 0, nameBuffer, 0, NAME_PACKET_INTRO.length);
            byte[] nameBytes = playerName.getBytes("utf-8");
            //noinspection SuspiciousSystemArraycopy
            System.arraycopy(nameBytes, 0, nameBuffer, NAME_PACKET_INTRO.length, Math.min(nameBytes.length, nameBuffer.length-NAME_PACKET_INTRO.length));
            nameDatagram = new DatagramPacket(nameBuffer, nameBuffer.length);
        }
    }

    /**
     * Does nothing when the state is unchanged, so the IN_GAME set on every frame only notifies
     * once. The name packet goes out only on the UNKNOWN to IN_GAME step, which happens at start,
     * after restart() and after each busy wait. Listeners are called outside the lock and get the
     * state it replaced.
     */
    private void setServerState(ServerState state) throws IOException {
        if (state != serverState) {
            if (state == ServerState.IN_GAME && serverState == ServerState.UNKNOWN && nameDatagram != null) {
                socket.send(nameDatagram);
            }
            ServerState oldState;
            synchronized (this) {
                oldState = serverState;
                serverState = state;
            }
            informServerStateListeners(oldState, state);
        }
    }

    /**
     * Setting UNKNOWN also ends the GAME_OVER idle loop in run(), so key sending and receiving
     * resume, and the next frame sends the name again.
     */
    public synchronized void restart() {
        try {
            setServerState(ServerState.UNKNOWN);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Compares only the first prefix.length bytes; it is false when the array is shorter than the
     * prefix.
     */
    private static boolean startsWith(byte[] ba, byte[] prefix) {
        if (ba.length >= prefix.length) {
            for (int i = 0; i < prefix.length; i++) {
                if (ba[i] != prefix[i]) return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Communication loop: sends keys and receives frames from MAME.
     */
    public void run() {
        try {
            int frameCount = 0;
            while (true) {
                // While the game is over, nothing is sent or received; the loop polls every 200 ms
                // until another thread changes the state.
                if (serverState == ServerState.GAME_OVER) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        // ignore
                    }
                } else {
                    // One key packet per iteration, so the ping counter advances once per received
                    // datagram.
                    if (!bridgeMode) sendKeys();
                    socket.receive(mameDatagram);
                    long receiveTimestamp = System.currentTimeMillis();

                    if (mameDatagram.getLength() != 1026) {
                        byte[] ba = mameDatagram.getData();
                        if (startsWith(ba, MAME_BUSY_PREFIX)) {
                            // The text after the busy prefix is read as a count of frames to wait;
                            // if it isn't a number, the count is 0.
                            String waitInfo = new String(ba, MAME_BUSY_PREFIX.length, mameDatagram.getLength() - MAME_BUSY_PREFIX.length, "utf-8").trim();
                            int i = 0;
                            try {
                                i = Integer.parseInt(waitInfo);
                            } catch (NumberFormatException ignored) {
                            }
                            setServerState(ServerState.SERVER_BUSY);
                            // Listeners get the raw count, before the adjustment below.
                            informServerStateListeners(i);
                            // Worked values: 300 becomes 300*63/100 = 189, plus 120 gives 309
                            // frames, about 5150 ms. 180 isn't reduced, giving 300 frames or 5000
                            // ms. 0 gives 120 frames or 2000 ms.
                            if (i > 180) i = i * 63 / 100;
                            i += 120;
                            try {
                                // frames to milliseconds at 60 frames per second
                                Thread.sleep(i * 1000 / 60);
                            } catch (InterruptedException ignored) {
                            }
                            setServerState(ServerState.UNKNOWN);
                        } else if (startsWith(ba, MAME_GAME_OVER_DATA)) {
                            setServerState(ServerState.GAME_OVER);
                        }
                        // Short datagrams that match neither prefix are dropped without changing
                        // state.
                        continue;
                    }

                    setServerState(ServerState.IN_GAME);

                    informDatagramListeners(mameDatagram);

                    // frameCount gives a running index that isStillKnown compares against; getId
                    // is a separate byte id checked below.
                    FrameInfo fi = new FrameInfo(frameCount++, mameDatagram.getData(), this, receiveTimestamp);
                    synchronized (pendingFrames) {
                        if (!pendingFrames.isEmpty()) {
                            // Dropping the oldest frame before the add keeps the list at
                            // MAX_FRAMES_KEPT or fewer.
                            if (pendingFrames.size() >= MAX_FRAMES_KEPT) {
                                pendingFrames.removeFirst();
                            }
                            byte lastReceived = pendingFrames.getLast().getId();
                            byte currentReceived = fi.getId();
                            // The difference is cast to byte, so a wrap from 127 to -128 still
                            // counts as consecutive; any other gap is only logged.
                            if ((byte) (currentReceived - lastReceived) != 1) {
                                System.err.println("Frame dropped? last=" + lastReceived + ", current=" + currentReceived);
                            }
                            // If frames were already kept, the preparer runs once on the old list
                            // and again after the new frame is added. For the first frame it runs
                            // only once. Both calls hold the list lock, so readers wait.
                            if (framePreparer != null) {
                                framePreparer.prepareFrames(pendingFrames);
                            }
                        }
                        pendingFrames.add(fi);
                        if (framePreparer != null) {
                            framePreparer.prepareFrames(pendingFrames);
                        }
                    }
                    // Called after the list lock is released, so a listener may call getFrames
                    // without blocking the loop.
                    informFrameListeners(fi);
                }
            }

        } catch (IOException e) {

            // Any I/O error ends the loop and closes the socket, so no further frames arrive.
            e.printStackTrace();
            socket.close();
        }
    }

    /**
     * Writes the current key mask and ping into the buffer, records them before sending, then
     * advances the ping: after ping 255 is sent, latestPing is 255 and the next ping is 1. setData
     * resets the packet length to 8, the length that informDatagramListeners reports as sent.
     */
    private void sendKeys() throws IOException {
        synchronized (keyDatagram) {
            keyFrame[KEY_MASK_INDEX] = buttons.extractKeys();
            keyFrame[KEY_PING_INDEX] = (byte) ping;
            keyDatagram.setData(keyFrame);

            sendInfos[ping] = new SendInfo(keyFrame[KEY_MASK_INDEX], keyFrame[KEY_PING_INDEX]);
            socket.send(keyDatagram);
            informDatagramListeners(keyDatagram);
            latestPing = ping;
            ping++;
            if (ping >= MAX_FRAMES_KEPT) ping = 1;
        }
    }

    /**
     * Sets the specified button.
     *
     * @param index Button index.
     * @param pressed True if button is pressed, false otherwise.
     * @return The ping number for these keys.
     */
    public int setButton(int index, boolean pressed) {
        buttons.setKey(index, pressed);

        // Returns the ping the next sendKeys will use, which is the ping the caller can later look
        // up for these keys.
        synchronized (keyDatagram) {
            return ping;
        }
    }

    /**
     * Presses the specified button.
     *
     * @param index Button index.
     * @return The ping number for these keys.
     */
    public int pushButton(int index) {
        return setButton(index, true);
    }

    public byte getButtons() {
        return buttons.getKeys();
    }

    public void setButtons(int buttons) {
        this.buttons.setKeys(buttons);
    }

    public void addFrameListener(FrameListener fl) {
        synchronized (frameListeners) {
            frameListeners.add(fl);
        }
    }

    public boolean removeFrameListener(FrameListener fl) {
        synchronized (frameListeners) {
            return frameListeners.remove(fl);
        }
    }

    public void addDatagramListener(DatagramListener dl) {
        synchronized (datagramListeners) {
            datagramListeners.add(dl);
        }
    }

    public boolean removeDatagramListener(DatagramListener dl) {
        synchronized (datagramListeners) {
            return datagramListeners.remove(dl);
        }
    }

    public void addServerStateListener(ServerStateListener sl) {
        synchronized (serverStateListeners) {
            serverStateListeners.add(sl);
        }
    }

    public boolean removeServerStateListener(ServerStateListener sl) {
        synchronized (serverStateListeners) {
            return serverStateListeners.remove(sl);
        }
    }

    private void informFrameListeners(FrameInfo frameInfo) {
        Collection<FrameListener> tmp;
        synchronized (frameListeners) {
            // The list is copied under the lock, so listeners run without the lock held and may
            // add or remove listeners during the callback.
            if (frameListeners.isEmpty()) return;
            tmp = new ArrayList<FrameListener>(frameListeners);
        }
        for (FrameListener fl : tmp) {
            fl.frameReceived(frameInfo);
        }
    }

    private void informDatagramListeners(DatagramPacket datagram) {
        Collection<DatagramListener> tmp;
        synchronized (datagramListeners) {
            if (datagramListeners.isEmpty()) return;
            tmp = new ArrayList<DatagramListener>(datagramListeners);
        }
        // Classifies only by length: 1026 bytes counts as received, any other length as sent.
        if (datagram.getLength() == 1026) {
            for (DatagramListener dl : tmp) {
                dl.datagramReceived(datagram, this);
            }
        } else {
            for (DatagramListener dl : tmp) {
                dl.datagramSent(datagram);
            }
        }
    }

    private void informServerStateListeners(ServerState oldState, ServerState newState) {
        // The state is printed even when no listener is registered.
        System.out.println("New server state: " + newState);
        Collection<ServerStateListener> tmp;
        synchronized (serverStateListeners) {
            if (serverStateListeners.isEmpty()) return;
            tmp = new ArrayList<ServerStateListener>(serverStateListeners);
        }
        for (ServerStateListener sl : tmp) {
            sl.serverStateChanged(oldState, newState);
        }
    }

    private void informServerStateListeners(int waitFrames) {
        System.out.println("waitFrames " + waitFrames);
        Collection<ServerStateListener> tmp;
        synchronized (serverStateListeners) {
            if (serverStateListeners.isEmpty()) return;
            tmp = new ArrayList<ServerStateListener>(serverStateListeners);
        }
        for (ServerStateListener sl : tmp) {
            sl.framesToWaitUpdate(waitFrames);
        }
    }

    public void sendDatagram(DatagramPacket datagram) throws IOException {
        // Sets the packet's address to mameAddr, the only address the connected socket sends to.
        datagram.setSocketAddress(mameAddr);
        socket.send(datagram);
        informDatagramListeners(datagram);
    }

    public Collection<FrameInfo> getFrames() {
        synchronized (pendingFrames) {
            // A copy, oldest first, so callers can iterate it while the loop keeps adding frames.
            return new ArrayList<FrameInfo>(pendingFrames);
        }
    }

    /**
     * Returns the frames received strictly after timestamp, oldest first. With receive times 100,
     * 110 and 120, timestamp 110 gives only 120, and timestamp 90 gives all three. The scan starts
     * at the newest frame and stops at the first one at or before timestamp.
     */
    public Collection<FrameInfo> getFramesAfter(long timestamp) {
        ArrayList<FrameInfo> tmpFrames;
        synchronized (pendingFrames) {
            // Returns every kept frame when there are none or when even the oldest one is newer
            // than timestamp.
            if (pendingFrames.isEmpty() || pendingFrames.getFirst().getReceiveTime() > timestamp) {
                return getFrames();
            }
            tmpFrames = new ArrayList<FrameInfo>(pendingFrames);
        }
        LinkedList<FrameInfo> result = new LinkedList<FrameInfo>();
        for (int f = tmpFrames.size() - 1; f >= 0; f--) {
            FrameInfo info = tmpFrames.remove(f);
            if (info.getReceiveTime() <= timestamp) {
                break;
            }
            result.add(0, info);
        }
        return result;
    }

    public FramePreparer getFramePreparer() {
        return framePreparer;
    }

    public void setFramePreparer(FramePreparer framePreparer) {
        this.framePreparer = framePreparer;
    }

    /**
     * framesToWaitUpdate gets the raw wait count from a busy message; serverStateChanged gets each
     * real change with the state it replaced.
     */
    public interface ServerStateListener {
        void serverStateChanged(ServerState oldState, ServerState serverState);

        void framesToWaitUpdate(int framesToWait);
    }

    public int getLatestPing() {
        return latestPing;
    }

    public int getKeysForPing(int frameNr, int ping) {
        // Returns 0 when the frame or ping is no longer known.
        return isStillKnown(frameNr, ping) ? sendInfos[ping].getKeys() : 0;
    }

    public long getTimestampForPing(int frameNr, int ping) {
        return isStillKnown(frameNr, ping) ? sendInfos[ping].getTimestamp() : 0;
    }

    /**
     * True only when frames are kept, frameNr lies between the oldest kept index and one past the
     * newest (the frame still to come), ping is nonzero and a send was recorded for it. With
     * indices 10 to 265 kept, 266 passes and 9 fails. A negative ping or one above 255 falls into
     * the catch and gives false.
     */
    public boolean isStillKnown(int frameNr, int ping) {
        synchronized (pendingFrames) {
            if (!pendingFrames.isEmpty()) {
                int firstFrame = pendingFrames.getFirst().getIndex();
                int lastFrame = pendingFrames.getLast().getIndex();
                try {
                    return (frameNr >= firstFrame && frameNr <= lastFrame + 1
                            && ping != 0 && sendInfos[ping] != null);
                } catch (ArrayIndexOutOfBoundsException e) {
                    // unknown ping
                }
            }
        }
        return false;
    }

    public ServerState getServerState() {
        return serverState;
    }
}
