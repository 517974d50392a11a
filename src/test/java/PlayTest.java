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
        assertTrue(game.num("gameMenu.savedTimer") > 0);
        RecordStore store = RecordStore.openRecordStore("yerendao3", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        assertEquals(1, in.readShort());
        assertEquals(1, in.readShort());
    }
}
