/*
 * Boots a fresh game on a record store held in memory, waits up to five seconds for each boot
 * state in turn, then checks that a title picture is loaded and stops the loop.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BootTest {

    @Test
    public void bootReachesTheTitle() throws Exception {
        Game game = Game.start("memory");
        // 35 logo -> -2 logos -> -1 loading bar -> 12 title
        assertTrue(game.waitFor("gameMenu.state", -2, 5000));
        assertTrue(game.waitFor("gameMenu.state", -1, 5000));
        assertTrue(game.waitFor("gameMenu.state", 12, 5000));
        assertTrue(game.get("gameMenu.pictures.5") != null);
        game.stop();
    }
}
