/*
 * Advances the player through numbered states using two data tables and contact with other
 * entities. update runs applyEvents, where timed and random rows keyed by state[25] may switch
 * state, then applyTransitions, where the first row whose filters all pass sets the next state.
 * handleInput reacts to clampToTiles results, and updateState scans entity groups to attach the
 * player to a host, drop it, or send it to state 5. setTables must run before update, since events
 * is read without a null check. All methods share the player's state array, attached flag, gravity
 * and hostGroup/hostIndex.
 */
import java.util.Random;

/**
 * Runs the player's state machine. The current state is held in player.state[1]. Entities are
 * indexed as entities[group][slot], and only entities whose inView is set take part in any
 * check.
 */
public final class StageController {

    /**
     * Every method reads and writes this player's state array, attached flag, gravity and host
     * fields.
     */
    public Player2 player;

    // 各类检测所用的实体组编号
    public int[][] entityGroups = new int[][] {new int[] {8}, new int[] {8}, new int[] {4, 8, 12, 14}};

    // 按 state[25] 取出的事件表
    public int[][][] events;

    /**
     * A null group array is skipped by every scan.
     */
    public Player2[][] entities;

    /**
     * Row layout as applyTransitions reads it: [0] required state[25], [4] required state[1], [2]
     * checkCondition code, [3] group for checkCollision, [1] target state. Null disables
     * transitions.
     */
    public int[][] transitions;

    /**
     * Supplies the percent rolls in applyEvents.
     */
    public Random random;

    /**
     * Both tables start null until setTables.
     */
    public StageController(final Player2 player, final Player2[][] entities, final Random random) {
        this.player = player;
        this.entities = entities;
        this.random = random;
    }

