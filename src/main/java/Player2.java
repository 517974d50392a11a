/*
 * Moves one game object through a tile map and against other objects of the same class, keeping
 * nearly all of its data in the 49-slot int array state: type at 0, mode at 1, facing at 2, x at
 * 8, bottom y at 9, width at 10, height at 11, horizontal and vertical speed at 26 and 27, and the
 * previous x and bottom y at 47 and 48. Each step, update or updateState picks speeds, accel and
 * gravity from the mode, and updateState also uses the type. updateState then runs
 * applyVerticalMotion itself, while applyAcceleration moves x along the facing. clampToTiles,
 * collideWithRival, overlapsRival and resolveRivalContact then correct the position for one
 * direction at a time and report contact, sweeping the span from state[47] and state[48] to the
 * current position. stage and game must be set before clampToTiles, and hitBoxes through
 * setFrameData before any rival check.
 */
import java.util.Random;

public final class Player2 {

    // --- Core engine references ---
    public Stage stage;              // Level/world tile data
    public GameView game;          // Game view
    public Random random;

    // --- Internal movement helpers ---
    public int speedScale = 10;
    /**
     * dx and dy are velocity components in units of 1/10000 pixel. setVelocity sets them, the
     * type-9 branch of updateState reads them, and mode 14 zeroes them.
     */
    public int dx;
    public int dy;
    /**
     * subX and subY carry the fractional remainder from one step to the next, so only whole pixels
     * go into state[26] and state[27] while the fraction is kept; mode 14 clears them.
     */
    public int subX;
    public int subY;
    /**
     * Result of computeRoot, read right after it by setVelocity. It is 0 until the first call and
     * at least 1 after any call, so the divisions in setVelocity are defined.
     */
    public int rootValue;
    public int[][] clipRects;
    public int[][][] animFrames;
    public int[][][] frameParts;
    public int[] stateAnims;
    public int[] stateLengths;

    public boolean inView = false;
    public boolean enabled = true;

    // --- Gameplay / Player data ---
    public int[][] rangeTable;
    public int[] state = new int[49]; // Player state values
    /**
     * spawnX and spawnY anchor the patrol rules: changeState measures x from spawnX, and
     * updateState turns patrols at fixed distances from spawnY.
     */
    public int spawnX;
    public int spawnY;
    public boolean paused = false;   // Pause state

    // --- Collision boxes ---
    public int[][][] hitBoxes;       // Collision boxes

    // --- Movement logic ---
    public boolean secondJumpUsed = false;
    /**
     * Every landing and rival contact in this class resets it to 0, and nothing here increases it.
     */
    public int jumpCount = 0;
    public boolean blocked = false;
    /**
     * Only applyVerticalMotion reads this. When it is false, a type-0 object in mode 22 or 24 has
     * its vertical speed zeroed after each move.
     */
    public boolean allowFall = false;
    /**
     * While true, update moves the object by hostDx and hostDy each step, and the floor check in
     * clampToTiles takes the attached branch, which reports contact every time.
     */
    public boolean attached = false;
    /**
     * Landings clear this. When it is false, update and updateState drop gravity to 0, and
     * updateState also zeroes vertical speed.
     */
    public boolean active = false;
    /**
     * Counts attached steps and stops at 10; update resets it to 0 on any step that is not
     * attached.
     */
    public int holdTimer = 0;
    /**
     * hostIndex and hostGroup are reset by update on any step that is not attached. hostGroup 8 is
     * the only value tested here, in mode 0 of update and in the attached floor check.
     */
    public int hostIndex;
    public int hostGroup;
    /**
     * Once per call, applyVerticalMotion adds gravity to state[27] and applyAcceleration adds
     * accel to state[26].
     */
    public int gravity = 0;
    public int accel = 0;
    /**
     * Position change applied directly on each attached step. hostDx follows the facing, so facing
     * 0 subtracts it from x and facing 1 adds it.
     */
    public int hostDx = 0;
    public int hostDy = 0;
    /**
     * Facing taken from the rival on the last overlapsRival hit. The start value 2 matches neither
     * facing 0 nor 1, so modes 12 and 13 cannot flip facing until an overlap has happened.
     */
    public int lastSide = 2;

    public Director cpu;

    // --- Constructor ---
    public Player2(Stage stage, GameView game, Random random) {
        // Only the engine references are stored here; frame data arrives later through
        // setFrameData and the director through initCpu.
        this.stage = stage;
        this.game = game;
        this.random = random;
    }

    // --- Random number generator: returns a random integer between 'min' (inclusive) and 'max' (exclusive)
    public final int randomInRange(int min, int max) {
        // The remainder keeps the result in [min, max) when max is above min; equal bounds divide
        // by zero and throw ArithmeticException. Example: min 3, max 7 and a magnitude of 10 give
        // 3 + 10 % 4 = 5.
        int rand = Math.abs(random.nextInt());               // Ensure positive random number
        int range = max - min;                               // Total range size
        return min + rand % range;                           // Remainder within range
    }

    /**
     * In this class only hitBoxes is read. It is indexed [frame][set][edge], with the frame taken
     * from state[31]. Set 1 is used by the contact checks, and set 0 is the rival box for
     * overlapsRival. It must be set before any rival check.
     */
    public final void setFrameData(int[][]clipRects,int[][][]frameParts,
        		int[][][]animFrames,int[]stateAnims,
        		int[][][]hitBoxes,int[]stateLengths){
        
        // The arrays are kept by reference, so later changes the caller makes to them show up in
        // the collision checks.
        this.clipRects=clipRects;
        this.frameParts=frameParts;
        this.animFrames=animFrames;
        this.stateAnims=stateAnims;
        this.hitBoxes=hitBoxes;
        this.stateLengths=stateLengths;
    }

    public final void initCpu(Player2[][] actors){
        // Builds a new Director from this object, the shared actor grid and the same Random,
        // replacing any earlier one.
        cpu = new Director(this,actors, random);
    }

    public final void setDirection(int facing){
        // Facing 0 subtracts speed and hostDx from x and facing 1 adds them. Any other value stops
        // horizontal movement in applyAcceleration and moveHorizontal and makes changeState do
        // nothing.
        state[2] = facing;
    }

    // ---------------- STATE CONTROL ----------------
    public final void update(){

        // When state[3] is at or below zero, mode 14 starts. The mode test stops this block from
        // running again on later steps. The object goes back to its previous x and bottom,
        // horizontal speed and the state[30] counter are cleared, and vertical speed becomes 6
        // unless it is already positive.
        if (state[3] <= 0 && state[1] != 14) {
            state[1] = 14;
            state[30] = 0;
            state[26] = 0;

            state[8] = state[47];
            state[9] = state[48];

            if (state[27] <= 0)
                state[27] = 6;

            accel = 0;
        }

        // state[7] is the upper bound for state[3]. Example: 120 with a bound of 100 becomes 100.
        if (state[3] > state[7])
            state[3] = state[7];

        // A countdown that loses 1 per step and stops at 0; the below-map drop in clampToTiles
        // sets it to 25.
        if (state[32] > 0)
            state[32]--;

        // A pause skips only the mode switch. Host movement and the copy into state[46] still run.
        if (!paused) {
            switch (state[1]) {
                // Mode 31 floats with gravity 3. While state[29] is at most 1, accel is 2 - facing
                // * 4: 2 for facing 0, and -2 for facing 1 until speed reaches -8 or lower, when
                // it turns back to 2. Since facing 0 subtracts speed from x and facing 1 adds it,
                // both push x lower. Above 3 horizontal motion stops; at 2 or 3 it is left as it
                // was.
                case 31:
                    active = true;
                    gravity = 3;
                    attached = false;

                    if (state[29] <= 1) {
                        if (state[26] > -8) {
                            accel = 2 - (state[2] * 4);
                        } else accel = 2;
                    } else if (state[29] > 3) {
                        state[26] = 0;
                        accel = 0;
                    }
                    break;

                // These modes hold x still, and vertical motion is left to the current gravity and
                // speed.
                case 16:
                case 26:
                case 27:
                    accel = 0;
                    state[26] = 0;
                    break;

                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                    // When not active, modes 7 to 11 stop at once. While active, a positive
                    // horizontal speed drops by 1 per step to 0, and a negative speed is left
                    // alone.
                    if (!active) {
                        accel = 0;
                        state[26] = 0;
                        break;
                    }

                    if (state[26] > 0) {
                        state[26]--;
                        if (state[26] < 0) state[26] = 0;
                    }
                    break;

                // Mode 4 moves to mode 5 once vertical speed is not negative and stores the
                // current bottom y in state[35]. While the object is still rising it stays in mode
                // 4.
                case 4:
                    if (state[27] >= 0) {
                        state[1] = 5;
                        state[35] = state[9];
                    }
                    break;

                case 5:
                    // While attached, state 5 leaves active and gravity unchanged.
                    if (attached) break;
                    // Detached mode 5 falls with gravity 5, more than the 3 of mode 31.
                    active = true;
                    gravity = 5;
                    break;

                case 0:
                    // On a group-8 host, active and gravity are kept; every other case of mode 0
                    // stops all motion and marks the object inactive.
                    if (attached && hostGroup == 8) {
                        accel = 0;
                        state[26] = 0;
                    } else {
                        active = false;
                        accel = 0;
                        gravity = 0;
                        state[26] = 0;
                        state[27] = 0;
                    }
                    break;

                case 20:
                case 30:
                    // Set back to 8 on every call, before applyAcceleration adds accel, so the
                    // speed in these modes never builds up across steps from here.
                    state[26] = 8;
                    break;

                case 17:
                    // Mode 17 also zeroes state[37] along with horizontal motion.
                    state[37] = 0;
                    accel = 0;
                    state[26] = 0;
                    break;

                case 12:
                    // A speed of -3 moves x 3 px per step against the facing, because
                    // applyAcceleration subtracts speed for facing 0 and adds it for facing 1.
                    // Rising speed is cut to 0, so the object can only fall.
                    accel = 0;
                    state[26] = -3;
                    if (state[27] < 0) state[27] = 0;
                    break;

                case 6:
                    // Mode 6 lasts one step: it clears all motion and switches to mode 0 in the
                    // same call.
                    accel = 0;
                    gravity = 0;
                    state[26] = 0;
                    state[27] = 0;
                    active = false;
                    state[1] = 0;
                    break;
            }

            // Any inactive result clears secondJumpUsed and gravity whatever the mode chose.
            // Unlike updateState, vertical speed is kept here.
            if (!active) {
                secondJumpUsed = false;
                gravity = 0;
            }
        }

        if (attached) {
            // Host deltas change the position directly and bypass state[26] and state[27], so they
            // add to whatever applyAcceleration and applyVerticalMotion do.
            if (holdTimer < 10) holdTimer++;
            moveHorizontal();
            moveVertical();
        } else {
            // Detaching forgets the host, so a later attach starts from group 0 and a fresh hold
            // count.
            holdTimer = 0;
            hostGroup = 0;
            hostIndex = 0;
        }

        // Leaves state[46] equal to state[3], as updateState and loadState also do.
        state[46] = state[3];
    }

