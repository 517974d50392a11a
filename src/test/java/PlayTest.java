/*
 * Plays a new game out of stage 0 and checks the autosave. Then loads every stage in turn by
 * forcing the same transition a stage exit uses, checking that each stage's actor groups exist.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

/** A new game, stage 0's exit, and the autosave. */
public class PlayTest {

    private Game game;

    @After
    public void stop() throws Exception {
        game.stop();
    }

    @Test
    public void newGameLeavesStageZeroByItsExitAndSavesStageOne() throws Exception {
        game = Game.toMenu("memory");
        game.newGame();
        assertEquals(0, game.num("menuSelection"));
        assertTrue(game.walkOut());
        assertTrue(game.waitFor("menuSelection", 1, 5000));
        game.inPlay();
        // A positive savedTimer is the save indicator; record 1 of yerendao3 starts with the save
        // version and the reached stage, both 1.
        assertTrue(game.num("gameMenu.savedTimer") > 0);
        RecordStore store = RecordStore.openRecordStore("yerendao3", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        assertEquals(1, in.readShort());
        assertEquals(1, in.readShort());
    }

    @Test
    public void everyStageLoadsThroughTheLoadingStepsWithItsActors() throws Exception {
        // Row n lists the actor group indexes stage n must create; for example, stage 3 needs
        // groups 8, 13 and 14.
        int[][] types = {{2}, {3, 7}, {4}, {8, 13, 14}, {5, 10}, {11, 12}, {2}, {2}, {3, 7}, {6, 9}};
        game = Game.toMenu("memory");
        game.newGame();
        for (int stage = 0; stage < 10; stage++) {
            if (stage > 0) {
                // As a stage exit does: close the bars, then load the saved selection.
                game.set("savedSelection", stage);
                game.set("transitionFlag", false);
                game.set("currentScreen", 5);
                // State 13 is the loading that follows; inPlay then waits for the stage to run.
                assertTrue(game.waitFor("gameMenu.state", 13, 3000));
                game.inPlay();
            }
            assertEquals(stage, game.num("menuSelection"));
            for (int type : types[stage]) {
                assertTrue("stage " + stage + " type " + type, game.get("stageController.actors." + type) != null);
            }
            // Group 0 slot 0 is the hero, present on every stage.
            assertTrue(game.get("stageController.actors.0.0") != null);
        }
    }
}
