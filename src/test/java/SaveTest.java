/*
 * Checks the 46-short save record in two ways. First, a direct saveGame and loadSaveData round
 * trip on a memory store, compared field by field. Second, a game saved on a file store by leaving
 * stage 0, then continued after a restart on the same files.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;

/** The save record in "yerendao3" and continuing from it. */
public class SaveTest {

    private Game game;

    @After
    public void stop() throws Exception {
        game.stop();
    }

    @Test
    public void saveRecordSurvivesAWriteAndARead() throws Exception {
        game = Game.toMenu("memory");
        game.newGame();
        String hero = "stageController.actors.0.0.state.";
        game.set(hero + "3", 55);
        game.set(hero + "7", 80);
        game.set(hero + "41", 3);
        game.set(hero + "44", 1);
        game.set("actors.shieldUnlocked.0", 1);
        game.set("gameMenu.maxSelection", 4);
        game.set("gameMenu.tipIndex", 2);
        game.call("saveGame");
        // Zeroing the array first means every compared value must come back from the record.
        game.set("saveData", new short[46]);
        game.call("loadSaveData");
        short[] expected = new short[46];
        // Layout as checked: 0 version, 1 reached stage from maxSelection, 2 to 6 hero states 3 to
        // 7, 7 fire level (state 41), 8 hearts (state 44), 20 first shield flag, 38 tip index.
        expected[0] = 1;
        expected[1] = 4;
        expected[2] = 55;
        for (int i = 4; i < 7; i++) {
            expected[i - 1] = (short) game.num(hero + i);
        }
        expected[6] = 80;
        expected[7] = 3;
        expected[8] = 1;
        expected[20] = 1;
        expected[38] = 2;
        short[] read = (short[]) game.get("saveData");
        // Index 37 is cleared before comparing, so its value is not checked.
        read[37] = 0;
        assertEquals(java.util.Arrays.toString(expected), java.util.Arrays.toString(read));
    }

    @Test
    public void continueLoadsTheSavedStageWithItsStats() throws Exception {
        // Removes any yerendao3.rs left under the emulator folder so the first run starts without
        // a save.
        deleteStores(new File(System.getProperty("user.home"), ".microemulator"));
        game = Game.toMenu("file");
        game.newGame();
        assertTrue(game.walkOut());
        game.inPlay();
        String hero = "stageController.actors.0.0.state.";
        int hp = game.num(hero + "3"), max = game.num(hero + "7");
        int fire = game.num(hero + "41"), hearts = game.num(hero + "44");
        int taken = game.num("actors.fireUnlocked.0");
        game.stop();

        // A second boot on the same files must find the save: the cursor starts on 继续游戏, and the
        // left soft key reaches the stage list (state 28).
        game = Game.toMenu("file");
        assertEquals(1, game.num("gameMenu.menuCursor"));
        game.key(Game.LSK);
        assertTrue(game.waitFor("gameMenu.state", 28, 1000));
        game.key(Game.DOWN);
        game.key(Game.DOWN);
        assertEquals(1, game.num("gameMenu.selectedIndex"));
        game.key(Game.LSK);
        game.inPlay();
        assertEquals(1, game.num("menuSelection"));
        assertEquals(hp, game.num(hero + "3"));
        assertEquals(max, game.num(hero + "7"));
        assertEquals(fire, game.num(hero + "41"));
        assertEquals(hearts, game.num(hero + "44"));
        assertEquals(taken, game.num("actors.fireUnlocked.0"));
    }

    /**
     * Walks the folder tree depth first and deletes only files named yerendao3.rs; for a missing
     * folder, listFiles gives null and nothing is done.
     */
    private static void deleteStores(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteStores(f);
                }
                if (f.getName().equals("yerendao3.rs")) {
                    f.delete();
                }
            }
        }
    }
}