    /**
     * Maps a table code to a clampToTiles test: 0 and 1 both test the player's own state[2]; 2 and
     * 3 test that code; 4 and 5 also need state[2] to be 0 or 1 respectively; 6 and 7 negate codes
     * 2 and 3. Any other code is false, so a row using it never fires.
     */
    private boolean checkCondition(final int condition) {
        switch (condition) {
            case 0:
            case 1:
                if (this.player.clampToTiles(this.player.state[2])) {
                    return true;
                }
                break;
            case 2:
            case 3:
                if (this.player.clampToTiles(condition)) {
                    return true;
                }
                break;
            case 4:
            case 5:
                if (this.player.state[2] == condition - 4 && this.player.clampToTiles(this.player.state[2])) {
                    return true;
                }
                break;
            case 6:
            case 7:
                if (!this.player.clampToTiles(condition - 4)) {
                    return true;
                }
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * Takes the first row of events[state[25]] that passes every test, sets state[1] to its
     * target, zeroes state[30] and returns without trying later rows; with no match nothing
     * changes. state[25] must be a valid index into events.
     */
    private void applyEvents() {
        int i;
        i = 0;
        while (i < this.events[this.player.state[25]].length) {
            // state[30] must be a nonzero multiple of the period, so a period of 20 matches at 20,
            // 40 and so on; the modulo runs only when state[30] is nonzero, and a zero period then
            // throws ArithmeticException. Math.abs(nextInt() % 100) lies in 0 to 99 and passes
            // when at most the chance, so 30 passes on 31 of 100 values; 100 skips the roll.
            if (this.player.state[30] != 0 && this.player.state[30] % this.events[this.player.state[25]][i][2] == 0 && this.player.state[1] == this.events[this.player.state[25]][i][1] && (this.events[this.player.state[25]][i][3] == 100 || Math.abs(this.random.nextInt() % 100) <= this.events[this.player.state[25]][i][3])) {
                // -1 accepts the row without checkPhase; any other phase must pass it.
                if (this.events[this.player.state[25]][i][5] == -1) {
                    this.player.state[30] = 0;
                    this.player.state[1] = this.events[this.player.state[25]][i][0];
                    // Here and in handleInput, entering state 31 sets state[26] to -12 and
                    // state[27] to -6; the negative state[27] keeps updateState's host scans,
                    // which need it positive or at least zero, from attaching.
                    if (this.player.state[1] == 31) {
                        this.player.state[26] = -12;
                        this.player.state[27] = -6;
                    }

                    return;
                }

                if (this.checkPhase(this.events[this.player.state[25]][i][5])) {
                    this.player.state[30] = 0;
                    this.player.state[1] = this.events[this.player.state[25]][i][0];
                    if (this.player.state[1] == 31) {
                        this.player.state[26] = -12;
                        this.player.state[27] = -6;
                    }

                    return;
                }
            }

            ++i;
        }
    }

    /**
     * Stops at the first row whose filters all pass; a target of -1 still ends the scan, so that
     * row blocks later rows without changing state. A real change zeroes state[28], state[29] and
     * state[30]. Nothing runs while state[1] is 14.
     */
    private void applyTransitions() {
        int i;
        if (this.transitions != null && this.player.state[1] != 14) {
            i = 0;
            while (i < this.transitions.length) {
                // -1 表示该项不参与判断
                if (this.transitions[i][0] != -1 && this.player.state[25] != this.transitions[i][0] || this.transitions[i][4] != -1 && this.player.state[1] != this.transitions[i][4] || this.transitions[i][2] != -1 && !this.checkCondition(this.transitions[i][2]) || this.transitions[i][3] != -1 && !this.checkCollision(this.transitions[i][3])) {
                    ++i;
                }
                else {
                    if (this.transitions[i][1] != -1) {
                        this.player.state[1] = this.transitions[i][1];
                        this.player.state[29] = 0;
                        this.player.state[28] = 0;
                        this.player.state[30] = 0;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Hits only the first in-view entity of the group that is not in state 14 and overlaps the
     * player, and only while state[32] is zero or less. A hit takes 20 from state[3], sets
     * state[32] to 25 so no further hit counts until it is back at zero or less, and detaches the
     * player. A null group returns false.
     */
    private boolean checkCollision(final int group) {
        if (this.entities[group] != null) {
            int i = 0;
            while (i < this.entities[group].length) {
                if (this.entities[group][i].inView && this.entities[group][i].state[1] != 14 && this.player.overlapsRival(this.entities[group][i]) && this.player.state[32] <= 0) {
                    this.player.state[3] -= 20;
                    this.player.state[32] = 25;
                    this.player.attached = false;
                    return true;
                }

                ++i;
            }
        }

        return false;
    }

    /**
     * Phase 0 accepts state[37] below 17, phase 1 accepts 17 and above, and any other phase
     * rejects; each break reaches the shared return true.
     */
    private boolean checkPhase(final int phase) {
        switch(phase) {
            case 0: {
                if (this.player.state[37] < 17) {
                    break;
                }

                return false;
            }
            case 1: {
                if (this.player.state[37] >= 17) {
                    break;
                }

                return false;
            }
            default: {
                return false;
            }
        }

        return true;
    }

    /**
     * In the calls below, hostGroup is the group index and hostIndex is the slot index of the
     * held entity, as set in updateState. They must be valid whenever attached is true.
     * resolveRivalContact on that entity runs only when attached is true.
     */
    public final void handleInput() {
        // Each case tests its own clampToTiles codes, then, when clampToTiles(state[2]) holds and
        // the player is attached, detaches it if contact with the host fails. Unlisted states do
        // nothing.
        switch(this.player.state[1]) {
            case 0: 
            case 3: {
                if (this.player.clampToTiles(this.player.state[2]) && this.player.attached && !this.player.resolveRivalContact(this.entities[this.player.hostGroup][this.player.hostIndex], 3)) {
                    this.player.attached = false;
                    return;
                }

                return;
            }
            case 4: 
            case 21: {
                // Going from 4 or 21 to 5 copies state[9] into state[35]; the detach check below
                // still runs in the same call.
                if (this.player.clampToTiles(2)) {
                    this.player.state[1] = 5;
                    this.player.state[35] = this.player.state[9];
                }

                if (this.player.clampToTiles(this.player.state[2]) && this.player.attached && !this.player.resolveRivalContact(this.entities[this.player.hostGroup][this.player.hostIndex], 3)) {
                    this.player.attached = false;
                    return;
                }

                return;
            }
            case 5: 
            case 6: 
            case 12: 
            case 14: 
            case 31: {
                // clampToTiles(3) is called in all five states, but only state 5 acts on it,
                // moving to 6 and restarting state[30].
                if (this.player.clampToTiles(3) && this.player.state[1] == 5) {
                    this.player.state[1] = 6;
                    this.player.state[30] = 0;
                }

                if (this.player.clampToTiles(this.player.state[2]) && this.player.attached && !this.player.resolveRivalContact(this.entities[this.player.hostGroup][this.player.hostIndex], 3)) {
                    this.player.attached = false;
                    return;
                }

                return;
            }
            case 7: 
            case 8: 
            case 9: 
            case 10: 
            case 11: 
            case 16: 
            case 17: 
            case 26: 
            case 27: {
                if (this.player.clampToTiles(2)) {
                    this.player.state[35] = this.player.state[9];
                }

                this.player.clampToTiles(3);

                if (this.player.clampToTiles(this.player.state[2]) && this.player.attached && !this.player.resolveRivalContact(this.entities[this.player.hostGroup][this.player.hostIndex], 3)) {
                    this.player.attached = false;
                }

                return;
            }
            case 20:
            case 30: {
                // Both tests can fire in one call: losing clampToTiles(3) sets 5 first, and
                // clampToTiles(state[2]) then replaces it with 31.
                if (!this.player.clampToTiles(3)) {
                    this.player.state[1] = 5;
                    this.player.state[30] = 0;
                }

                if (this.player.clampToTiles(this.player.state[2])) {
                    this.player.state[1] = 31;
                    this.player.state[26] = -12;
                    this.player.state[27] = -6;
                    this.player.state[30] = 0;
                    if (this.player.attached && !this.player.resolveRivalContact(this.entities[this.player.hostGroup][this.player.hostIndex], 3)) {
                        this.player.attached = false;
                    }

                    return;
                }

                return;
            }
            default:
                break;
        }
    }

    /**
     * inEventTable needs a row for every state[25] value the player reaches; inTransitionTable may
     * be null.
     */
    public final void setTables(final int[][][] inEventTable, final int[][] inTransitionTable) {
        this.events = inEventTable;
        this.transitions = inTransitionTable;
    }

    /**
     * Events run first, so a transition row filtering on state[1] sees any state an event set in
     * this call.
     */
    public final void update() {
        this.applyEvents();
        this.applyTransitions();
    }

    /**
     * Picks one case by state[1]; each case ends by calling resolveRivalContact with state[2] on
     * every in-view entity of the entityGroups[0] groups, ignoring the result. Unlisted states do
     * nothing.
     */
    public final void updateState() {
        switch(this.player.state[1]) {
            case 0:
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 31: {
                // This branch grabs only while state[27] > 0. The break leaves only the slot loop,
                // so later groups are still scanned, and a later match overwrites hostGroup and
                // hostIndex.
                if (!this.player.attached) {
                    int group = 0;
                    while (group < this.entityGroups[2].length) {
                        if (this.entities[this.entityGroups[2][group]] != null) {
                            int i = 0;
                            while (i < this.entities[this.entityGroups[2][group]].length) {
                                if (this.entities[this.entityGroups[2][group]][i].inView && this.player.state[27] > 0 && this.player.resolveRivalContact(this.entities[this.entityGroups[2][group]][i], 3)) {
                                    this.player.attached = true;
                                    this.player.hostIndex = i;
                                    this.player.hostGroup = this.entityGroups[2][group];
                                    // After a grab, states 7 to 12 and 31 keep their value and
                                    // every other state here becomes 0.
                                    if (this.player.state[1] != 31 && (this.player.state[1] > 12 || this.player.state[1] < 7)) {
                                        this.player.state[1] = 0;
                                    }
                                    break;
                                }

                                ++i;
                            }
                        }

                        ++group;
                    }
                }
                else if (this.player.attached && (!this.entities[this.player.hostGroup][this.player.hostIndex].inView || !this.player
                    .resolveRivalContact(this.entities[this.player.hostGroup][this.player.hostIndex], 3))) {
                    // The host left view or lost contact: the player drops with gravity 5, then
                    // any in-view group 8 entity is tried as a new host, accepting state[27] of
                    // zero, unlike the first grab above which needs it positive.
                    this.player.attached = false;
                    this.player.gravity = 5;
                    if (this.entities[8] != null) {
                        int i = 0;
                        while (i < this.entities[8].length) {
                            if (this.entities[8][i].inView && this.player.state[27] >= 0 && this.player.resolveRivalContact(this.entities[8][i], 3)) {
                                this.player.attached = true;
                                this.player.hostIndex = i;
                                this.player.hostGroup = 8;
                                // On a re-grab, gravity returns to 0 only outside states 7 to 12
                                // and 31.
                                if (this.player.state[1] != 31 && (this.player.state[1] > 12 || this.player.state[1] < 7)) {
                                    this.player.gravity = 0;
                                }
                                break;
                            }

                            ++i;
                        }
                    }

                    // Without a re-grab, states 7 to 11 and 31 keep their value and every other
                    // state here, 12 included, becomes 5.
                    if (this.player.state[1] != 31 && !this.player.attached && (this.player.state[1] > 11 || this.player.state[1] < 7)) {
                        this.player.state[1] = 5;
                    }
                }

                // Runs on every path of this case, and checks every in-view entity, not only the
                // first.
                int group = 0;
                while (group < this.entityGroups[0].length) {
                    if (this.entities[this.entityGroups[0][group]] != null) {
                        int i = 0;
                        while (i < this.entities[this.entityGroups[0][group]].length) {
                            if (this.entities[this.entityGroups[0][group]][i].inView) {
                                this.player.resolveRivalContact(this.entities[this.entityGroups[0][group]][i], this.player.state[2]);
                            }

                            ++i;
                        }
                    }

                    ++group;
                }

                return;
            }
            case 4: 
            case 21: {
                // A group 8 contact only records the slot and leaves attached unchanged. Other
                // groups force state 5 and zero state[27]. With entityGroups[1] holding only 8,
                // the else branch runs only if that array is changed.
                int contactGroup = 0;
                while (contactGroup < this.entityGroups[1].length) {
                    if (this.entities[this.entityGroups[1][contactGroup]] != null) {
                        int i = 0;
                        while (i < this.entities[this.entityGroups[1][contactGroup]].length) {
                            // Contact here is tested with code 2 instead of 3; the first match
                            // ends the scan of its group.
                            if (this.entities[this.entityGroups[1][contactGroup]][i].inView && this.player.resolveRivalContact(this.entities[this.entityGroups[1][contactGroup]][i], 2)) {
                                if (this.entityGroups[1][contactGroup] == 8) {
                                    this.player.hostGroup = 8;
                                    this.player.hostIndex = i;
                                }
                                else {
                                    this.player.state[1] = 5;
                                    this.player.state[27] = 0;
                                }
                                break;
                            }

                            ++i;
                        }
                    }

                    ++contactGroup;
                }

                int group = 0;
                while (group < this.entityGroups[0].length) {
                    if (this.entities[this.entityGroups[0][group]] != null) {
                        int i = 0;
                        while (i < this.entities[this.entityGroups[0][group]].length) {
                            if (this.entities[this.entityGroups[0][group]][i].inView) {
                                this.player.resolveRivalContact(this.entities[this.entityGroups[0][group]][i], this.player.state[2]);
                            }

                            ++i;
                        }
                    }

                    ++group;
                }

                return;
            }
            case 14: 
            case 26: 
            case 27: {
                // Unlike the first case, attaching needs no state[27] check and keeps state[1],
                // and losing the host goes straight to state 5 with no re-grab and no gravity
                // change.
                if (!this.player.attached) {
                    int group = 0;
                    while (group < this.entityGroups[2].length) {
                        if (this.entities[this.entityGroups[2][group]] != null) {
                            int i = 0;
                            while (i < this.entities[this.entityGroups[2][group]].length) {
                                if (this.entities[this.entityGroups[2][group]][i].inView && this.player.resolveRivalContact(this.entities[this.entityGroups[2][group]][i], 3)) {
                                    this.player.attached = true;
                                    this.player.hostIndex = i;
                                    this.player.hostGroup = this.entityGroups[2][group];
                                    break;
                                }

                                ++i;
                            }
                        }

                        ++group;
                    }
                }
                else if (this.player.attached && (!this.entities[this.player.hostGroup][this.player.hostIndex].inView || !this.player
                    .resolveRivalContact(this.entities[this.player.hostGroup][this.player.hostIndex], 3))) {
                    this.player.attached = false;
                    this.player.state[1] = 5;
                }

                int group = 0;
                while (group < this.entityGroups[0].length) {
                    if (this.entities[this.entityGroups[0][group]] != null) {
                        int i = 0;
                        while (i < this.entities[this.entityGroups[0][group]].length) {
                            if (this.entities[this.entityGroups[0][group]][i].inView) {
                                this.player.resolveRivalContact(this.entities[this.entityGroups[0][group]][i], this.player.state[2]);
                            }

                            ++i;
                        }
                    }

                    ++group;
                }

                return;
            }
            case 20: 
            case 29: 
            case 30: {
                // Attaching here sets state[1] to 0 with no state[27] check; losing the host
                // follows the first case's re-grab path, but gravity returns to 0 on any re-grab
                // and any failure leads to state 5.
                if (!this.player.attached) {
                    int group = 0;
                    while (group < this.entityGroups[2].length) {
                        if (this.entities[this.entityGroups[2][group]] != null) {
                            int i = 0;
                            while (i < this.entities[this.entityGroups[2][group]].length) {
                                if (this.entities[this.entityGroups[2][group]][i].inView && this.player.resolveRivalContact(this.entities[this.entityGroups[2][group]][i], 3)) {
                                    this.player.attached = true;
                                    this.player.hostIndex = i;
                                    this.player.hostGroup = this.entityGroups[2][group];
                                    this.player.state[1] = 0;
                                    break;
                                }

                                ++i;
                            }
                        }

                        ++group;
                    }
                }
                else if (this.player.attached && (!this.entities[this.player.hostGroup][this.player.hostIndex].inView || !this.player
                    .resolveRivalContact(this.entities[this.player.hostGroup][this.player.hostIndex], 3))) {
                    this.player.attached = false;
                    this.player.gravity = 5;
                    if (this.entities[8] != null) {
                        int i = 0;
                        while (i < this.entities[8].length) {
                            if (this.entities[8][i].inView && this.player.state[27] >= 0 && this.player.resolveRivalContact(this.entities[8][i], 3)) {
                                this.player.attached = true;
                                this.player.hostIndex = i;
                                this.player.hostGroup = 8;
                                this.player.gravity = 0;
                                break;
                            }

                            ++i;
                        }
                    }

                    if (!this.player.attached) {
                        this.player.state[1] = 5;
                    }
                }

                int group = 0;
                while (group < this.entityGroups[0].length) {
                    if (this.entities[this.entityGroups[0][group]] != null) {
                        int i = 0;
                        while (i < this.entities[this.entityGroups[0][group]].length) {
                            if (this.entities[this.entityGroups[0][group]][i].inView) {
                                this.player.resolveRivalContact(this.entities[this.entityGroups[0][group]][i], this.player.state[2]);
                            }

                            ++i;
                        }
                    }

                    ++group;
                }

                return;
            }
            default:
                break;
        }
    }
}
