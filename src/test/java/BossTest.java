/*
 * Each test continues from a forged save at a boss stage, checks the boss group and its HP bar,
 * and kills the boss with burnDown, which sets it to 1 HP, walks the hero within 70 units and
 * breathes fire. Beating the stage 4 boss must move the saved and current stage to 5. Beating the
 * stage 9 boss must reach screen 8, whose ending waits at phase 2 for key 0 before the title
 * returns with 0 as the saved stage.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** The two bosses, their HP bar, and the ending after the last one. */
public class BossTest {

    private Game game;

    @After
    public void stop() throws Exception {
        game.stop();
    }

    @Test
    public void firstBossBurntDownLeadsToTheNextStage() throws Exception {
        game = Game.toMenu("memory");
        game.continueAt(4, 60);
        assertEquals(4, game.num("menuSelection"));
        assertTrue(game.waitFor("gameMenu.bossGroup", 5, 1000));
        assertTrue((Boolean) game.get("gameMenu.showBossHealth"));
        // Index 7 is the same slot that holds the hero's maximum HP; it must be at least 100 here.
        assertTrue(game.num("stageController.actors.5.0.state.7") >= 100);
        burnDown("stageController.actors.5.0.state.");
        assertTrue(game.waitFor("savedSelection", 5, 5000));
        assertTrue(game.waitFor("menuSelection", 5, 10000));
        game.inPlay();
    }

    @Test
    public void lastBossDefeatedPlaysTheEndingThenTheTitle() throws Exception {
        game = Game.toMenu("memory");
        game.continueAt(9, 60);
        assertTrue(game.waitFor("gameMenu.bossGroup", 6, 1000));
        burnDown("stageController.actors.6.0.state.");
        assertTrue(game.waitFor("currentScreen", 8, 10000));
        assertTrue(game.waitFor("endingScreen.phase", 2, 5000));
        game.key(Game.KEY_0);
        assertTrue(game.waitFor("gameMenu.state", 12, 5000));
        assertEquals(3, game.num("currentScreen"));
        assertEquals(0, game.num("savedSelection"));
    }

    /** Leaves the boss 1 HP, walks up to it and breathes fire until it is dead. */
    private void burnDown(String boss) throws Exception {
        game.set(boss + "3", 1);
        long end = System.currentTimeMillis() + 10000;
        game.hold(Game.RIGHT);
        // Index 8 is x, so the gap is boss x minus hero x: a boss at 300 with the hero at 200
        // keeps the walk going, and at 230 it stops.
        while (game.num(boss + "8") - game.num("stageController.actors.0.0.state.8") > 70
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        game.release(Game.RIGHT);
        // At most five bursts of 1.5 s with 0.8 s pauses, stopping early once index 3, the HP, is
        // gone.
        for (int i = 0; i < 5 && game.num(boss + "3") > 0; i++) {
            game.hold(Game.KEY_5);
            Thread.sleep(1500);
            game.release(Game.KEY_5);
            Thread.sleep(800);
        }
        assertTrue(game.num(boss + "3") <= 0);
    }
}