    public final void updateState() {

        // Here the result depends on the type: types 5 and 6 go to mode 13, all others to mode 14,
        // and modes 12 and 13 are never overridden. Position is not reset here, unlike update; the
        // mode cases below clear the speeds.
        if (state[3] <= 0 && state[1] != 14) {
            if (state[0] >= 5 && state[0] <= 6) {
                if (state[1] != 12 && state[1] != 13) {
                    state[1] = 13;
                    state[30] = 0;
                }
            } else {
                if (state[1] != 12 && state[1] != 13)
                    state[1] = 14;
            }
        }

        if (state[32] > 0)
            state[32]--;

        if (!paused) {
            // The outer switch picks by mode and the inner one by type. A type with no case keeps
            // its current speeds, accel and gravity.
            switch (state[1]) {
                case 1:
                    // Mode 1: type 5 moves at 4; type 3 backs off at 1 only while state[30] is 1;
                    // types 8 and 13 stand still with gravity off; every other type moves at 2
                    // with vertical speed cleared.
                    switch (state[0]) {
                        case 5:
                            state[26] = 4;
                            break;
                        case 3:
                            if (state[30] == 1) state[26] = -1;
                            break;
                        case 8:
                        case 13:
                            state[27] = 0;
                            state[26] = 0;
                            gravity = 0;
                            break;
                        default:
                            state[27] = 0;
                            state[26] = 2;
                            break;
                    }
                    break;

                case 7:
                    // Mode 7 stops types 5, 6 and 12 and leaves the other types as they are.
                    switch (state[0]) {
                        case 5:
                        case 6:
                        case 12:
                            state[26] = 0;
                            state[27] = 0;
                            break;
                    }
                    break;

                case 11:
                    switch (state[0]) {
                        case 6:
                            state[27] = 0;
                            state[26] = 0;
                            break;
                    }
                    break;

                case 3:
                    // Types 2 and 3 move at 2 and ask for mode 15 while the bottom is within 5 px
                    // of spawnY; spawnY 200 accepts 195 to 205. changeState then also needs the x
                    // threshold before it switches.
                    switch (state[0]) {
                        case 2:
                        case 3:
                            state[26] = 2;
                            if (state[9] >= spawnY - 5 && state[9] <= spawnY + 5)
                                changeState(15);
                            break;
                        case 5:
                            state[26] = 4;
                            break;
                    }
                    break;

                case 5:
                    // Gravity is set to 4 on each call. Once vertical speed reaches 16 it is held
                    // there with gravity off, and a horizontal speed that has reached 10 drops
                    // back to 4. Example: speed 14 moves 18 px once through applyVerticalMotion,
                    // and the next call clamps it to 16.
                    switch (state[0]) {
                        case 2:
                        case 3:
                        case 12:
                            gravity = 4;
                            active = true;
                            if (state[27] >= 16) {
                                state[27] = 16;
                                gravity = 0;
                            }
                            if (state[26] >= 10) {
                                state[26] = 4;
                            }
                            break;
                    }
                    break;

                case 8:
                    switch (state[0]) {
                        case 5:
                        case 6:
                            state[27] = 0;
                            state[26] = 0;
                            gravity = 0;
                            break;
                        case 9:
                            // Type 9 waits until state[30] is above 3 and then follows the
                            // setVelocity vector. Example: dx 15000 gives 1 px with 5000 left
                            // over, then 20000 gives 2 px with 0 left, so x moves 1.5 px per step
                            // on average.
                            if (state[30] > 3) {
                                active = true;
                                // Accumulate the fixed-point velocity, keep the remainder for the next step
                                subX += dx;
                                subY += dy;
                                state[26] = subX / 10000;
                                state[27] = subY / 10000;
                                subX -= state[26] * 10000;
                                subY -= state[27] * 10000;
                            }
                            break;
                        case 10:
                            state[26] = 5;
                            break;
                        case 12:
                            state[26] = -2;
                            break;
                    }
                    break;

                case 20:
                    // Type 1 gets a starting speed of 10 only when it is stopped, and afterwards
                    // gains accel each step: 2 in mode 20 and 4 in mode 30. Mode 21 stops it
                    // horizontally and mode 31 stops both axes.
                    switch (state[0]) {
                        case 1:
                            if (state[26] == 0) {
                                state[26] = 10;
                                accel = 2;
                            }
                            break;
                        case 6:
                            state[26] = 0;
                            state[27] = 0;
                            break;
                    }
                    break;

                case 30:
                    switch (state[0]) {
                        case 1:
                            if (state[26] == 0) {
                                state[26] = 10;
                                accel = 4;
                            }
                            break;
                    }
                    break;

                case 21:
                    switch (state[0]) {
                        case 1:
                            state[26] = 0;
                            accel = 0;
                            break;
                    }
                    break;

                case 31:
                    switch (state[0]) {
                        case 1:
                            state[26] = 0;
                            state[27] = 0;
                            accel = 0;
                            gravity = 0;
                            break;
                    }
                    break;

                case 17:
                    // Patrol of type 4 while state[24] is 0: mode 17 moves at 7 and sinks 2 px per
                    // step until the bottom is 32 px below spawnY, then switches to mode 16. The
                    // changeState call may still replace either mode with 15 if x has passed its
                    // threshold.
                    switch (state[0]) {
                        case 4:
                            active = true;
                            if (state[24] == 0) {
                                state[26] = 7;
                                state[27] = 2;
                                if (state[9] >= spawnY + 32) {
                                    state[26] = 2;
                                    state[27] = -4;
                                    state[1] = 16;
                                }
                                changeState(15);
                            }
                            break;
                    }
                    break;

                case 16:
                    // Mode 16 is the rising half of the patrol: speed 2, up 4 px per step, back to
                    // mode 17 once the bottom is 32 px above spawnY. Example: spawnY 200 turns at
                    // 168 here and at 232 in mode 17.
                    switch (state[0]) {
                        case 4:
                            active = true;
                            if (state[24] == 0) {
                                state[26] = 2;
                                state[27] = -4;
                                if (state[9] <= spawnY - 32)
                                {
                                    state[26] = 7;
                                    state[27] = 2;
                                    state[1] = 17;
                                }
                                changeState(15);
                            }
                            break;
                        case 6:
                            active = true;
                            // The object starts rising at 3 px per step. It turns up below spawnY
                            // and down above gameActor.posY + 50, keeping its current direction
                            // between the two.
                            if (state[27] == 0) {
                                state[27] = -3;
                                gravity = 0;
                            }
                            if (state[9] > spawnY) {
                                state[27] = -3;
                                gravity = 0;
                            } else if (state[9] < game.gameActor.posY + 50) {
                                state[27] = 3;
                                gravity = 0;
                            }

                            break;
                    }

                    break;

                case 14:
                    // Mode 14 clears the accumulators as well, so the type-9 path cannot resume
                    // with an old vector.
                    state[27] = 0;
                    state[26] = 0;
                    accel = 0;
                    gravity = 0;
                    subX = 0;
                    dx = 0;
                    subY = 0;
                    dy = 0;
                    break;

                case 9:
                    // In modes 9 and 10 only the listed types stop; the others keep moving.
                    switch (state[0]) {
                        case 6:
                        case 12:
                            state[27] = 0;
                            state[26] = 0;
                            break;
                    }
                    break;

                case 10:
                    switch (state[0]) {
                        case 6:
                            state[27] = 0;
                            state[26] = 0;
                            break;
                    }
                    break;

                case 28:
                case 27:
                    // Modes 27 and 28 stop every type on both axes.
                    state[26] = 0;
                    state[27] = 0;
                    accel = 0;
                    gravity = 0;
                    break;

                case 13:
                    // Types 5, 6 and 11 just stop. Other types also stop and, once state[29] is at
                    // least 1, flip facing if it equals lastSide; for example facing 1 with
                    // lastSide 1 gives (1 + 1) % 2 = 0.
                    switch (state[0]) {
                        case 5:
                        case 6:
                        case 11:
                            state[26] = 0;
                            state[27] = 0;
                            gravity = 0;
                            break;
                        default:
                            if (state[29] >= 1 && lastSide == state[2]) {
                                state[2] += 1;
                                state[2] = state[2] % 2;
                            }
                            state[26] = 0;
                            state[27] = 0;
                            accel = 0;
                            gravity = 0;
                            break;
                    }
                    break;

                case 12:
                    // Types 5 and 6 just stop. The others flip facing as in mode 13 and move at
                    // -4, against the facing, when they are type 7 or while state[30] is at most
                    // 2. Once state[29] is 4 or more the speed is 0, since that assignment comes
                    // last.
                    switch (state[0]) {
                        case 5:
                        case 6:
                            state[26] = 0;
                            state[27] = 0;
                            break;
                        default:
                            if (state[29] >= 1) {
                                if (lastSide == state[2]) {
                                    state[2] += 1;
                                    state[2] = state[2] % 2;
                                }
                                if (state[0] == 7)
                                {
                                    state[26] = -4;
                                } else if (state[30] <= 2)
                                {
                                    state[26] = -4;
                                }
                                if (state[29] >= 4)
                                {
                                    state[26] = 0;
                                }
                            }
                            break;
                    }
                    // accel and gravity are cleared for every type in mode 12, including types 5
                    // and 6.
                    accel = 0;
                    gravity = 0;
                    break;

                case 23:
                    // Mode 23 flips facing, stops all motion and resets the counter, then moves
                    // type 5 to mode 7 and every other type to mode 0.
                    state[2] += 1;
                    state[2] = state[2] % 2;
                    state[30] = 0;
                    state[26] = 0;
                    state[27] = 0;
                    accel = 0;
                    gravity = 0;
                    if (state[0] != 5)
                        state[1] = 0;
                    else state[1] = 7;
                    break;

                case 0:
                case 2:
                case 6:
                case 15:
                case 29:
                case 34:
                    // Mode 6 ends as mode 0 except for type 12, which stays in mode 6. All these
                    // modes stop motion and mark the object inactive.
                    if (state[1] == 6) {
                        if (state[0] != 12)
                            state[1] = 0;
                    }
                    active = false;
                    state[27] = 0;
                    state[26] = 0;
                    accel = 0;
                    gravity = 0;
                    break;
            }

            // Inactive objects lose both vertical speed and gravity here, so applyVerticalMotion
            // below moves them by 0.
            if (!active) {
                state[27] = 0;
                gravity = 0;
            }
        }

        // This runs even while paused, so a paused object keeps moving vertically at the speed and
        // gravity it had.
        applyVerticalMotion();
        state[46] = state[3];
    }

