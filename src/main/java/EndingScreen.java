/*
 * Runs a game-completion screen in three phases held in phase. advance moves from 0 to 1 after 10
 * calls and from 1 to 2 after 3 more, counting in timers[1]. draw shows black bars closing in
 * during phase 0, then a black screen with the message and a prompt. In phase 2, finish waits for
 * a latched KEY_NUM0 press (mask 1), then saves, calls restartGame and rearms the screen at phase
 * 0.
 */
import javax.microedition.lcdui.Graphics;

public final class EndingScreen {

    public static void requestGc() {
        System.gc();
    }

    /**
     * Reports true on the limit-th call and resets the counter to 0, so the next phase counts from
     * scratch; with limit 10, calls 1 to 9 return false.
     */
    private static boolean tick(final int[] counters, final int index, final int limit) {
        ++counters[index];
        if (counters[index] >= limit) {
            counters[index] = 0;
            return true;
        }

        return false;
    }

    public int cursor;
    public GameView game;
    public int phase;
    public int[] timers;

    public EndingScreen(final GameView game) {
        super();
        this.timers = new int[2];
        this.phase = 0;
        this.cursor = -1;
        this.game = game;
        this.timers[0] = 0;
    }

    public final void advance() {
        switch(this.phase) {
            case 0: {
                if (!EndingScreen.tick(this.timers, 1, 10)) {
                    return;
                }

                this.phase = 1;
                return;
            }
            case 1: {
                if (!EndingScreen.tick(this.timers, 1, 3)) {
                    return;
                }

                this.phase = 2;
                return;
            }
            default: {
                return;
            }
        }
    }

    public final void draw(final Graphics g) {
        if (this.phase == 0) {
            g.setColor(0);
            // Each tick grows both bars by 8 px on the 128x160 area; at timers[1] 9 the top bar
            // covers rows 0 to 71 and the bottom one starts at 88.
            g.fillRect(0, 0, 128, this.timers[1] * 8);
            g.fillRect(0, 160 - this.timers[1] * 8, 128, 80);
        }

        if (this.phase < 1) {
            return;
        }

        g.setColor(0);
        g.fillRect(0, 0, 128, 160);
        this.game.gameMenu.drawWrappedText(g, "游戏已通关，通关后您仍然可以继续游戏。感谢您的支持", 64, 30, 100, 0, 50, 16777215, 33);
        this.game.gameMenu.drawOutlinedText(g, "按0键继续", 64, 140, 33);
    }

    public final void finish() {
        switch(this.phase) {
            case 2: {
                if (!KeyState.wasPressed(1)) {
                    return;
                }

                // A failed save is only printed, so the restart below still runs.
                try {
                    this.game.saveGame();
                }
                catch(Exception e) {
                    e.printStackTrace();
                }

                this.game.gameMenu.restartGame();
                this.game.currentScreen = 3;
                this.game.gameMenu.state = -1;
                this.cursor = -1;
                this.phase = 0;
                this.game.savedSelection = 0;
                return;
            }
            default: {
                return;
            }
        }
    }

    /**
     * timers is not cleared, so phase 0 resumes counting from whatever timers[1] holds.
     */
    public final void reset() {
        this.phase = 0;
        this.cursor = -1;
    }

    public final void resetCounters() {
        this.timers[0] = 0;
    }
}
