/*
 * Each test starts a new game on stage 0 and drives the pause menu (state 11, screen 3) that the
 * left soft key opens in play. Its first entry resumes, its second opens help, and its third asks
 * (state 1111) before returning to the title. The right soft key in play opens the two status
 * pages instead.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** The pause menu in play: resume, help and back, back to the main menu; and the status pages. */
public class PauseTest {

    private Game game;

    @After
    public void stop() throws Exception {
        game.stop();
    }

    @Test
    public void pauseByKeyOrHidingResumesPlay() throws Exception {
        game = Game.toMenu("memory");
        game.newGame();
        game.key(Game.LSK);
        assertTrue(game.waitFor("gameMenu.state", 11, 1000));
        assertEquals(3, game.num("currentScreen"));
        // DOWN then LSK picks the second entry, help; RSK then comes back to the pause menu, not
        // to play.
        game.key(Game.DOWN);
        game.key(Game.LSK);
        assertTrue(game.waitFor("gameMenu.state", 16, 1000));
        game.key(Game.RSK);
        assertTrue(game.waitFor("gameMenu.state", 11, 1000));
        game.key(Game.UP);
        game.key(Game.LSK);
        assertTrue(game.waitFor("currentScreen", 2, 1000));
        assertEquals(0, game.num("gameMenu.state"));

        // Hiding the view must open the pause menu; after showNotify the menu stays until its
        // first entry is chosen.
        game.call("hideNotify");
        assertTrue(game.waitFor("gameMenu.state", 11, 1000));
        game.call("showNotify");
        game.key(Game.LSK);
        assertTrue(game.waitFor("currentScreen", 2, 1000));
    }

    @Test
    public void backToTheMainMenuSavesAndAsksFirst() throws Exception {
        game = Game.toMenu("memory");
        game.newGame();
        game.key(Game.LSK);
        game.key(Game.DOWN);
        game.key(Game.DOWN);
        game.key(Game.LSK);
        // The save is already written while the question shows, since saveVersion reads 1 before
        // any answer.
        assertTrue(game.waitFor("gameMenu.state", 1111, 1000));
        assertEquals(1, game.num("saveVersion"));
        game.key(Game.RSK);
        assertTrue(game.waitFor("gameMenu.state", 11, 1000));
        game.key(Game.LSK);
        assertTrue(game.waitFor("gameMenu.state", 1111, 1000));
        game.key(Game.LSK);
        assertTrue(game.waitFor("gameMenu.state", 12, 5000));
        game.key(Game.KEY_0);
        assertTrue(game.waitFor("gameMenu.state", 5, 1000));
        // With a save present, the title leads to a cursor on entry 1, 继续游戏.
        assertEquals(1, game.num("gameMenu.menuCursor"));

        // 新游戏 with a save present asks 是否清空记录 first; 是 clears the record.
        game.choose(0);
        // Two questions mean the clear-record dialog opened instead of the story; saveData index 2
        // holds the saved HP until 是 clears it.
        assertEquals(2, game.num("gameMenu.dialogQuestionCount"));
        assertTrue(game.num("saveData.2") > 0);
        game.key(Game.LSK);
        assertTrue(game.waitFor("gameMenu.state", 23, 1000));
        assertEquals(0, game.num("saveData.2"));
    }

    @Test
    public void statusPagesSwitchAndReturnToPlay() throws Exception {
        game = Game.toMenu("memory");
        game.newGame();
        game.key(Game.RSK);
        assertTrue(game.waitFor("gameMenu.state", 20, 1000));
        assertEquals(0, game.num("gameMenu.selectedIndex"));
        // There are two status pages: RIGHT from page 1 wraps to 0, and LEFT from 0 wraps to 1.
        game.key(Game.RIGHT);
        assertEquals(1, game.num("gameMenu.selectedIndex"));
        game.key(Game.RIGHT);
        assertEquals(0, game.num("gameMenu.selectedIndex"));
        game.key(Game.LEFT);
        assertEquals(1, game.num("gameMenu.selectedIndex"));
        game.key(Game.RSK);
        assertTrue(game.waitFor("currentScreen", 2, 1000));
        assertEquals(0, game.num("gameMenu.state"));
    }
}