    private void computeRoot(int value) {

        // Zero becomes 10, which makes the quotient 0 and the result 1.
        if (value == 0)
            value = 10;

        // The result is the floor of the square root of value / 100, about a tenth of the root of
        // value, and lies between 1 and 99. Example: 2500 gives quotient 25 and root 5; 399 gives
        // quotient 3, so i = 2 already overshoots and the result is 1.
        int quotient = value / 100;   // scale down

        for (int i = 2; i < 100; i++) {

            // Quotients above 98 * 98 = 9604 end the search at 99.
            if (i >= 99) {
                rootValue = i;
                return;
            }

            if (i * i == quotient) {
                rootValue = i;
                return;
            }

            if (i * i > quotient) {
                rootValue = i - 1;
                return;
            }
        }
    }

    public final void setVelocity(int sx,int tx,
        		int sy,int ty){
        
        // Example: source (0, 0) and target (30, 40) give squares summing to 2500 and rootValue 5,
        // so dx = 30 * 10 * 1000 / 5 = 60000 and dy = 80000. dx is negated when the source x is
        // larger, and dy when the source y is smaller, so dy here ends as -80000.
        dx = Math.abs(sx - tx);
        dy = Math.abs(sy - ty);

        computeRoot(dx * dx + dy * dy);
        // Since rootValue is about length / 10, each result is the component's share of the length
        // times speedScale * 10000, so type 9 moves about speedScale px per step; the example
        // moves 6 and -8.
        dx  = dx  * speedScale * 1000 / rootValue;
        dy = dy * speedScale * 1000 / rootValue;

        if (sx > tx)
            dx =- dx;
        if (sy < ty)
            dy =- dy;
    }

    private void moveHorizontal() {
        // A facing other than 0 or 1 ignores hostDx.
        if (state[2] == 0)
            state[8] -= hostDx;
        else if (state[2] == 1)
            state[8] += hostDx;
    }

    private void moveVertical() {
        state[9] += hostDy;
    }

    public final void applyAcceleration(){
        // accel is added before the move, so a change of accel shows in this step's displacement.
        addHorizontalAccel();
    	// Movimientos Jugador
        if (state[2] == 0)
            state[8] -= state[26];
        else if (state[2] == 1)
            state[8] += state[26];

        // Friction applies only while active in modes 4 and 5: speeds 1 to 7 lose 1 when state[30]
        // is even. Speeds of 8 or more, and negative speeds, are not slowed. Example: speed 3 with
        // state[30] 2 becomes 2.
        if (state[26] < 8 && state[26] > 0 && active) {
            if (state[1] >= 4 &&
                    state[1] <= 5 &&
                            state[30] % 2 == 0) {
                state[26] -= 1;
                if (state[26] <= 0)
                    state[26] = 0;
            }
        }

    }

    public final void applyVerticalMotion(){
        // Gravity is added first. Once speed passes 12, gravity drops to 2 for later calls, and
        // speed is capped at 25 with gravity off. Example: speed 24 plus gravity 2 gives 26, which
        // is capped to 25 before y moves.
        addVerticalAccel();
        if (state[27] > 12)
            gravity = 2;
        if (state[27] > 25) {
            state[27] = 25;
            gravity = 0;
        }
        
        state[9] += state[27];

        // The speed is zeroed after the move, so each step a type-0 object in mode 22 or 24
        // without allowFall falls only by the gravity added in that step.
        if (state[0] == 0 && 
           (state[1] == 22 ||
            state[1] == 24) && 
            !allowFall)
            state[27] = 0;
        
    }

    private void addHorizontalAccel(){
        state[26] += accel;
    }

    private void addVerticalAccel(){
        state[27] += gravity;
    }



    /**
     * Copies a saved state, skipping facing (2) and position (8, 9) so the object stays where it
     * is. A shorter saved array leaves the remaining entries unchanged. One longer than 49 throws
     * ArrayIndexOutOfBoundsException.
     */
    public final void loadState(int[] saved){
        for (int i = 0; i < saved.length; i++) {
            if (i != 2 && i != 8 && i != 9) {
                state[i] = saved[i];
            }
        }

        // The copy into state[46] is taken from the loaded state[3], so it matches the new value.
        state[46] = state[3];
    }

    /**
     * Sets current, previous (47, 48) and restore point (39, 40) to the same place, so the next
     * tile sweep starts here and a drop below the map returns here. moveSpawn also moves the spawn
     * used by changeState and by the patrols in updateState.
     */
    public final void setPosition(int x,int y,boolean moveSpawn){
        state[8] = x;
        state[9] = y;
        state[47] = x;
        state[48] = y;
        state[39]=x;
        state[40]=y;

        if(moveSpawn){
            spawnX = x;
            spawnY = y;
        }
    }

