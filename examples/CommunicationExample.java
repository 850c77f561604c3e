import de.torrino.asteroid.Communication;
import de.torrino.asteroid.Communication.ServerState;
import de.torrino.asteroid.GameData;

import java.io.IOException;

/**
 * Plays against a server at args[0] ("host:port") as player args[1]: holds the left button, prints
 * frames and state changes, and starts a new game after each game over.
 */
public class CommunicationExample {
    public static void main(String[] args) throws IOException {
        String host = args.length > 0 ? args[0] : "localhost:1979";
        String name = args.length > 1 ? args[1] : "example";
        // false is not bridge mode, so the communication sends the key packets and the name packet
        // itself.
        final Communication com = new Communication(host, false, name);
        com.addFrameListener(frame -> System.out.println("frame " + frame.getIndex()
                + " id=" + frame.getId() + " ping=" + frame.getPing() + " keys=" + frame.getKeys()));
        com.addServerStateListener(new Communication.ServerStateListener() {
            public void serverStateChanged(ServerState oldState, ServerState state) {
                System.out.println("state " + oldState + " -> " + state);
                if (state == ServerState.GAME_OVER) {
                    // While the game is over no packet goes out, so without this restart the
                    // example would stop playing.
                    com.restart();
                }
            }

            public void framesToWaitUpdate(int framesToWait) {
                System.out.println("frames to wait: " + framesToWait);
            }
        });
        // Nothing here releases the button, so it stays held for every game.
        com.pushButton(GameData.BUTTON_LEFT);
        com.run();
    }
}
