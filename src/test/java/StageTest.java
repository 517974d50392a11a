/*
 * Plays stage 0 and stage 1 through the Game helper. For two checks it stops the loop and calls
 * the stage controller's methods by reflection, so no frame runs in between. HERO is the prefix of
 * the hero's state array: index 1 is its state, 3 HP, 7 maximum HP, 8 x, 41 fire level and 44
 * hearts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;

/** In play on stage 0: pickups with their tips, and death back to the village. */
public class StageTest {

    private static final String HERO = "stageController.actors.0.0.state.";

    private Game game;

    @After
    public void stop() throws Exception {
        game.stop();
    }

    @Test
    public void pickupsRaiseHeartsAndFireAndStayTaken() throws Exception {
        game = Game.toMenu("memory");
        game.newGame();
        int hearts = game.num(HERO + "44"), fire = game.num(HERO + "41");
        // The heart piece floats at x 140 and the fire card at x 180, both above the floor.
        assertTrue(game.walkTo(100));
        // Key 3 pressed at x 100 must reach the heart piece and open the tip state 14 within 3 s.
        game.key(Game.KEY_3);
        assertTrue(game.waitFor("gameMenu.state", 14, 3000));
        assertEquals("获得心之碎片，体力升一级", game.get("gameMenu.tipText"));
        assertEquals(hearts + 1, game.num(HERO + "44"));
        // Maximum HP is 20 per heart plus 60: starting with 0 hearts, one piece makes 1 heart and
        // (0 + 4) * 20 = 80.
        assertEquals((hearts + 4) * 20, game.num(HERO + "7"));
        // Key 5 closes the tip, and play returns to state 0.
        game.key(Game.KEY_5);
        assertTrue(game.waitFor("gameMenu.state", 0, 1000));
        assertTrue(game.walkTo(140));
        game.key(Game.KEY_3);
        assertTrue(game.waitFor("gameMenu.state", 14, 3000));
        assertEquals("获得火焰卡，火焰升一级", game.get("gameMenu.tipText"));
        assertEquals(fire + 1, game.num(HERO + "41"));
        // Flag 0 of each pickup array records that stage 0's piece is taken.
        assertEquals(1, game.num("actors.shieldUnlocked.0"));
        assertEquals(1, game.num("actors.fireUnlocked.0"));

        // Saved from the pause menu and continued on stage 0, both stay taken.
        game.key(Game.KEY_5);
        assertTrue(game.waitFor("gameMenu.state", 0, 1000));
        // Pause, third entry, then confirm: this saves and goes to the title. Then key 0, the left
        // soft key on 继续游戏, and the left soft key again on stage 0.
        game.key(Game.LSK);
        game.key(Game.DOWN);
        game.key(Game.DOWN);
        game.key(Game.LSK);
        game.key(Game.LSK);
        assertTrue(game.waitFor("gameMenu.state", 12, 5000));
        game.key(Game.KEY_0);
        game.key(Game.LSK);
        assertTrue(game.waitFor("gameMenu.state", 28, 1000));
        game.key(Game.LSK);
        game.inPlay();
        // Row 0 on props 1 and 2 is what marks the two pickups as already taken after the reload.
        assertEquals(0, game.num("actors.props.1.row"));
        assertEquals(0, game.num("actors.props.2.row"));
        assertEquals(hearts + 1, game.num(HERO + "44"));
    }

    @Test
    public void aHitShowsItsDamageNumberUntilItRisesOutOfView() throws Exception {
        game = Game.toMenu("memory");
        game.newGame();
        // HP 1000 keeps the enemy of group 2 alive, so the damage can be read off as 1000 minus
        // what is left.
        game.set("stageController.actors.2.0.state.3", 1000);
        assertTrue(game.walkTo(190));
        game.hold(Game.KEY_5);
        Thread.sleep(2000);
        game.release(Game.KEY_5);
        // Row 2 is the shown damage number, and its delay field holds the amount; row 0 means it
        // has risen out of view.
        assertTrue(game.waitFor("actors.shots.0.row", 2, 3000));
        int damage = 1000 - game.num("stageController.actors.2.0.state.3");
        assertTrue(damage > 0);
        assertEquals(damage, game.num("actors.shots.0.delay"));
        assertTrue(game.waitFor("actors.shots.0.row", 0, 5000));
    }

