import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts gameMidlet under MicroEmulator with its MIDlet class loader, as the README's
 * start command does, and reads, sets and presses keys in the running game by reflection.
 */
final class Game {

    static final int KEY_0 = 48, KEY_3 = 51, KEY_5 = 53;
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, LSK = -6, RSK = -7;

    final Object midlet;
    final Object view;

    private Game(Object midlet) throws Exception {
        this.midlet = midlet;
        Object v = null;
        for (int i = 0; i < 100 && v == null; i++) {
            v = field(midlet, "gameView");
            Thread.sleep(50);
        }
        this.view = v;
    }

    /** Starts the game on a record store kept in memory ("memory") or under a folder ("file"). */
    static Game start(String rms) throws Exception {
        Headless.main(new String[] {"--rms", rms, "--appclasspath", "target/classes", "gameMidlet"});
        return new Game(MIDletBridge.getCurrentMIDlet());
    }

    /** Reads a dotted path of fields and array indexes from the GameView, e.g. "gameMenu.state". */
    Object get(String path) throws Exception {
        Object o = view;
        for (String part : path.split("\\.")) {
            o = part.matches("\\d+") ? Array.get(o, Integer.parseInt(part)) : field(o, part);
        }
        return o;
    }

    int num(String path) throws Exception {
        return ((Number) get(path)).intValue();
    }

    void set(String path, Object value) throws Exception {
        int dot = path.lastIndexOf('.');
        Object owner = dot < 0 ? view : get(path.substring(0, dot));
        String name = path.substring(dot + 1);
        if (name.matches("\\d+")) {
            Array.set(owner, Integer.parseInt(name), value);
        } else {
            Field f = find(owner.getClass(), name);
            f.set(owner, value);
        }
    }

    /** Calls a GameView method that takes no arguments. */
    Object call(String method) throws Exception {
        Method m = view.getClass().getDeclaredMethod(method);
        m.setAccessible(true);
        return m.invoke(view);
    }

    /** Presses and, after two frames, releases a key, as the phone's keypad does. */
    void key(int code) throws Exception {
        hold(code);
        Thread.sleep(200);
        release(code);
        Thread.sleep(100);
    }

    void hold(int code) throws Exception {
        view.getClass().getMethod("keyPressed", int.class).invoke(view, code);
    }

    void release(int code) throws Exception {
        view.getClass().getMethod("keyReleased", int.class).invoke(view, code);
    }

    /** Waits until the value at a path equals the expected number; false after the timeout. */
    boolean waitFor(String path, int expected, long ms) throws Exception {
        return until(() -> {
            Object o = get(path);
            return o instanceof Number && ((Number) o).intValue() == expected;
        }, ms);
    }

    /** Waits until the value at a path is set (or, with set false, null); false after the timeout. */
    boolean waitForSet(String path, boolean set, long ms) throws Exception {
        return until(() -> (get(path) != null) == set, ms);
    }

    /** Polls a condition every 20 ms; false after the timeout. */
    private static boolean until(Callable<Boolean> condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** True once the game loop has stopped and the MIDlet is no longer the emulator's current one. */
    boolean ended() throws Exception {
        Thread.sleep(300);
        Object frame = get("frameStartTime");
        Thread.sleep(300);
        return frame.equals(get("frameStartTime")) && MIDletBridge.getCurrentMIDlet() != midlet;
    }

    /** Stops the game loop so the next test starts a fresh game. */
    void stop() throws Exception {
        set("running", false);
        Thread.sleep(200);
    }

    /** Reads a static field of a game class as the MIDlet class loader loaded it. */
    Object stat(String cls, String name) throws Exception {
        Class<?> c = view.getClass().getClassLoader().loadClass(cls);
        return find(c, name).get(null);
    }

    /** Starts a game and plays the boot through to the main menu (state 5). */
    static Game toMenu(String rms) throws Exception {
        Game game = start(rms);
        if (!game.waitFor("gameMenu.state", 12, 10000)) {
            throw new AssertionError("no title");
        }
        game.key(KEY_0);
        if (!game.waitFor("gameMenu.state", 5, 2000)) {
            throw new AssertionError("no main menu");
        }
        return game;
    }

    /** From the main menu: 新游戏, the story, then the loading until stage 0 is in play. */
    void newGame() throws Exception {
        choose(0);
        if (!waitFor("gameMenu.state", 23, 2000)) {
            throw new AssertionError("no story");
        }
        key(KEY_0);
        inPlay();
    }

    /** Waits until a stage is loaded and in play (screen 2, menu state 0). */
    void inPlay() throws Exception {
        if (!waitFor("currentScreen", 2, 20000) || !waitFor("gameMenu.state", 0, 5000)) {
            throw new AssertionError("not in play");
        }
    }

    /** Holds RIGHT until the stage is left, closing pickup tips on the way; false after 40 s. */
    boolean walkOut() throws Exception {
        int stage = num("menuSelection");
        long end = System.currentTimeMillis() + 40000;
        hold(RIGHT);
        while (num("savedSelection") == stage && System.currentTimeMillis() < end) {
            if (num("gameMenu.state") == 14) {
                release(RIGHT);
                key(KEY_5);
                hold(RIGHT);
            }
            Thread.sleep(20);
        }
        release(RIGHT);
        return num("savedSelection") == stage + 1;
    }

    /** Holds RIGHT until the hero has reached x; false after 20 s. */
    boolean walkTo(int x) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        hold(RIGHT);
        while (num("stageController.actors.0.0.state.8") < x && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        release(RIGHT);
        return num("stageController.actors.0.0.state.8") >= x;
    }

    /** From the main menu with a save reaching a stage: 继续游戏, that stage, then play. */
    void continueAt(int stage, int maxHp) throws Exception {
        set("saveVersion", (short) 1);
        set("saveData.1", (short) stage);
        set("saveData.2", (short) maxHp);
        set("saveData.6", (short) maxHp);
        set("saveData.7", (short) 1);
        choose(1);
        for (int i = 0; i < stage; i++) {
            key(DOWN);
        }
        key(LSK);
        inPlay();
    }

    /** Moves the main menu cursor down to an entry and chooses it with the left soft key. */
    void choose(int entry) throws Exception {
        while (num("gameMenu.menuCursor") != entry) {
            key(DOWN);
        }
        key(LSK);
    }

    private static Object field(Object o, String name) throws Exception {
        return find(o.getClass(), name).get(o);
    }

    private static Field find(Class<?> c, String name) throws NoSuchFieldException {
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