    public final boolean collideWithRival(Player2 o){
        boolean result = false;

        // A rival contact is tested only when this object is outside mode 14, and only against a
        // rival whose set-1 box has at least one non-zero edge.
        if (state[1] != 14) {
            if (o.hitBoxes[o.state[31]][1][0] != 0 ||
                    o.hitBoxes[o.state[31]][1][1] != 0 ||
                            o.hitBoxes[o.state[31]][1][2] != 0 ||
                                    o.hitBoxes[o.state[31]][1][3] != 0) {
                // Box edges 0 and 2 are mirrored across the rival's width when it faces 1.
                // Example: rival x 100, width 32, box 4..20 spans 104..120 facing 0 and 112..128
                // facing 1. This object's test area is inset 4 px on each side and 4 px below the
                // head.
                if (state[8] + state[10] - 4 >= o.state[8] +
                        o.hitBoxes[o.state[31]][1][0] + o.state[2] * (o.state[10] -
                                o.hitBoxes[o.state[31]][1][0] - o.hitBoxes[o.state[31]][1][2]) &&
                                        state[8] + 4 <= o.state[8] +
                                                o.hitBoxes[o.state[31]][1][2] + o.state[2] *
                                                        (o.state[10] - o.hitBoxes[o.state[31]][1][0] -
                                                                o.hitBoxes[o.state[31]][1][2])
                        && state[9] >= o.state[9] + o.hitBoxes[o.state[31]][1][1] &&
                                state[9] - state[11] + 4 <= o.state[9] +
                                        o.hitBoxes[o.state[31]][1][3]) {

                    // x is placed from the rival's unmirrored edge 2, plus 3 px when facing 1.
                    // Example: rival x 100 and edge 20 give 98, or 101 facing 1; a type-13 rival
                    // gives 94 when facing 1.
                    state[8] = o.state[8] + o.hitBoxes[o.state[31]][1][2] - 22 + state[2] * 3;
                    if (o.state[0] == 13)
                        state[8] = o.state[8] +
                                o.hitBoxes[o.state[31]][1][2] - 22 - state[2] * 4;

                    // Contact stops gravity and resets jumpCount, but state[27] is not changed
                    // here.
                    gravity = 0;
                    jumpCount = 0;
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Resolves this object against the tile map for one direction: 2 tests ceilings,
     * 3 floors, 0 and 1 walls. Tiles are 16 px. state[47] and state[48] hold the previous x and
     * bottom y, and each scan covers the rows or columns between the previous and current
     * position, so a move of more than one tile per step is still checked tile by tile. Returns
     * true when a contact or a reported edge is found.
     */
    public final boolean clampToTiles(int direction){

        // Example: with widthCells 20 (320 px), a right edge at 320 or beyond puts x back at 320 -
        // width.
        if ((state[8] + state[10]) / 16 > stage.widthCells - 1)
            state[8] = stage.widthCells * 16 - state[10];

        // A negative x becomes 0 before any tile lookup, so the column indices start in range.
        if (state[8] < 0)
            state[8] = 0;

        // Tile checks are skipped when both the previous and the current bottom are below the map,
        // and in modes 22, 24 and 25. The below-map drop and the pad limits at the end still run.
        if ((state[48] < stage.heightCells * 16 ||
                state[9] < stage.heightCells * 16) &&
                        state[1] != 22 &&
                                state[1] != 25 &&
                                        state[1] != 24) {

            // A head above the map top is pushed down to row 0 and given gravity 8, so the object
            // starts falling at once.
            if (state[9] - state[11] < 0) {
                state[9] = state[11];
                gravity = 8;
                state[27] = 0;
            }
            if (direction == 2)
            {

                // Rows are scanned upward from the previous head row to the current one, and
                // columns are inset 2 px on each side.
                for (int y = (state[48] - state[11]) / 16;
                        y >= ((state[9] - state[11]) / 16) &&
                        y >= 0; y--) {

                    if (y < 0 || y >= stage.heightCells)
                        continue;

                    int xLeft = (state[8] + 2) / 16;
                    int xRight = (state[8] + state[10] - 2) / 16;

                    for (int x = xLeft;
                            x <= xRight;
                            x++) {

                        if (x < 0)
                            x = 0;
                        else if (x > stage.widthCells - 1)
                            x = stage.widthCells - 1;

                        // imageSets[menuSelection][3] picks the tile rules: with 0, types 3 to 8
                        // are solid; with 1, only type 3. Either way cells[x][y][2] must be 0. Any
                        // other flag value finds no ceiling.
                        if (stage.imageSets[game.menuSelection][3] == 0) {

                            if (stage.cells[x][y][2] == 0 &&
                                    stage.cells[x][y][0] >= 3 &&
                                    stage.cells[x][y][0] <= 8) {
                                // A solid tile counts only when the tile under it is not solid by
                                // the same rule, or has a non-zero [2]. A hit in row 4 puts the
                                // head at 80, the bottom of that tile, with gravity 3 and vertical
                                // speed 0.
                                if (stage.cells[x][y + 1][2] == 0) {
                                    if (stage.cells[x][y + 1][0] >= 3 &&
                                            stage.cells[x][y + 1][0] <= 8)
                                    ;
                                    else {
                                        state[9] = (y + 1) * 16 +
                                                state[11];
                                        gravity = 3;
                                        state[27] = 0;
                                        return true;
                                    }
                                } else if (stage.cells[x][y + 1][2] != 0) {
                                    state[9] = (y + 1) * 16 +
                                            state[11];
                                    gravity = 3;
                                    state[27] = 0;
                                    return true;
                                }
                            }

                        } else if (stage.imageSets[game.menuSelection][3] == 1) {
                            if (stage.cells[x][y][2] == 0 &&
                                    stage.cells[x][y][0] == 3) {
                                if (stage.cells[x][y + 1][2] == 0) {
                                    if (stage.cells[x][y + 1][0] == 3)
                                    ;
                                    else {
                                        state[9] = (y + 1) * 16 +
                                                state[11];
                                        gravity = 3;
                                        state[27] = 0;
                                        return true;
                                    }
                                } else if (stage.cells[x][y + 1][2] != 0) {
                                    state[9] = (y + 1) * 16 +
                                            state[11];
                                    gravity = 3;
                                    state[27] = 0;
                                    return true;
                                }
                            }
                        }
                    }
                }

            } else if (direction == 3)
            {

                if (state[0] == 12)
                {
                    // Type 12 ignores floor tiles and only stops 10 px above the map bottom.
                    // Example: heightCells 15 holds the bottom at 230.
                    if (state[9] + 10 >= stage.heightCells * 16) {
                        state[9] = stage.heightCells * 16 -
                                10;
                        gravity = 0;
                        state[27] = 0;

                        return true;
                    }
                    return false;
                }

                // While attached, this branch always returns true, landed or not. Only type 0 with
                // hostGroup 8 is tested, and only against stage flag 1.
                if (attached) {

                    if (state[0] == 0 && hostGroup == 8)
                    {
                        // The first row is one past the row holding the previous bottom minus 6,
                        // so an object up to 6 px inside a floor is still caught. Example: a
                        // previous bottom of 100 starts at row 6 (96..111) and lands at 96.
                        for (int y = ((state[48] - 6) / 16) + 1;
                                y <= state[9] / 16 &&
                                y < stage.heightCells; y++) {

                            if (y < 0 || y >= stage.heightCells)
                                continue;

                            int xLeft = (state[8] + 4) / 16;
                            int xRight = (state[8] - 4 + state[10]) / 16;

                            for (int x = xLeft;
                                    x <= xRight;
                                    x++) {

                                if (x < 0)
                                    x = 0;
                                else if (x > stage.widthCells - 1)
                                    x = stage.widthCells - 1;

                                if (stage.imageSets[game.menuSelection][3] == 1) {

                                    // Floor tiles here are types 0 to 3 with [2] 0, and only the
                                    // top of a stack counts: the tile above must be empty (-1), of
                                    // a type above 3, or have a non-zero [2].
                                    if (stage.cells[x][y][2] == 0 &&
                                            stage.cells[x][y][0] >= 0 &&
                                            stage.cells[x][y][0] <= 3) {

                                        if (stage.cells[x][y - 1][2] == 0) {
                                            if (stage.cells[x][y - 1][0] == -1 ||
                                                    stage.cells[x][y - 1][0] > 3
                                            ) {
                                                // y snaps only when the object is not rising, so
                                                // moving up through a floor tile leaves y alone. The
                                                // restore point and landing flags are still set.
                                                if (state[27] >= 0) {
                                                    state[9] = y * 16;
                                                    gravity = 0;
                                                    state[27] = 0;
                                                }
                                                // Restore x is the tile's column start plus 8. The
                                                // attached scan keeps going after a hit, so the last
                                                // matching tile wins.
                                                state[39] = x * 16 +
                                                        8;
                                                state[40] = state[9];
                                                active = false;
                                                jumpCount = 0;
                                            }
                                        } else if (stage.cells[x][y - 1][2] != 0) {
                                            if (state[27] >= 0) {
                                                state[9] = y * 16;
                                                gravity = 0;
                                                state[27] = 0;
                                            }

                                            state[39] = x * 16 +
                                                    8;
                                            state[40] = state[9];
                                            active = false;
                                            jumpCount = 0;
                                        }
                                    }
                                }
                            }
                        }

                    } else jumpCount = 0;

                    return true;

                } else {
                    // Same row range as the attached scan, but the first hit returns at once.
                    for (int y = ((state[48] - 6) / 16) + 1;
                            y <= state[9] / 16; y++) {

                        if (y < 0 || y >= stage.heightCells)
                            continue;

                        // The column order follows the motion. With x unchanged or growing, it
                        // goes right from the previous x + 4 to the current right edge - 4;
                        // otherwise it goes left from the previous right edge - 4 to the current x
                        // + 4.
                        if (state[8] >= state[47]) {

                            int xLeft = (state[47] + 4) / 16;
                            int xRight = (state[8] - 4 + state[10]) / 16;

                            for (int x = xLeft;
                                    x <= xRight;
                                    x++) {

                                if (x < 0)
                                    x = 0;
                                else if (x > stage.widthCells - 1)
                                    x = stage.widthCells - 1;
                                if (stage.imageSets[game.menuSelection][3] == 0) {

                                    // With tile rules 0, floor tiles are types 0 to 8, so types 0
                                    // to 2 carry an object but are not solid for walls or
                                    // ceilings. The tile above must be empty (-1), of a type above
                                    // 8, or have a non-zero [2].
                                    if (stage.cells[x][y][2] == 0 &&
                                            stage.cells[x][y][0] >= 0 &&
                                            stage.cells[x][y][0] <= 8) {

                                        if (stage.cells[x][y - 1][2] == 0) {
                                            if (stage.cells[x][y - 1][0] == -1 ||
                                                    stage.cells[x][y - 1][0] > 8
                                            ) {
                                                if (state[27] >= 0) {
                                                    state[9] = y * 16;

                                                    gravity = 0;
                                                    state[27] = 0;
                                                }

                                                // On a rightward sweep the restore x is the column
                                                // start minus 8; column 5 gives 72.
                                                state[39] = x * 16 -
                                                        8;
                                                state[40] = state[9];
                                                active = false;
                                                jumpCount = 0;

                                                return true;
                                            }
                                        } else if (stage.cells[x][y - 1][2] != 0) {
                                            if (state[27] >= 0) {
                                                state[9] = y * 16;

                                                gravity = 0;
                                                state[27] = 0;
                                            }

                                            state[39] = x * 16 -
                                                    8;
                                            state[40] = state[9];
                                            active = false;
                                            jumpCount = 0;

                                            return true;
                                        }
                                    }
                                } else if (stage.imageSets[game.menuSelection][3] == 1) {

                                    if (stage.cells[x][y][2] == 0 &&
                                            stage.cells[x][y][0] >= 0 &&
                                            stage.cells[x][y][0] <= 3) {

                                        if (stage.cells[x][y - 1][2] == 0) {
                                            if (stage.cells[x][y - 1][0] == -1 ||
                                                    stage.cells[x][y - 1][0] > 3
                                            ) {
                                                if (state[27] >= 0) {
                                                    state[9] = y * 16;
                                                    gravity = 0;
                                                    state[27] = 0;
                                                }
                                                state[39] = x * 16 -
                                                        8;
                                                state[40] = state[9];
                                                active = false;
                                                jumpCount = 0;
                                                return true;
                                            }
                                        } else if (stage.cells[x][y - 1][2] != 0) {
                                            if (state[27] >= 0) {
                                                state[9] = y * 16;
                                                gravity = 0;
                                                state[27] = 0;
                                            }
                                            state[39] = x * 16 -
                                                    8;
                                            state[40] = state[9];
                                            active = false;
                                            jumpCount = 0;
                                            return true;
                                        }
                                    }
                                }
                            }

                        } else {

                            // The leftward sweep starts from the previous right edge, so the
                            // columns nearest the start are tested first.
                            int xRight = (state[47] - 4 + state[10]) / 16;
                            int xLeft = (state[8] + 4) / 16;

                            for (int x = xRight;
                                    x >= xLeft;
                                    x--) {

                                if (x < 0)
                                    x = 0;
                                else if (x > stage.widthCells - 1)
                                    x = stage.widthCells - 1;
                                if (stage.imageSets[game.menuSelection][3] == 0) {

                                    if (stage.cells[x][y][2] == 0 &&
                                            stage.cells[x][y][0] >= 0 &&
                                            stage.cells[x][y][0] <= 8) {

                                        if (stage.cells[x][y - 1][2] == 0) {
                                            if (stage.cells[x][y - 1][0] == -1 ||
                                                    stage.cells[x][y - 1][0] > 8) {
                                                if (state[27] >= 0) {
                                                    state[9] = y * 16;

                                                    gravity = 0;
                                                    state[27] = 0;
                                                }
                                                // On a leftward sweep the restore x is the column
                                                // start plus 8; column 5 gives 88.
                                                state[39] = x * 16 +
                                                        8;
                                                state[40] = state[9];
                                                active = false;
                                                jumpCount = 0;
                                                return true;
                                            }
                                        } else if (stage.cells[x][y - 1][2] != 0) {
                                            if (state[27] >= 0) {
                                                state[9] = y * 16;

                                                gravity = 0;
                                                state[27] = 0;
                                            }
                                            state[39] = x * 16 +
                                                    8;
                                            state[40] = state[9];
                                            active = false;
                                            jumpCount = 0;
                                            return true;
                                        }
                                    }
                                } else if (stage.imageSets[game.menuSelection][3] == 1) {

                                    if (stage.cells[x][y][2] == 0 &&
                                            stage.cells[x][y][0] >= 0 &&
                                            stage.cells[x][y][0] <= 3) {

                                        if (stage.cells[x][y - 1][2] == 0) {
                                            if (stage.cells[x][y - 1][0] == -1 ||
                                                    stage.cells[x][y - 1][0] > 3
                                            ) {
                                                if (state[27] >= 0) {
                                                    state[9] = y * 16;
                                                    gravity = 0;
                                                    state[27] = 0;
                                                }
                                                state[39] = x * 16 +
                                                        8;
                                                state[40] = state[9];
                                                active = false;
                                                jumpCount = 0;
                                                return true;
                                            }
                                        } else if (stage.cells[x][y - 1][2] != 0) {
                                            if (state[27] >= 0) {
                                                state[9] = y * 16;
                                                gravity = 0;
                                                state[27] = 0;
                                            }
                                            state[39] = x * 16 +
                                                    8;
                                            state[40] = state[9];
                                            active = false;
                                            jumpCount = 0;
                                            return true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            } else if (direction == 0) {
                // Walls: when x did not increase, columns are scanned leftward from the previous
                // to the current x. Otherwise columns are scanned rightward to the current right
                // edge. With no horizontal movement, direction 0 tests the left side and
                // direction 1 tests the right side. Wall tiles are types 3..8 (only 3 with flag 1)
                // with [2] == 0.
                if (state[47] >= state[8]) {

                    // Columns run from the one holding the previous x + 1 down to the one holding
                    // the current x. Example: previous x 47 and current x 30 test columns 3, 2 and
                    // 1.
                    for (int x = ((state[47] + 1) / 16);
                            x >= 0 &&
                            x >= state[8] / 16; x--) {

                        if (x < 0)
                            x = 0;
                        else if (x > stage.widthCells - 1)
                            x = stage.widthCells - 1;

                        // When the object rose or stayed level, rows are scanned upward from 4 px
                        // above the bottom to 5 px below the head; otherwise downward from 4 px
                        // below the head. Example: bottom 100 and height 24 test rows 6 down to 5.
                        if (state[48] >= state[9]) {

                            int yBottom = (state[9] - 4) / 16;
                            int yTop = (state[9] - state[11] + 5) / 16;

                            for (int y = yBottom;
                                    y >= yTop;
                                    y--) {

                                if (y < 0 || y >= stage.heightCells)
                                    continue;

                                if (stage.imageSets[game.menuSelection][3] == 0) {

                                    if (stage.cells[x][y][2] == 0 &&
                                            stage.cells[x][y][0] >= 3 &&
                                            stage.cells[x][y][0] <= 8) {

                                        // The object is put against the tile's right side; a hit
                                        // in column 1 gives x 32. Speed survives while active or
                                        // in modes 20, 29 and 30.
                                        state[8] = (x + 1) * 16;

                                        if (state[1] != 20 && state[1] != 29 && state[1] != 30 && !active) {
                                            state[26] = 0;
                                            accel = 0;
                                        }
                                        return true;
                                    }

                                } else if (stage.imageSets[game.menuSelection][3] == 1) {
                                    if (stage.cells[x][y][2] == 0 &&
                                            stage.cells[x][y][0] == 3) {
                                        state[8] = (x + 1) * 16;

                                        if (state[1] != 20 && state[1] != 29 && state[1] != 30 && !active) {
                                            state[26] = 0;
                                            accel = 0;
                                        }
                                        return true;
                                    }
                                }

                            }
                        } else {

                            int yTop = (state[9] - state[11] + 4) / 16;
                            int yBottom = (state[9] - 4) / 16;

                            for (int y = yTop;
                                    y <= yBottom;
                                    y++) {

                                if (y < 0 || y >= stage.heightCells)
                                    continue;

                                if (stage.imageSets[game.menuSelection][3] == 0) {
                                    if (stage.cells[x][y][2] == 0 &&
                                            stage.cells[x][y][0] >= 3 &&
                                            stage.cells[x][y][0] <= 8) {
                                        state[8] = (x + 1) * 16;

                                        if (state[1] != 20 && state[1] != 29 && state[1] != 30 && !active) {
                                            state[26] = 0;
                                            accel = 0;
                                        }
                                        return true;
                                    }
                                } else if (stage.imageSets[game.menuSelection][3] == 1) {

                                    if (stage.cells[x][y][2] == 0 &&
                                            stage.cells[x][y][0] == 3) {
                                        state[8] = (x + 1) * 16;

                                        if (state[1] != 20 && state[1] != 29 && state[1] != 30 && !active) {
                                            state[26] = 0;
                                            accel = 0;
                                        }
                                        return true;
                                    }
                                }

                            }
                        }
                    }

                    // The left map edge keeps 2 px clear, and only non-zero types report it as
                    // contact.
                    if (state[8] < 2) {
                        state[8] = 2;

                        if (state[1] != 20 && state[1] != 29 && state[1] != 30) {
                            state[26] = 0;
                            accel = 0;
                        }
                        if (state[0] != 0)
                            return true;
                    }
                } else {

                    // Columns run rightward from the one under the previous right edge to the one
                    // under the current right edge, with the last pixel excluded.
                    for (int x = ((state[47] + state[10] - 1) / 16);
                            x < stage.cells.length &&
                            x <= (state[8] + state[10] - 1) / 16; x++) {

                        if (x < 0)
                            x = 0;
                        else if (x > stage.widthCells - 1)
                            x = stage.widthCells - 1;

                        if (state[48] >= state[9]) {

                            int yBottom = (state[9] - 4) / 16;
                            int yTop = (state[9] - state[11] + 5) / 16;

                            for (int y = yBottom;
                                    y >= yTop;
                                    y--) {

                                if (y < 0 || y >= stage.heightCells)
                                    continue;

                                if (stage.imageSets[game.menuSelection][3] == 0) {

                                    // With tile rules 0, type 12 tests the tile one row above the
                                    // scanned row and always loses its speed on a hit.
                                    if (state[0] == 12)
                                    {
                                        if (stage.cells[x][y - 1][2] == 0 &&
                                                stage.cells[x][y - 1][0] >= 3 &&
                                                stage.cells[x][y - 1][0] <= 8) {
                                            // The object is put against the tile's left side.
                                            // Example: column 8 and width 24 give x 104.
                                            state[8] = x * 16 - state[10];
                                            state[26] = 0;
                                            accel = 0;
                                            return true;
                                        }
                                    } else if (stage.cells[x][y][2] == 0 &&
                                            stage.cells[x][y][0] >= 3 &&
                                            stage.cells[x][y][0] <= 8) {
                                        state[8] = x * 16 - state[10];

                                        if (state[1] != 20 && state[1] != 29 && state[1] != 30 && !active) {
                                            state[26] = 0;
                                            accel = 0;
                                        }

                                        return true;

                                    }
                                } else if (stage.imageSets[game.menuSelection][3] == 1) {

                                    if (stage.cells[x][y][2] == 0 &&
                                            stage.cells[x][y][0] == 3) {
                                        state[8] = x * 16 - state[10];

                                        if (state[1] != 20 && state[1] != 29 && state[1] != 30 && !active) {
                                            state[26] = 0;
                                            accel = 0;
                                        }

                                        return true;
                                    }
                                }

                            }

                        } else {

                            int yTop = (state[9] - state[11] + 4) / 16;
                            int yBottom = (state[9] - 4) / 16;

                            for (int y = yTop;
                                    y <= yBottom &&
                                    y < stage.heightCells; y++) {

                                if (y < 0 || y >= stage.heightCells)
                                    continue;

                                if (stage.imageSets[game.menuSelection][3] == 0) {

                                    if (stage.cells[x][y][2] == 0 &&
                                            stage.cells[x][y][0] >= 3 &&
                                            stage.cells[x][y][0] <= 8) {

                                        state[8] = x * 16 - state[10];
                                        if (state[1] != 20 && state[1] != 29 && state[1] != 30 && !active) {
                                            state[26] = 0;
                                            accel = 0;
                                        }

                                        return true;

                                    }
                                } else if (stage.imageSets[game.menuSelection][3] == 1) {
                                    if (stage.cells[x][y][2] == 0 &&
                                            stage.cells[x][y][0] == 3) {
                                        state[8] = x * 16 - state[10];

                                        if (state[1] != 20 && state[1] != 29 && state[1] != 30 && !active) {
                                            state[26] = 0;
                                            accel = 0;
                                        }
                                        return true;
                                    }
                                }

                            }
                        }
                    }

                    // The right map edge keeps 2 px clear. Direction 0 does not report it.
                    // Direction 1 reports it for non-zero object types.
                    if (state[8] + state[10] + 2 > stage.widthCells * 16) {
                        state[8] = stage.widthCells * 16 - 2 - state[10];

                        if (state[1] != 20 && state[1] != 29 && state[1] != 30) {
                            state[26] = 0;
                            accel = 0;
                        }
                    }
                }
            } else if (direction == 1) {

                // This mirrors direction 0: a rightward scan when x did not decrease, a leftward
                // scan otherwise. Only the right map edge is reported.
                if (state[8] >= state[47]) {

                    // Unlike direction 0, the last column is the one holding x + width itself.
                    // Example: x 100 and width 28 reach column 8 here but column 7 in direction 0.
                    for (int x = ((state[47] + state[10] - 1) / 16);
                            x < stage.cells.length &&
                            x <= (state[8] + state[10]) / 16; x++) {

                        if (x < 0)
                            x = 0;
                        else if (x > stage.widthCells - 1)
                            x = stage.widthCells - 1;

                        if (state[48] >= state[9]) {

                            int yBottom = (state[9] - 4) / 16;
                            int yTop = (state[9] - state[11] + 5) / 16;

                            for (int y = yBottom;
                                    y >= yTop;
                                    y--) {

                                if (y < 0 || y >= stage.heightCells)
                                    continue;

                                if (stage.imageSets[game.menuSelection][3] == 0) {
                                    if (stage.cells[x][y][2] == 0 &&
                                            stage.cells[x][y][0] >= 3 &&
                                            stage.cells[x][y][0] <= 8) {
                                        state[8] = x * 16 - state[10];

                                        if (state[1] != 20 && state[1] != 29 && state[1] != 30 && !active) {
                                            state[26] = 0;
                                            accel = 0;
                                        }
                                        return true;
                                    }
                                } else if (stage.imageSets[game.menuSelection][3] == 1) {
                                    if (stage.cells[x][y][2] == 0 &&
                                            stage.cells[x][y][0] == 3) {
                                        state[8] = x * 16 - state[10];

                                        if (state[1] != 20 && state[1] != 29 && state[1] != 30 && !active) {
                                            state[26] = 0;
                                            accel = 0;
                                        }

                                        return true;
                                    }
                                }

                            }

                        } else {

                            int yTop = (state[9] - state[11] + 4) / 16;
                            int yBottom = (state[9] - 4) / 16;

                            for (int y = yTop;
                                    y <= yBottom;
                                    y++) {

                                if (y < 0 || y >= stage.heightCells)
                                    continue;

                                if (stage.imageSets[game.menuSelection][3] == 0) {
                                    if (stage.cells[x][y][2] == 0 &&
                                            stage.cells[x][y][0] >= 3 &&
                                            stage.cells[x][y][0] <= 8) {

                                        state[8] = x * 16 - state[10];

                                        if (state[1] != 20 && state[1] != 29 && state[1] != 30 && !active) {
                                            state[26] = 0;
                                            accel = 0;
                                        }

                                        return true;
                                    }
                                } else if (stage.imageSets[game.menuSelection][3] == 1) {
                                    if (stage.cells[x][y][2] == 0 &&
                                            stage.cells[x][y][0] == 3) {
                                        state[8] = x * 16 - state[10];

                                        if (state[1] != 20 && state[1] != 29 && state[1] != 30 && !active) {
                                            state[26] = 0;
                                            accel = 0;
                                        }

                                        return true;
                                    }
                                }
                            }
                        }
                    }
                    // Direction 1 keeps the same 2 px right margin and reports it for non-zero
                    // types.
                    if (state[8] + state[10] + 2 > stage.widthCells * 16) {
                        state[8] = stage.widthCells * 16 - 2 - state[10];

                        if (state[1] != 20 && state[1] != 29 && state[1] != 30) {
                            state[26] = 0;
                            accel = 0;
                        }
                        if (state[0] != 0)
                            return true;
                    }
                } else {

                    // Leftward movement while testing the right side uses the same column and row
                    // order as direction 0 and puts the object against the tile's right side.
                    for (int x = ((state[47] + 1) / 16);
                            x >= 0 &&
                            x >= state[8] / 16; x--) {

                        if (x < 0)
                            x = 0;
                        else if (x > stage.widthCells - 1)
                            x = stage.widthCells - 1;

                        if (state[48] >= state[9]) {

                            int yBottom = (state[9] - 4) / 16;
                            int yTop = (state[9] - state[11] + 5) / 16;

                            for (int y = yBottom;
                                    y >= yTop;
                                    y--) {

                                if (y < 0 || y >= stage.heightCells)
                                    continue;

                                if (stage.imageSets[game.menuSelection][3] == 0) {
                                    if (stage.cells[x][y][2] == 0 &&
                                            stage.cells[x][y][0] >= 3 &&
                                            stage.cells[x][y][0] <= 8) {
                                        state[8] = (x + 1) * 16;
                                        if (state[1] != 20 && state[1] != 29 && state[1] != 30 && !active) {
                                            state[26] = 0;
                                            accel = 0;
                                        }

                                        return true;
                                    }
                                } else if (stage.imageSets[game.menuSelection][3] == 1) {

                                    if (stage.cells[x][y][2] == 0 &&
                                            stage.cells[x][y][0] == 3) {
                                        state[8] = (x + 1) * 16;
                                        if (state[1] != 20 && state[1] != 29 && state[1] != 30 && !active) {
                                            state[26] = 0;
                                            accel = 0;
                                        }

                                        return true;
                                    }
                                }
                            }
                        } else {

                            int yTop = (state[9] - state[11] + 4) / 16;
                            int yBottom = (state[9] - 4) / 16;

                            for (int y = yTop;
                                    y <= yBottom;
                                    y++) {

                                if (y < 0 || y >= stage.heightCells)
                                    continue;

                                if (stage.imageSets[game.menuSelection][3] == 0) {
                                    if (stage.cells[x][y][2] == 0 &&
                                            stage.cells[x][y][0] >= 3 &&
                                            stage.cells[x][y][0] <= 8) {
                                        state[8] = (x + 1) * 16;

                                        if (state[1] != 20 && state[1] != 29 && state[1] != 30 && !active) {
                                            state[26] = 0;
                                            accel = 0;
                                        }

                                        return true;
                                    }
                                } else if (stage.imageSets[game.menuSelection][3] == 1) {

                                    if (stage.cells[x][y][2] == 0 &&
                                            stage.cells[x][y][0] == 3) {
                                        state[8] = (x + 1) * 16;

                                        if (state[1] != 20 && state[1] != 29 && state[1] != 30 && !active) {
                                            state[26] = 0;
                                            accel = 0;
                                        }

                                        return true;
                                    }
                                }

                            }

                        }
                    }

                    // Direction 1 also keeps the left 2 px margin but never reports it.
                    if (state[8] < 2) {
                        state[8] = 2;

                        if (state[1] != 20 && state[1] != 29 && state[1] != 30) {
                            state[26] = 0;
                            accel = 0;
                        }
                    }
                }
            }
        }

        // The head row reaching heightCells puts the whole object below the map. Type 0 loses 20
        // from state[3], gets 25 steps of the state[32] countdown if that value is still positive,
        // and goes back to the restore point, also as its previous position. Every other type
        // switches to mode 14.
        if ((state[9] - state[11]) / 16 >= stage.heightCells) {

            if (state[0] == 0) {
                state[3] -= 20;

                if (state[3] > 0) {
                    state[32] = 25;
                }

                state[8] = state[39];
                state[9] = state[40];

                state[47] = state[39];
                state[48] = state[40];

            } else state[1] = 14;

        }

        // Types 0, 5 and 6 are kept between leftPad and rightPad. Types 5 and 6 report contact
        // only when facing the edge they hit. Example: widthCells 20, rightPad 16 and width 24
        // give a maximum x of 280.
        if (state[0] == 0 ||
                state[0] == 6 ||
                        state[0] == 5)
        {
            if ((state[8] < game.gameActor.leftPad)) {
                state[8] = game.gameActor.leftPad;

                if (state[0] != 0) {
                    if (state[2] == 0) {
                        return true;
                    }
                }
            } else if (state[8] + state[10] > stage.widthCells * 16 -
                    game.gameActor.rightPad) {
                state[8] = stage.widthCells * 16 -
                        game.gameActor.rightPad - state[10];


                if (state[0] != 0)
                {
                    if (state[2] == 1) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public final boolean overlapsRival(Player2 o){
        boolean overlapsX = false;

        // Rivals in mode 14 or 18, or with an all-zero set-0 box, never overlap.
        if (o.state[1] == 14 || o.state[1] == 18)
            return (false);

        if (o.hitBoxes[o.state[31]][0][0] == 0 &&
                o.hitBoxes[o.state[31]][0][1] == 0 &&
                        o.hitBoxes[o.state[31]][0][2] == 0 &&
                                o.hitBoxes[o.state[31]][0][3] == 0)
            return (false);

        // This object's set-1 box and the rival's set-0 box are both mirrored by their own facing.
        // The first test finds the rival's left edge inside this box; the second finds this box's
        // left edge inside the rival's box, so together they cover any horizontal overlap.
        if (state[8] + hitBoxes[state[31]][1][2] + state[2] * 
            (state[10] - hitBoxes[state[31]][1][0] - hitBoxes[state[31]][1][2]) >= 
            o.state[8] + o.hitBoxes[o.state[31]][0][0] + o.state[2] *
                (o.state[10] - o.hitBoxes[o.state[31]][0][0] - o.hitBoxes[o.state[31]][0][2]) &&
                state[8] + hitBoxes[state[31]][1][0] + state[2] * 
                (state[10] - hitBoxes[state[31]][1][0] - hitBoxes[state[31]][1][2]) <=
                o.state[8] + o.hitBoxes[o.state[31]][0][0] + o.state[2] *
                (o.state[10] - o.hitBoxes[o.state[31]][0][0] - o.hitBoxes[o.state[31]][0][2]))
            overlapsX = true;

        else if (state[8] + hitBoxes[state[31]][1][0] +
                state[2] * (state[10] - hitBoxes[state[31]][1][0] - hitBoxes[state[31]][1][2]) <=
                o.state[8] + o.hitBoxes[o.state[31]][0][2] + o.state[2] *
                (o.state[10] - o.hitBoxes[o.state[31]][0][0] - o.hitBoxes[o.state[31]][0][2]) &&
                state[8] + hitBoxes[state[31]][1][0] +
                state[2] * (state[10] - hitBoxes[state[31]][1][0] - hitBoxes[state[31]][1][2]) >=
                o.state[8] + o.hitBoxes[o.state[31]][0][0] + o.state[2] *
                (o.state[10] - o.hitBoxes[o.state[31]][0][0] - o.hitBoxes[o.state[31]][0][2]))
            overlapsX = true;

        if (!overlapsX)
            return (false);

        // Vertically, box edges 1 and 3 are added to each bottom y without mirroring, and the
        // spans must touch or overlap.
        if (state[9] + hitBoxes[state[31]][1][1] <=
                o.state[9] + o.hitBoxes[o.state[31]][0][3] &&
                        state[9] + hitBoxes[state[31]][1][3] >=
                                o.state[9] + o.hitBoxes[o.state[31]][0][1])
            ; else return(false);

        // Recording the rival's facing lets modes 12 and 13 in updateState flip this object's
        // facing when it matches.
        lastSide = o.state[2];

        return (true);

    }

    public final boolean resolveRivalContact(Player2 o,int direction)
    {
        // Rivals in mode 14 or 18, or with an all-zero set-1 box, cannot be touched from any
        // direction.
        if (o.state[1] == 14 ||
                        o.state[1] == 18)
                    return (false);

                if (o.hitBoxes[o.state[31]][1][0] == 0 &&
                        o.hitBoxes[o.state[31]][1][1] == 0 &&
                                o.hitBoxes[o.state[31]][1][2] == 0 &&
                                        o.hitBoxes[o.state[31]][1][3] == 0)
                    return (false);

        if (direction == 2)
        {
            // Ceiling contact: the object overlaps the rival's mirrored box horizontally, inset 4
            // px on the right and 2 on the left, with the head above the box bottom and the bottom
            // below the box top. Rising speed is then limited to 2 px per step.
            if (state[8] + state[10] - 4 >=
                o.state[8] + o.hitBoxes[o.state[31]][1][0] + o.state[2] *
                (o.state[10] - o.hitBoxes[o.state[31]][1][0] - o.hitBoxes[o.state[31]][1][2]) &&
                state[8] + 2 <= o.state[8] + o.hitBoxes[o.state[31]][1][2] + o.state[2] *
                (o.state[10] - o.hitBoxes[o.state[31]][1][0] - o.hitBoxes[o.state[31]][1][2])
                && state[9] - state[11] + 2 < o.state[9] + o.hitBoxes[o.state[31]][1][3] &&
                state[9] > o.state[9] + o.hitBoxes[o.state[31]][1][1]) {

                if (state[27] < -2) {
                    state[27] = -2;
                }
                return (true);
            }
        } else if (direction == 3) {
            if (state[0] == 0 &&
                    o.state[0] == 8) {
                // A type-0 object over a type-8 rival needs its bottom at or below the box top and
                // above the box bottom, with a 4 px inset on each side.
                if (state[8] + state[10] - 4 >
                    o.state[8] + o.hitBoxes[o.state[31]][1][0] +
                    o.state[2] * (o.state[10] - o.hitBoxes[o.state[31]][1][0] -
                    o.hitBoxes[o.state[31]][1][2]) && state[8] + 4 <
                    o.state[8] + o.hitBoxes[o.state[31]][1][2] +
                    o.state[2] * (o.state[10] - o.hitBoxes[o.state[31]][1][0] -
                    o.hitBoxes[o.state[31]][1][2]) &&
                    state[9] >= o.state[9] + o.hitBoxes[o.state[31]][1][1] &&
                    state[9] < o.state[9] + o.hitBoxes[o.state[31]][1][3]) {

                    // Example: box top 200. A previous bottom of 195 gives 196, not past 200, so
                    // the object snaps onto 200 and stops. Previous and current bottoms of 205
                    // mean it was already below the top, so it only sinks at 1 px per step.
                    if (state[48] + 1 > o.state[9] + o.hitBoxes[o.state[31]][1][1] &&
                            state[9] + 1 > o.state[9] + o.hitBoxes[o.state[31]][1][1]) {
                        state[27] = 1;
                    } else {
                        state[9] = o.state[9] + o.hitBoxes[o.state[31]][1][1];
                        state[27] = 0;
                        active = false;
                    }

                    gravity = 0;
                    jumpCount = 0;
                    return (true);
                }
            } else if (state[8] + state[10] - 4 >
                        o.state[8] + o.hitBoxes[o.state[31]][1][0] +
                o.state[2] * (o.state[10] - o.hitBoxes[o.state[31]][1][0] -
                o.hitBoxes[o.state[31]][1][2]) && state[8] + 4 <
                o.state[8] + o.hitBoxes[o.state[31]][1][2] +
                o.state[2] * (o.state[10] - o.hitBoxes[o.state[31]][1][0] -
                o.hitBoxes[o.state[31]][1][2]) &&
                state[9] >= o.state[9] + o.hitBoxes[o.state[31]][1][1] &&
                (state[48] - 4 <= o.state[48] + o.hitBoxes[o.state[34]][1][1] ||
                        state[48] - 4 <= o.state[9] + o.hitBoxes[o.state[31]][1][1])) {
                // For other pairs, landing needs the previous bottom to be at most 4 px below the
                // top of either the rival's frame state[34] box at its previous y or its current
                // box. The object then sits on the current box top and stops falling.
                state[9] = o.state[9] + o.hitBoxes[o.state[31]][1][1];

                gravity = 0;
                state[27] = 0;
                active = false;
                jumpCount = 0;
                return (true);
            }

        } else if (direction == 0) {

            // Direction 0, first case: the previous right edge was past the rival's right edge and
            // x is now at or left of it, so the object entered from the right.
            if (state[47] + state[10] - 2 >
                    o.state[8] + o.hitBoxes[o.state[31]][1][2] + o.state[2] *
                    (o.state[10] - o.hitBoxes[o.state[31]][1][0] - o.hitBoxes[o.state[31]][1][2]) &&
                    state[8] <= o.state[8] + o.hitBoxes[o.state[31]][1][2] + o.state[2] *
                    (o.state[10] - o.hitBoxes[o.state[31]][1][0] - o.hitBoxes[o.state[31]][1][2])
                    &&
                    state[9] - 2 >= o.state[9] + o.hitBoxes[o.state[31]][1][1] &&
                    state[9] - state[11] + 4 <= o.state[9] + o.hitBoxes[o.state[31]][1][3]) {

                // With a type-8 rival, an object whose previous and current bottoms are both more
                // than 4 px below the box top is blocked and loses its speed. Otherwise a moving
                // object is lifted onto the top instead of being pushed aside.
                if (o.state[0] == 8) {

                    if (state[48] - 4 > o.state[9] + o.hitBoxes[o.state[31]][1][1] &&
                            state[9] - 4 > o.state[9] + o.hitBoxes[o.state[31]][1][1])
                        state[26] = 0;
                    else if (state[26] != 0) {
                        state[9] = o.state[9] + o.hitBoxes[o.state[31]][1][1];
                        state[27] = 0;
                        active = false;
                    }
                } else {
                    // Other rivals push the object to the rival's x plus its unmirrored edge 2.
                    // Speed is kept while active or in mode 31.
                    if (state[1] != 31 && !active) {
                        state[26] = 0;
                    }
                    state[8] = o.state[8] + o.hitBoxes[o.state[31]][1][2];
                }

                return (true);
            } else if (state[47] + state[10] - 4 <
                        o.state[8] + o.hitBoxes[o.state[31]][1][2] + o.state[2] *
                        (o.state[10] - o.hitBoxes[o.state[31]][1][0] -
                o.hitBoxes[o.state[31]][1][2]) && state[8] + state[10] - 3 >
                o.state[8] + o.hitBoxes[o.state[31]][1][0] + o.state[2] *
                (o.state[10] - o.hitBoxes[o.state[31]][1][0] - o.hitBoxes[o.state[31]][1][2]) &&
                state[9] - 2 >= o.state[9] + o.hitBoxes[o.state[31]][1][1] &&
                state[9] - state[11] + 4 <= o.state[9] + o.hitBoxes[o.state[31]][1][3]) {

                if (o.state[0] == 8) {
                    if (state[48] - 4 > o.state[9] + o.hitBoxes[o.state[31]][1][1] &&
                            state[9] - 4 > o.state[9] + o.hitBoxes[o.state[31]][1][1])
                        state[26] = 0;
                    else if (state[26] != 0) {
                        state[9] = o.state[9] + o.hitBoxes[o.state[31]][1][1];
                        state[27] = 0;
                        active = false;
                    }
                } else {
                    if (state[1] != 31 && !active) {
                        state[26] = 0;
                    }
                    // Example: rival x 100, edge 0 at 4 and width 24 give x 83, a right edge at
                    // 107 that overlaps the rival's left edge by 3 px.
                    state[8] = o.state[8] + o.hitBoxes[o.state[31]][1][0] - state[10] + 3;
                }

                return (true);
            }
        } else if (direction == 1) {
            // Direction 1, first case: the previous x was left of the rival's left edge and the
            // right edge (4 px inset) has reached it. The next test covers entry from the right.
            if (state[47] < o.state[8] +
                    o.hitBoxes[o.state[31]][1][0] + o.state[2] *
                    (o.state[10] - o.hitBoxes[o.state[31]][1][0] - o.hitBoxes[o.state[31]][1][2]) &&
                    state[8] + state[10] - 4 >= o.state[8] +
                    o.hitBoxes[o.state[31]][1][0] + o.state[2] *
                    (o.state[10] - o.hitBoxes[o.state[31]][1][0] - o.hitBoxes[o.state[31]][1][2]) &&
                    state[9] - 2 >= o.state[9] + o.hitBoxes[o.state[31]][1][1] &&
                    state[9] - state[11] + 4 <= o.state[9] + o.hitBoxes[o.state[31]][1][3]) {

                // Type-8 rivals are handled as in direction 0: blocked when deep below the top,
                // lifted onto it otherwise.
                if (o.state[0] == 8) {

                    if (state[48] - 4 > o.state[9] + o.hitBoxes[o.state[31]][1][1] &&
                            state[9] - 4 > o.state[9] + o.hitBoxes[o.state[31]][1][1]) {
                        state[26] = 0;
                    } else if (state[26] != 0) {
                        state[9] = o.state[9] + o.hitBoxes[o.state[31]][1][1];
                        state[27] = 0;
                        active = false;
                    }
                } else {
                    if (state[1] != 31 && !active) {
                        state[26] = 0;
                    }

                    // Same placement as the second case of direction 0, leaving a 3 px overlap on
                    // the rival's left side.
                    state[8] = o.state[8] + o.hitBoxes[o.state[31]][1][0] - state[10] + 3;
                }

                return (true);
            }

            // Entry from the right: the previous x was past the rival's left edge and the current
            // x is inside its span.
            if (state[47] > o.state[8] +
                    o.hitBoxes[o.state[31]][1][0] + o.state[2] *
                    (o.state[10] - o.hitBoxes[o.state[31]][1][0] - o.hitBoxes[o.state[31]][1][2]) &&
                    state[8] < o.state[8] +
                    o.hitBoxes[o.state[31]][1][2] + o.state[2] *
                    (o.state[10] - o.hitBoxes[o.state[31]][1][0] - o.hitBoxes[o.state[31]][1][2]) &&
                    state[9] - 2 >= o.state[9] +
                    o.hitBoxes[o.state[31]][1][1] && state[9] - state[11] + 4 <=
                                o.state[9] + o.hitBoxes[o.state[31]][1][3]) {

                if (o.state[0] == 8) {

                    if (state[48] - 4 > o.state[9] + o.hitBoxes[o.state[31]][1][1] &&
                            state[9] - 4 > o.state[9] + o.hitBoxes[o.state[31]][1][1])
                        state[26] = 0;
                    else if (state[26] != 0) {
                        state[9] = o.state[9] + o.hitBoxes[o.state[31]][1][1];
                        state[27] = 0;
                        active = false;
                    }
                } else {
                    if (state[1] != 31 && !active) {
                        state[26] = 0;
                    }
                    // The object is put at the rival's x plus its unmirrored edge 2, as in the
                    // first case of direction 0.
                    state[8] = o.state[8] + o.hitBoxes[o.state[31]][1][2];
                }

                return (true);
            }
        }

        return(false);
    }

    /**
     * Switches to newState only once x has passed a threshold measured from spawnX in steps of
     * state[13] * 16 px. Facing 0 needs x at most spawnX + (state[35] - 1) * state[13] * 16.
     * Facing 1 needs x at least spawnX + state[35] * state[13] * 16. Example: spawnX 100,
     * state[35] 2 and state[13] 3 give 148 and 196. Other facings never switch.
     */
    private void changeState(int newState){

        if (state[2] == 0) {
            if (state[8] <= spawnX + ((state[35] - 1) * state[13] * 16))
            {
                state[1] = newState;
                state[30] = 0;

            }
        } else if (state[2] == 1) {
            if (state[8] >= spawnX + ((state[35]) * state[13] * 16))
            {
                state[30] = 0;
                state[1] = newState;

            }
        }

        // This runs whenever the mode ends as 15, even when it already was 15 before the call, so
        // calling changeState(15) each step keeps a stopped object stopped.
        if (state[1] == 15) {
            state[26] = 0;
            state[27] = 0;
            accel = 0;
            gravity = 0;
        }

    }
}