    @Test
    public void jumpsFromATypeEightHostAreWeaker() throws Exception {
        game = Game.toMenu("memory");
        game.newGame();
        // The loop is stopped so only the direct changeState calls change the hero.
        game.stop();
        Object controller = game.get("stageController");
        Method changeState = controller.getClass().getMethod("changeState", int.class, int.class);
        // Request 1 from the ground, then request 2's double jump, each on a type 8 host.
        for (int request = 1; request <= 2; request++) {
            // Request 1 starts from state 0 with no jumps, and request 2 from state 4 with the
            // first jump active; both must end in state 4 with -15 at index 27.
            game.set(HERO + "1", request == 1 ? 0 : 4);
            game.set(HERO + "42", 1);
            game.set("stageController.actors.0.0.jumpCount", 0);
            game.set("stageController.actors.0.0.active", request == 2);
            game.set("stageController.actors.0.0.secondJumpUsed", false);
            game.set("stageController.actors.0.0.attached", true);
            game.set("stageController.actors.0.0.hostGroup", 8);
            changeState.invoke(controller, request, 0);
            assertEquals(4, game.num(HERO + "1"));
            assertEquals(-15, game.num(HERO + "27"));
        }
        // Without a host the double jump is the full one.
        game.set(HERO + "1", 4);
        game.set("stageController.actors.0.0.secondJumpUsed", false);
        game.set("stageController.actors.0.0.attached", false);
        changeState.invoke(controller, 2, 0);
        assertEquals(21, game.num(HERO + "1"));
        assertEquals(-19, game.num(HERO + "27"));
    }

    @Test
    public void aClimbingHeroHoldsItsFrameBetweenSteps() throws Exception {
        game = Game.toMenu("memory");
        game.newGame();
        game.stop();
        Object controller = game.get("stageController");
        // The method is private, so it is made accessible before the direct calls.
        Method updateAnimation = controller.getClass().getDeclaredMethod("updateAnimation", int.class, int.class);
        updateAnimation.setAccessible(true);
        game.set(HERO + "1", 22);
        // Its climb frame lasts 3 ticks; two ticks without a step leave it where it was.
        game.set("stageController.actors.0.0.animFrames." + game.num("stageController.actors.0.0.stateAnims.22") + ".0.0", 3);
        for (int tick = 0; tick < 2; tick++)
            updateAnimation.invoke(controller, 0, 0);
        assertEquals(0, game.num("stageController.frameCounter.0.0"));
        assertEquals(0, game.num("stageController.frameIndex.0.0"));
    }

    @Test
    public void deathReturnsToTheVillageWithHpRefilled() throws Exception {
        game = Game.toMenu("memory");
        game.newGame();
        assertTrue(game.walkOut());
        assertTrue(game.waitFor("menuSelection", 1, 5000));
        game.inPlay();
        // HP 0 on stage 1 opens state 26 with the weakness message, then dialog mode 2 with 回到村子,
        // and then stage 0 reloads.
        game.set(HERO + "3", 0);
        assertTrue(game.waitFor("gameMenu.state", 26, 3000));
        assertEquals("主角受伤虚弱，无法继续行动 ", game.get("gameMenu.message"));
        assertTrue(game.waitFor("gameMenu.dialogMode", 2, 5000));
        assertEquals("回到村子", game.get("gameMenu.message"));
        assertTrue(game.waitFor("menuSelection", 0, 10000));
        game.inPlay();
        // Back in the village, HP equals the maximum HP at index 7.
        assertEquals(game.num(HERO + "7"), game.num(HERO + "3"));
    }
}
