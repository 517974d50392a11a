/*
 * Runs the main menu screens from a fresh game each time. Entry 3 opens help (state 16) and entry
 * 4 opens about (state 15), and the right soft key closes both. Entry 6 switches the music through
 * soundState, and entry 5 asks before leaving. The about screen's pages are read from PagedText's
 * static fields through the MIDlet class loader.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** The main menu's screens: help pages, the music switch, and exit. */
public class MenuTest {

    private Game game;

    @After
    public void stop() throws Exception {
        if (game != null) {
            game.stop();
        }
    }

    @Test
    public void helpAndAboutPagesTurnAndReturnToTheMenu() throws Exception {
        game = Game.toMenu("memory");
        game.choose(3);
        assertTrue(game.waitFor("gameMenu.state", 16, 1000));
        game.key(Game.RSK);
        assertTrue(game.waitFor("gameMenu.state", 5, 1000));
        game.choose(4);
        assertTrue(game.waitFor("gameMenu.state", 15, 1000));
        // Gives the paged text time to lay itself out before its page count is read.
        Thread.sleep(200);
        assertTrue(((Number) game.stat("PagedText", "pageCount")).intValue() > 1);
        game.key(Game.RIGHT);
        assertEquals(1, ((Number) game.stat("PagedText", "currentPage")).intValue());
        game.key(Game.LEFT);
        assertEquals(0, ((Number) game.stat("PagedText", "currentPage")).intValue());
        game.key(Game.RSK);
        assertTrue(game.waitFor("gameMenu.state", 5, 1000));
    }

    @Test
    public void musicSwitchStartsAndStopsThePlayer() throws Exception {
        game = Game.toMenu("memory");
        assertNull(game.get("musicPlayer.player"));
        game.choose(6);
        assertTrue(game.waitFor("gameMenu.state", 17, 1000));
        // LEFT on the sound screen sets soundState 2 and RIGHT sets 0; the player appears or goes
        // within ten seconds of closing the screen.
        game.key(Game.LEFT);
        assertEquals(2, game.num("gameMenu.soundState"));
        game.key(Game.RSK);
        assertTrue(game.waitFor("gameMenu.state", 5, 1000));
        assertTrue(game.waitForSet("musicPlayer.player", true, 10000));
        game.choose(6);
        game.key(Game.RIGHT);
        assertEquals(0, game.num("gameMenu.soundState"));
        game.key(Game.RSK);
        assertTrue(game.waitFor("gameMenu.state", 5, 1000));
        assertTrue(game.waitForSet("musicPlayer.player", false, 10000));
    }

    @Test
    public void exitAsksThenShowsTheChannelPageThenEnds() throws Exception {
        game = Game.toMenu("memory");
        game.choose(5);
        assertTrue(game.waitFor("gameMenu.state", 36, 1000));
        game.key(Game.RSK);
        assertTrue(game.waitFor("gameMenu.state", 5, 1000));
        game.choose(5);
        // The left soft key confirms the exit and shows the channel page; the right soft key then
        // ends the MIDlet.
        game.key(Game.LSK);
        assertEquals(1, game.num("gameMenu.channelPage"));
        game.key(Game.RSK);
        assertTrue(game.ended());
        // Cleared so the @After hook does not touch a game that has already ended.
        game = null;
    }
}
