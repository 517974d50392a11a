/*
 * Loads and runs one stage's actors. onStateChanged is called once per loading step: it sizes
 * per-type actor arrays from spawn rows, pulls sprite, AI and image data through a SpriteLoader,
 * creates Player2 instances from template rows, and attaches their CPUs and the player's
 * StageController. After loading, update() advances every actor each tick: it culls off-screen
 * ones, respawns those in state 14, keeps paired types in step, carries the player on hosts, and
 * detects stage exit and the player's end state. handleInput and changeState turn key state into
 * player state changes, and render draws the visible actors. actors is indexed [type][instance]
 * with actors[0][0] the player, and the animation tables run parallel to it and are rebuilt at
 * step 38.
 */
import java.util.Random;

import javax.microedition.lcdui.Image;

public final class StageController2 {
    public GameView game;
    /**
     * Last press-driven request remembered by handleInput: 4 or 6 for a single directional press,
     * 7 or 9 for a repeat press inside the turnTimer window. While it is 7 or 9, the matching held
     * key stops re-sending request 4 or 6. tickTimers resets it to 0 whenever the player's
     * state[1] is neither 20 nor 30.
     */
    public int actionState = 0;
    /**
     * Queue of types whose image bytes step 26 asks spriteBuffer to load, filled at step 20 with
     * imageTypeCount as its length. Types 2 and 3 share a single entry with value 2.
     */
    public int[] imageTypes = new int[15];
    public int imageTypeCount = 0;
    /**
     * Decoded images indexed by image slot rather than by type: setImageSlot sends both type 2 and
     * type 3 to slot 2, so slot 3 stays null. A slot that is already set is not loaded again by
     * steps 20 to 34.
     */
    public Image[] tileImages;
    /**
     * One array of instances per type, 15 types, with a null entry for each type absent from the
     * stage. Step 18 sizes the arrays and step 38 fills them. Types 7, 9, 10, 12 and 14 are paired
     * with 3, 6, 5, 11 and 13, and they are also allocated alongside those partners.
     */
    public Player2[][] actors;
    /**
     * Types given arrays by the latest allocateActors call, in allocation order. Step 24 loads AI
     * data for these, and step 22 derives spriteTypes from them. A type whose array survived from
     * an earlier call is not listed again.
     */
    public int[] activeTypes = new int[15];
    /**
     * Types whose sprite tables step 22 loads. This is activeTypes with type 3 replaced by type 2,
     * and type 2 is added only when it has no array of its own, because step 40 gives type 3 the
     * tables of type 2.
     */
    public int[] spriteTypes = new int[15];
    public int activeTypeCount = 0;
    public int spriteTypeCount = 0;
    public Actor viewport;
    public Stage stage;
    public StageController playerLogic;
    /**
     * handleInput sends request 5 only while this is false, and it clears the flag at the end of
     * every call.
     */
    public boolean actionConsumed;
    /**
     * Set when the player reaches the exit window, so the stage-end branch in update runs once;
     * step 19 clears it.
     */
    public boolean exitTriggered;
    /**
     * Per-instance animation bookkeeping shaped like actors and rebuilt with zeros at step 38.
     * animIndex is the animation for the current state, frameCounter counts ticks within a frame,
     * and frameIndex is the frame within the animation. lastState and lastFacing detect a change
     * that restarts the animation.
     */
    public int[][] animIndex;
    public int[][] frameCounter;
    public int[][] frameIndex;
    public int[][] lastState;
    public int[][] lastFacing;
    /**
     * Set at step 20 once slot 2 has been queued for type 2 or 3, so a stage with both types
     * queues the shared image once.
     */
    public boolean sharedSlotQueued;
    public int[] typePriority = { 4, 2, 3, 6, 5, 9, 10, 7, 11, 12, 13, 14, 0, 1, 8 };
    /**
     * Indexed by game.menuSelection; multiplied by 16 to give the exit window's top y.
     */
    public int[] exitRowByStage = { 9, 9, 9, 9, 9, 9, 3, 4, 2, 9 };
    public int cooldown = 0;
    public SpriteLoader spriteBuffer;
    /**
     * Signed double-press window. A press of mask 16400 sets it to 5 and a press of mask 32832
     * sets it to -5, and tickTimers moves it one step toward 0 each tick. A repeat press of the
     * same mask while the value is still between 1 and 5, or between -5 and -1, produces request 7
     * or 9 instead.
     */
    public int turnTimer = 0;
    /**
     * Added to the base value 6 written into state[26] when request 4 or 6 starts state 3 from a
     * ground or climbing state.
     */
    public int speedBonus = 0;
    public ArrayParser parser;
    /**
     * Assigned to actors[0][0].rangeTable in action 40.
     */
    public int[][] rangeTable = { { 10, 20 }, { 20, 40 }, { 40, 60 }, { 60, 90 }, { 90, 120 }, { 120, 150 },
            { 150, 200 }, { 200, 250 }, { 250, 300 }, { 300, 400 } };
    /**
     * Culling slack in pixels, set per type inside update: 80 for types 2 and 3, 10 for type 8, 50
     * for type 11 and 0 for the rest.
     */
    public int margin = 0;
    /**
     * One template row per type, passed to Player2.loadState at step 38 for every newly created
     * instance. The table's length, 15, also sizes the per-type counters in placeSpawns and
     * allocateActors.
     */
    public int[][] actorTemplates = { { 0, 0, 1, 60, 30, 0, 2, 60, 0, 0, 28, 42, 100 },
            { 1, 14, 0, 1, 20, 0, 0, 0, 0, 0, 47, 35 }, { 2, 0, 0, 40, 20, 0, 0, 40, 0, 0, 22, 22 },
            { 3, 0, 0, 80, 20, 0, 0, 80, 0, 0, 24, 30 }, { 4, 16, 1, 80, 20, 0, 0, 80, 0, 0, 55, 20 },
            { 5, 3, 0, 1000, 20, 0, 0, 1000, 0, 0, 49, 110 }, { 6, 0, 0, 3000, 20, 0, 0, 3000, 0, 0, 70, 85 },
            { 7, 0, 0, 40, 20, 0, 0, 40, 0, 0, 10, 22 }, { 8, 0, 0, 100, 20, 0, 0, 100, 0, 0, 16, 48 },
            { 9, 14, 0, 10, 20, 0, 0, 10, 0, 0, 21, 21 }, { 10, 14, 0, 10, 20, 0, 0, 10, 0, 0, 25, 25 },
            { 11, 0, 1, 1, 0, 0, 0, 1, 0, 0, 47, 98 }, { 12, 0, 0, 10, 20, 0, 0, 10, 0, 0, 47, 18 },
            { 13, 0, 0, 10, 20, 0, 0, 10, 0, 0, 22, 120 }, { 14, 14, 0, 70, 20, 0, 0, 70, 0, 0, 48, 5 } };
    /**
     * Scratch values written by setTransform, setClip and setImageSlot and read by the
     * drawImageRegion call that follows them in render.
     */
    public int transform;
    public int clipX;
    public int clipY;
    public int clipWidth;
    public int clipHeight;
    public int imageSlot;

    /**
     * One Random shared with every Player2 and with the player's StageController, created once in
     * the constructor.
     */
    public Random random;

    /**
     * The SpriteLoader is built on the same ArrayParser this object keeps. releaseResources and
     * clearActors call release on the loader but keep the loader object itself.
     */
    public StageController2(GameView game, Actor viewport, Stage stage) {
        this.game = game;
        this.viewport = viewport;
        this.stage = stage;
        parser = new ArrayParser();
        spriteBuffer = new SpriteLoader(parser);
        random = new Random();
    }

    /**
     * Applies spawn rows of the form {type, facing, x, y, extra} to instances created at step 38,
     * filling each type's instances in row order through counts. It assumes allocateActors sized
     * actors from the same rows, so the n-th row of a type finds instance n. A type-0 row always
     * targets actors[0][0], whatever its count.
     */
    private void placeSpawns(int[][] spawns) {
        int[] counts = new int[actorTemplates.length];
        for (int idx = 0; idx < spawns.length; idx++) {
            // Any nonzero facing becomes 1, so a row facing of 5 gives the same result as 1. The
            // row is changed in place.
            if (spawns[idx][1] != 0) {
                spawns[idx][1] = 1;
            }
            if (spawns[idx][0] != 0) {
                actors[spawns[idx][0]][counts[spawns[idx][0]]].state[2] = spawns[idx][1];
                actors[spawns[idx][0]][counts[spawns[idx][0]]].setPosition(spawns[idx][2], spawns[idx][3],
                        true);
                // state[3], as loaded from the template, is copied into state[7] and state[46].
                // Later, update restores state[3] from state[7] on respawn and compares state[3]
                // with fractions of state[7].
                actors[spawns[idx][0]][counts[spawns[idx][0]]].state[46] = actors[spawns[idx][0]][counts[spawns[idx][0]]].state[3];
                actors[spawns[idx][0]][counts[spawns[idx][0]]].state[7] = actors[spawns[idx][0]][counts[spawns[idx][0]]].state[3];
            } else {
                // The player row ignores the facing column and always faces 1. It keeps state[41]
                // at least 1 and sets state[42] and state[43] to 1. changeState needs state[42]
                // above 0 for the second jump, and handleInput needs state[43] above 0 before
                // sending requests 7 and 9.
                actors[0][0].state[2] = 1;
                actors[0][0].setPosition(spawns[idx][2], spawns[idx][3], true);
                // Stage 0 hides the boss health display each time the player is placed.
                if (this.game.menuSelection == 0) {
                    this.game.gameMenu.showBossHealth = false;
                }
                if (actors[0][0].state[41] <= 0) {
                    actors[0][0].state[41] = 1;
                }
                actors[0][0].state[42] = 1;
                actors[0][0].state[43] = 1;
                actors[0][0].state[1] = 0;
                actors[0][0].state[31] = 0;
                actors[0][0].state[27] = 0;
                actors[0][0].inView = true;
                actors[0][0].attached = false;
                // Type 1 always exists beside the player, because allocateActors adds it whenever
                // type 0 is present.
                actors[1][0].inView = true;
            }
            switch (spawns[idx][0]) {
                case 2:
                case 3:
                case 4:
                    // The extra column packs two values. For 12345, state[13] is 12345 / 10 % 100
                    // = 34 and state[35] is 12345 / 1000 = 12, and the last digit is dropped.
                    actors[spawns[idx][0]][counts[spawns[idx][0]]].state[13] = spawns[idx][4] / 10 % 100;
                    actors[spawns[idx][0]][counts[spawns[idx][0]]].state[35] = spawns[idx][4] / 1000;
                    break;
                case 6:
                    // Type 6 starts disabled; the visibility pass in update enables it once it
                    // comes into view.
                    actors[spawns[idx][0]][counts[spawns[idx][0]]].enabled = false;
                    break;
                case 8:
                    // For type 8, an extra value of 1 turns the instance to facing 1, and 2 or 3
                    // starts it in state 1 or 2. Other values change nothing.
                    if (spawns[idx][4] == 1) {
                        actors[spawns[idx][0]][counts[spawns[idx][0]]].state[2] = 1;
                        break;
                    } else if (spawns[idx][4] >= 2 && spawns[idx][4] <= 3) {
                        actors[spawns[idx][0]][counts[spawns[idx][0]]].state[1] = spawns[idx][4]
                                - 1;
                        break;
                    }
                    break;
                case 11:
                    // The type-12 instance with the same index is placed at the type-11 position
                    // just set, 5 lower. actors[12] has as many instances as type 11 has rows.
                    actors[12][counts[spawns[idx][0]]].setPosition(actors[11][counts[spawns[idx][0]]].state[8],
                            actors[11][counts[spawns[idx][0]]].state[9] + 5, true);
                    break;
                default:
                    break;
            }
            // The counter moves only after the switch, so the cases above still address the
            // instance this row placed.
            counts[spawns[idx][0]]++;
        }
    }

    /**
     * Counts spawn rows per type and gives every present type with a null slot an array of that
     * size; type 0 always gets one instance. Paired types are sized from their partner: 7 like 3,
     * 12 like 11 and 14 like 13, while 10 gets one instance for 5 and 9 gets three for 6. Slots
     * already set are left untouched, which is how the types 0 and 1 kept by clearActors survive
     * into the next stage.
     */
    private void allocateActors(int[][] spawns) {
        this.activeTypeCount = 0;
        // Both counts restart at 0 only here, so step 22 relies on step 18 having run in the same
        // load, or spriteTypes keeps growing from the previous stage.
        this.spriteTypeCount = 0;
        int[] counts = new int[actorTemplates.length];
        for (int idx = 0; idx < spawns.length; idx++) {
            // A spawn type outside 0 to 14 throws here, before any array is created.
            counts[spawns[idx][0]]++;
        }
        for (int idx = 0; idx < counts.length; idx++) {
            if (counts[idx] != 0) {
                if (actors[idx] == null) {
                    if (idx != 0) {
                        if (actors[idx] == null) {
                            actors[idx] = new Player2[counts[idx]];
                            this.activeTypes[this.activeTypeCount] = idx;
                            this.activeTypeCount++;
                        }
                    } else if (actors[idx] == null) {
                        actors[idx] = new Player2[1];
                        this.activeTypes[this.activeTypeCount] = idx;
                        this.activeTypeCount++;
                    }
                }
                if (idx == 3) {
                    if (actors[7] == null) {
                        actors[7] = new Player2[counts[idx]];
                        this.activeTypes[this.activeTypeCount] = 7;
                        this.activeTypeCount++;
                    }
                } else if (idx == 5) {
                    if (actors[10] == null) {
                        actors[10] = new Player2[1];
                        this.activeTypes[this.activeTypeCount] = 10;
                        this.activeTypeCount++;
                    }
                } else if (idx == 6) {
                    if (actors[9] == null) {
                        actors[9] = new Player2[3];
                        this.activeTypes[this.activeTypeCount] = 9;
                        this.activeTypeCount++;
                    }
                } else if (idx == 11) {
                    if (actors[12] == null) {
                        actors[12] = new Player2[counts[11]];
                        this.activeTypes[this.activeTypeCount] = 12;
                        this.activeTypeCount++;
                    }
                } else if (idx == 13) {
                    if (actors[14] == null) {
                        actors[14] = new Player2[counts[13]];
                        this.activeTypes[this.activeTypeCount] = 14;
                        this.activeTypeCount++;
                    }
                }
            }
        }
        // Guarantees type 1 whenever the player exists, even without a type-1 spawn row.
        if (actors[0] != null && actors[1] == null) {
            actors[1] = new Player2[1];
            this.activeTypes[this.activeTypeCount] = 1;
            this.activeTypeCount++;
        }
    }

    /**
     * Decodes one image into images[index]. Any failure, including null data, is printed, and the
     * slot stays null.
     */
    private static void loadImage(Image[] images, byte[] data, int index) {
        try {
            images[index] = Image.createImage(data, 0, data.length);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Maps a frame's rotation code to a sprite transform; facing 1 is the mirrored one.
    private void setTransform(int facing, int rotation) {
        // A rotation code outside 0 to 7 leaves transform at the value from the previous part. The
        // same code maps differently per facing: code 0 gives 0 for facing 0 and 2 for facing 1.
        if (facing == 1) {
            switch (rotation) {
                case 0:
                    this.transform = 2;
                    break;
                case 1:
                    this.transform = 4;
                    break;
                case 2:
                    this.transform = 1;
                    break;
                case 3:
                    this.transform = 7;
                    break;
                case 4:
                    this.transform = 0;
                    break;
                case 5:
                    this.transform = 5;
                    break;
                case 6:
                    this.transform = 3;
                    break;
                case 7:
                    this.transform = 6;
                    break;
            }
        } else
            switch (rotation) {
                case 0:
                    this.transform = 0;
                    break;
                case 1:
                    this.transform = 5;
                    break;
                case 2:
                    this.transform = 3;
                    break;
                case 3:
                    this.transform = 6;
                    break;
                case 4:
                    this.transform = 2;
                    break;
                case 5:
                    this.transform = 7;
                    break;
                case 6:
                    this.transform = 1;
                    break;
                case 7:
                    this.transform = 4;
                    break;
            }
    }

    /**
     * Element 0 of a clip row is not read here; elements 1 to 4 are the x, y, width and height of
     * the source region.
     */
    private void setClip(int[] clip) {
        this.clipX = clip[1];
        this.clipY = clip[2];
        this.clipWidth = clip[3];
        this.clipHeight = clip[4];
    }

    /**
     * Types 2 and 3 draw from the shared slot 2, which matches how steps 20 and 28 load that slot
     * once.
     */
    private void setImageSlot(int type) {
        switch (type) {
            case 2:
            case 3:
                this.imageSlot = 2;
                break;
            default:
                this.imageSlot = type;
                break;
        }
    }

    /**
     * Staged loading, one step per game.actionState value. 18 creates the tables and must come
     * first. 20 collects types needing images. 26 loads their data. 22 and 24 load sprites and AI.
     * 28, 30 and 34 decode images for types 0-3, 4-7 and 8-14. 38 creates and places actors, 40
     * attaches level data and 42 creates CPUs. Each of 38, 40 and 42 needs the one before it.
     */
    public final void onStateChanged(int[][] spawns) {
        int idx;
        switch (this.game.actionState) {
            case 18:
                // actors is created once. After clearActors it still holds types 0 and 1, while
                // tileImages is recreated here because clearActors nulls it.
                if (this.tileImages == null) {
                    this.tileImages = new Image[15];
                }
                if (this.actors == null) {
                    this.actors = new Player2[15][];
                }
                allocateActors(spawns);
                return;
            case 19:
                // Re-arms the exit check in update for the new stage.
                this.exitTriggered = false;
                return;
            case 20:
                this.sharedSlotQueued = false;
                for (idx = 0; idx < this.actors.length; idx++) {
                    if (this.actors[idx] != null) {
                        // Types 2 and 3 share image slot 2, so only one entry for slot 2 is
                        // queued, flagged by sharedSlotQueued. imageTypes keeps growing until
                        // action 34 zeroes imageTypeCount, and it has 15 slots.
                        if ((idx < 2) || (idx > 3)) {
                            if (this.tileImages[idx] == null) {
                                this.imageTypes[this.imageTypeCount] = idx;
                                this.imageTypeCount++;
                            }
                        } else if ((this.tileImages[2] == null) && (!this.sharedSlotQueued)) {
                            this.imageTypes[this.imageTypeCount] = 2;
                            this.sharedSlotQueued = true;
                            this.imageTypeCount++;
                        }
                    }
                }
                return;
            case 32:
            case 36:
                return;
            case 34:
                // Decodes types 8 to 14, one image each. Each byte buffer is dropped right after
                // decoding so it is not kept beside the image, and a type that fails to decode
                // keeps a null slot.
                for (idx = 8; idx < this.actors.length; idx++) {
                    if ((this.actors[idx] != null) && (this.tileImages[idx] == null)) {
                        loadImage(this.tileImages, this.spriteBuffer.spriteImages[idx], idx);
                        this.spriteBuffer.spriteImages[idx] = null;
                    }
                }
                // Step 34 is the last image step, so the queue built at step 20 is emptied here
                // for the next load.
                this.imageTypeCount = 0;
                return;
            case 30:
                for (idx = 4; idx < 8; idx++) {
                    if ((this.actors[idx] != null) && (this.tileImages[idx] == null)) {
                        loadImage(this.tileImages, this.spriteBuffer.spriteImages[idx], idx);
                        this.spriteBuffer.spriteImages[idx] = null;
                    }
                }
                return;
            case 28:
                // Types 0 to 3. Whichever of types 2 and 3 comes first decodes buffer 2 into slot
                // 2 and clears the buffer, and the other then finds the slot filled.
                for (idx = 0; idx < 4; idx++) {
                    if (this.actors[idx] != null) {
                        if ((idx < 2) || (idx > 3)) {
                            if (this.tileImages[idx] == null) {
                                loadImage(this.tileImages, this.spriteBuffer.spriteImages[idx], idx);
                                this.spriteBuffer.spriteImages[idx] = null;
                            }
                        } else if (this.tileImages[2] == null) {
                            loadImage(this.tileImages, this.spriteBuffer.spriteImages[2], 2);
                            this.spriteBuffer.spriteImages[2] = null;
                        }
                    }
                }
                return;
            case 26:
                // Loads image bytes for the queued types into spriteBuffer.spriteImages, which
                // steps 28, 30 and 34 decode. It therefore has to run after step 20 and before
                // those steps.
                this.spriteBuffer.loadSpriteImages(this.imageTypes, this.imageTypeCount);
                return;
            case 24:
                this.spriteBuffer.loadSpriteAI(this.activeTypes, this.activeTypeCount, this.actors.length);
                return;
            case 23:
                return;
            case 22:
                // Type 3 has no sprite tables of its own and asks for type 2's instead. When type
                // 2 is present, its own entry already requests them.
                for (idx = 0; idx < this.activeTypeCount; idx++) {
                    if (this.activeTypes[idx] == 3) {
                        if (this.actors[2] == null) {
                            this.spriteTypes[this.spriteTypeCount] = 2;
                            this.spriteTypeCount++;
                        }

                    } else {
                        this.spriteTypes[this.spriteTypeCount] = this.activeTypes[idx];
                        this.spriteTypeCount++;
                    }
                }
                this.spriteBuffer.loadSprites(this.spriteTypes, this.spriteTypeCount, this.actors.length, 0);
                return;
            case 21:
            default:
                break;
            case 40:
                // Hands every instance its type's frame tables from spriteBuffer, with type-3
                // instances getting type 2's tables.
                for (idx = 0; idx < this.actors.length; idx++) {
                    if (this.actors[idx] != null) {
                        for (int sub = 0; sub < this.actors[idx].length; sub++) {
                            if (idx == 3) {
                                this.actors[idx][sub].setFrameData(this.spriteBuffer.clipRects[2],
                                        this.spriteBuffer.frameParts[2], this.spriteBuffer.animFrames[2],
                                        this.spriteBuffer.stateAnims[2], this.spriteBuffer.hitBoxes[2],
                                        this.spriteBuffer.stateLengths[2]);
                            } else {
                                this.actors[idx][sub].setFrameData(this.spriteBuffer.clipRects[idx],
                                        this.spriteBuffer.frameParts[idx], this.spriteBuffer.animFrames[idx],
                                        this.spriteBuffer.stateAnims[idx], this.spriteBuffer.hitBoxes[idx],
                                        this.spriteBuffer.stateLengths[idx]);
                            }
                        }
                    }
                }
                // playerLogic exists only when group 0 does. update() calls it without a check, so
                // action 40 must have run with group 0 allocated.
                if (this.actors[0] != null) {
                    this.playerLogic = new StageController(this.actors[0][0], this.actors, this.random);
                    this.playerLogic.setTables(this.spriteBuffer.events[0],
                            this.spriteBuffer.transitions[0]);
                    this.actors[0][0].rangeTable = this.rangeTable;
                    return;
                }
                break;
            case 38:
                // Creates only missing instances, so instances kept from before keep their state
                // apart from what placeSpawns overwrites. New instances start from their type's
                // template row.
                for (idx = 0; idx < this.actors.length; idx++) {
                    if (this.actors[idx] != null) {
                        for (int sub = 0; sub < this.actors[idx].length; sub++) {
                            if (this.actors[idx][sub] == null) {
                                this.actors[idx][sub] = new Player2(this.stage, this.game, this.random);
                                this.actors[idx][sub].loadState(this.actorTemplates[idx]);
                            }
                        }
                    }
                }
                // Spawns are applied only after every instance exists, because type-11 rows also
                // position a type-12 instance.
                placeSpawns(spawns);
                // The animation tables are replaced rather than cleared, so every instance, kept
                // or new, restarts at frame 0 with lastState and lastFacing at 0.
                this.animIndex = new int[this.actors.length][];
                this.frameCounter = new int[this.actors.length][];
                this.frameIndex = new int[this.actors.length][];
                this.lastState = new int[this.actors.length][];
                this.lastFacing = new int[this.actors.length][];
                for (idx = 0; idx < this.actors.length; idx++) {
                    if (this.actors[idx] != null) {
                        this.animIndex[idx] = new int[this.actors[idx].length];
                        this.frameCounter[idx] = new int[this.actors[idx].length];
                        this.frameIndex[idx] = new int[this.actors[idx].length];
                        this.lastState[idx] = new int[this.actors[idx].length];
                        this.lastFacing[idx] = new int[this.actors[idx].length];
                        for (int sub = 0; sub < this.actors[idx].length; sub++) {
                            this.animIndex[idx][sub] = 0;
                            this.frameCounter[idx][sub] = 0;
                            this.frameIndex[idx][sub] = 0;
                            this.lastState[idx][sub] = 0;
                            this.lastFacing[idx][sub] = 0;
                        }
                    }
                }

                break;
            case 42:
                // Starts at type 1 because the player is driven by playerLogic. Types 8, 9 and 14
                // get no CPU here. update never calls the CPU for those three, but it does for
                // every other enabled type outside state 14, so step 42 must come before the first
                // update.
                for (idx = 1; idx < this.actors.length; idx++) {
                    if (this.actors[idx] != null) {
                        for (int sub = 0; sub < this.actors[idx].length; sub++) {
                            switch (idx) {
                                case 1:
                                case 2:
                                case 3:
                                case 6:
                                case 7:
                                case 11:
                                case 12:
                                case 13:
                                    // These types get both events and transitions, and initCpu
                                    // sees the whole actors array.
                                    this.actors[idx][sub].initCpu(this.actors);
                                    this.actors[idx][sub].cpu.events = this.spriteBuffer.events[idx];
                                    this.actors[idx][sub].cpu.transitions = this.spriteBuffer.transitions[idx];
                                    break;
                                // Types 4 and 10 get only an events table; their transitions stay
                                // as initCpu left them.
                                case 4:
                                case 10:
                                    this.actors[idx][sub].initCpu(this.actors);
                                    this.actors[idx][sub].cpu.events = this.spriteBuffer.events[idx];
                                    break;
                                // Type 5 is the only type that also receives triggers.
                                case 5:
                                    this.actors[idx][sub].initCpu(this.actors);
                                    this.actors[idx][sub].cpu.events = this.spriteBuffer.events[idx];
                                    this.actors[idx][sub].cpu.triggers = this.spriteBuffer.triggers[idx];
                                    this.actors[idx][sub].cpu.transitions = this.spriteBuffer.transitions[idx];
                                    break;
                                case 8:
                                case 9:
                            }

                        }

                    }
                }

            case 41:
        }

    }

    /**
     * Moves cooldown down to 0 and turnTimer one step toward 0 from either side: -3 becomes -2 and
     * 3 becomes 2.
     */
    private void tickTimers() {
        if (this.cooldown > 0) {
            this.cooldown--;
        }
        if (this.turnTimer > 0) {
            this.turnTimer--;
        }
        if (this.turnTimer < 0) {
            this.turnTimer++;
        }
        // Any player state other than 20 or 30 ends the remembered double-press result.
        if ((this.actors[0][0].state[1] != 20) && (this.actors[0][0].state[1] != 30)) {
            this.actionState = 0;
        }
    }

    /**
     * Drops every actor, including the player, along with all images and animation tables, so the
     * next load starts from step 18 with nothing kept.
     */
    public final void releaseResources() {
        this.tileImages = null;
        this.actors = null;
        this.playerLogic = null;
        this.animIndex = null;
        this.frameCounter = null;
        this.frameIndex = null;
        this.lastState = null;
        this.lastFacing = null;
        this.spriteBuffer.release();
    }

    /**
     * Like releaseResources, but keeps types 0 and 1, so the player and the type-1 actor carry
     * their Player2 state into the next stage. Step 38 then only re-places them.
     */
    public final void clearActors() {
        this.tileImages = null;
        if (this.actors != null) {
            for (int t = 2; t < this.actors.length; t++) {
                this.actors[t] = null;
            }
        }
        this.playerLogic = null;
        this.animIndex = null;
        this.frameCounter = null;
        this.frameIndex = null;
        this.lastState = null;
        this.lastFacing = null;
        this.spriteBuffer.release();
    }

    /**
     * Reads key masks from KeyState and turns them into changeState requests; dir 0 and 1 are the
     * two facings, and 2 is passed where facing should not change. Several requests can be sent in
     * one call, and later ones see the player state left by earlier ones.
     */
    public final void handleInput() {
        // The first block runs only in calls where none of masks 1, 2048 or 1024 was pressed.
        if ((!KeyState.wasPressed(1)) && (!KeyState.wasPressed(2048))
                && (!KeyState.wasPressed(1024))) {
            if (KeyState.wasPressed(4100)) {
                changeState(2, 2);
            } else if (KeyState.wasPressed(16400)) {
                // A second press of mask 16400 while turnTimer is between 1 and 5, with the player
                // inactive and state[43] above 0, sends request 7. Otherwise the press restarts
                // the window at 5 and sends request 4.
                if ((this.turnTimer > 0) && (this.turnTimer < 6) && (!this.actors[0][0].active)
                        && (this.actors[0][0].state[43] > 0)) {
                    this.actionState = 7;
                    changeState(7, 0);
                } else {
                    this.actionState = 4;
                    this.turnTimer = 5;
                    changeState(4, 0);
                }
            } else if (KeyState.wasPressed(32832)) {
                // Mirror of the block above for mask 32832: its window runs from -5 up to -1 and
                // yields request 9, or the press restarts it at -5 with request 6.
                if ((this.turnTimer > -6) && (this.turnTimer < 0) && (!this.actors[0][0].active)
                        && (this.actors[0][0].state[43] > 0)) {
                    this.actionState = 9;
                    changeState(9, 1);
                } else {
                    this.actionState = 6;
                    this.turnTimer = -5;
                    changeState(6, 1);
                }
            }
        }
        // Holding a direction repeats request 4 or 6 on every call unless actionState holds the
        // matching double-press result.
        if ((KeyState.isHeld(16400)) && (this.actionState != 7)) {
            changeState(4, 0);
        }
        if ((KeyState.isHeld(32832)) && (this.actionState != 9)) {
            changeState(6, 1);
        }
        // Only the first matching branch of this chain runs per call, in the order shown.
        if (KeyState.wasPressed(2)) {
            changeState(1, 0);
        } else if (KeyState.wasPressed(8)) {
            changeState(3, 1);
        } else if ((KeyState.wasPressed(262176)) && (!this.actionConsumed)) {
            changeState(5, 2);
        } else if (KeyState.isHeld(8448)) {
            changeState(8, 2);
            // Also sets the viewport's followSpeedY to 12 for as long as mask 8448 is held.
            this.viewport.followSpeedY = 12;
        } else if (KeyState.wasPressed(512)) {
            // Mask 512 picks request 7 or 9 from the player's facing and passes dir 2, so the
            // facing stays. Nothing is sent while the player is active or state[43] is 0 or less.
            if ((this.actors[0][0].state[2] == 0) && (!this.actors[0][0].active)
                    && (this.actors[0][0].state[43] > 0)) {
                changeState(7, 2);
            } else if ((this.actors[0][0].state[2] == 1) && (!this.actors[0][0].active)
                    && (this.actors[0][0].state[43] > 0)) {
                changeState(9, 2);
            }

        } else if ((KeyState.wasPressed(131072)) && (this.actors[0][0].state[1] != 14)) {
            this.game.currentScreen = 3;
            this.game.gameMenu.state = 20;
            this.game.gameMenu.dialogQuestionCount = 0;
            this.game.gameMenu.selectedIndex = 0;
        } else if ((KeyState.wasPressed(65536)) && (this.actors[0][0].state[1] != 14)) {
            this.game.currentScreen = 3;
            this.game.gameMenu.state = 11;
            this.game.gameMenu.dialogQuestionCount = 0;
            this.game.gameMenu.selectedIndex = 0;
        }
        // Holding mask 4100 in state 22 repeats request 2 on each call, which steps the climbing
        // animation one tick per call.
        if ((KeyState.isHeld(4100)) && (this.actors[0][0].state[1] == 22)) {
            changeState(2, 2);
        }
        // Releasing mask 4100 sends request 0 when the player is inactive, is in state 22, or
        // released masks 32832 and 16400 in this same call.
        if ((KeyState.wasReleased(4100))
                && ((!this.actors[0][0].active)
                        || ((KeyState.wasReleased(32832)) && (KeyState.wasReleased(16400)))
                        || (this.actors[0][0].state[1] == 22))) {
            changeState(0, 2);
        }
        // Releasing any listed mask sends request 0. Releasing 8448 while inactive also sets the
        // viewport's falling flag.
        if ((KeyState.wasReleased(32832)) || (KeyState.wasReleased(16400))
                || (KeyState.wasReleased(8448)) || (KeyState.wasReleased(2))
                || (KeyState.wasReleased(8)) || (KeyState.wasReleased(512))
                || (KeyState.wasReleased(128)) || (KeyState.wasReleased(262176))) {
            changeState(0, 2);
            if ((KeyState.wasReleased(8448)) && (!this.actors[0][0].active)) {
                this.viewport.falling = true;
            }
        }
        // Cleared on every call, so a request-5 block set before this call applies to this call
        // only.
        this.actionConsumed = false;
    }

    /**
     * Applies one request to the player by changing its state[1] and motion fields. Request 0 is
     * key release; 1 and 3 start a jump and set sideways speed; 2 is climb or jump; 4 and 6 give
     * state 3; 5 is gated on type 1; 7 and 9 give state 30; 8 gives state 24 or 0. Each request
     * acts only from certain current states, so it may change nothing, and dir 2 leaves facing
     * alone where that is checked.
     */
    public final void changeState(int request, int dir) {
        // feetOffset is reset on every call, even one ignored below; only request 8 lowers it to
        // 50.
        this.viewport.feetOffset = 112;

        // States 14 and 31 accept no request.
        if ((this.actors[0][0].state[1] == 14) || (this.actors[0][0].state[1] == 31)) {
            return;
        }
        switch (request) {
            // Request 0. In states 3, 20, 23, 30 and 34, an inactive player returns to state 0
            // with its motion cleared. In 4 and 5, an active player loses 2 of state[26] per call,
            // down to 0, and gets gravity 3. In 22 and 24, state[27] is zeroed unless allowFall is
            // set. States 26 and 27 resolve their charge below, and all others return unchanged.
            case 0:
                switch (this.actors[0][0].state[1]) {
                    case 3:
                    case 20:
                    case 23:
                    case 30:
                    case 34:
                        if (!this.actors[0][0].active) {
                            this.actors[0][0].state[1] = 0;
                            this.actors[0][0].state[30] = 0;
                            this.actors[0][0].state[26] = 0;
                            this.actors[0][0].accel = 0;
                        }
                        break;
                    case 4:
                    case 5:
                        if (this.actors[0][0].active) {
                            if (this.actors[0][0].state[26] != 0) {
                                this.actors[0][0].state[26] -= 2;
                                if (this.actors[0][0].state[26] < 0) {
                                    this.actors[0][0].state[26] = 0;
                                }
                            }
                            this.actors[0][0].gravity = 3;
                        }
                        break;
                    case 22:
                    case 24:
                        if (!this.actors[0][0].allowFall) {
                            this.actors[0][0].state[27] = 0;
                        }
                        break;
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 21:
                    case 25:
                    case 28:
                    case 29:
                    case 31:
                    default:
                        return;
                    // The charge in state[5] decides the outcome: 60 gives state 16, 30 gives
                    // state 7, and 3 gives state 7 with the charge raised to 10. A charge of 0
                    // keeps the current state while still clearing state[30].
                    case 26:
                    case 27:
                        if (this.actors[0][0].state[5] > 50) {
                            this.actors[0][0].state[1] = 16;
                        } else if (this.actors[0][0].state[5] > 0) {
                            this.actors[0][0].state[1] = 7;
                            if (this.actors[0][0].state[5] < 10) {
                                this.actors[0][0].state[5] = 10;
                            }
                        }
                        this.actors[0][0].state[30] = 0;
                }
                return;
            // Requests 1 and 3. From a ground or climbing state with jumpCount 0, the player
            // enters state 4 with state[27] at -19, or -15 when attached to a type-8 host. From
            // state 4 or 5, a second press enters state 21, once per jump.
            case 1:
            case 3:
                switch (this.actors[0][0].state[1]) {
                    case 0:
                    case 3:
                    case 6:
                    case 20:
                    case 22:
                    case 23:
                    case 24:
                    case 26:
                    case 27:
                    case 30:
                        // jumpCount 0 is the only way in. It becomes 1 here and 2 on the second
                        // action, and gravity is set to 3 in both cases.
                        if (this.actors[0][0].jumpCount == 0) {
                            this.actors[0][0].active = true;
                            this.actors[0][0].secondJumpUsed = false;
                            this.actors[0][0].state[1] = 4;
                            this.actors[0][0].state[30] = 0;
                            this.actors[0][0].state[5] = 0;
                            this.actors[0][0].jumpCount = 1;
                            this.actors[0][0].state[27] = -19;
                            if ((this.actors[0][0].attached) && (this.actors[0][0].hostGroup == 8)) {
                                this.actors[0][0].state[27] = -15;
                            }
                            this.actors[0][0].gravity = 3;
                        }
                        break;
                    case 4:
                    case 5:
                        if ((this.actors[0][0].state[42] > 0) && (this.actors[0][0].active)
                                && (!this.actors[0][0].blocked) && (!this.actors[0][0].secondJumpUsed)) {
                            // secondJumpUsed allows this second action only once. It is cleared again
                            // when a new jump or climb starts.
                            this.actors[0][0].secondJumpUsed = true;
                            this.actors[0][0].state[1] = 21;
                            this.actors[0][0].state[30] = 0;
                            this.actors[0][0].jumpCount = 2;
                            this.actors[0][0].state[27] = -19;
                            // On a type-8 host, the second press becomes an ordinary first jump:
                            // state 4, jumpCount 1 and -15. secondJumpUsed stays set.
                            if ((this.actors[0][0].attached) && (this.actors[0][0].hostGroup == 8)) {
                                this.actors[0][0].state[27] = -15;
                                this.actors[0][0].state[1] = 4;
                                this.actors[0][0].jumpCount = 1;
                            }
                            this.actors[0][0].gravity = 3;
                        }
                        break;
                }
                // In these states the request ends here, without changing direction or speed.
                if ((this.actors[0][0].state[1] == 7) || (this.actors[0][0].state[1] == 8)
                        || (this.actors[0][0].state[1] == 9)
                        || (this.actors[0][0].state[1] == 10)
                        || (this.actors[0][0].state[1] == 16)
                        || (this.actors[0][0].state[1] == 17)
                        || (this.actors[0][0].state[1] == 26)
                        || (this.actors[0][0].state[1] == 27)
                        || (this.actors[0][0].state[1] == 31)) {
                    return;
                }
                // An active, unblocked player gets state[26] 6 with accel cleared and turns to
                // dir.
                if ((this.actors[0][0].active) && (!this.actors[0][0].blocked)) {
                    this.actors[0][0].state[26] = 6;
                    this.actors[0][0].accel = 0;
                    this.actors[0][0].setDirection(dir);
                }
                // Every state except 11, 14, 18 and 19 clears attached, allowFall and holdTimer,
                // which lets go of any host.
                if ((this.actors[0][0].state[1] != 11) && (this.actors[0][0].state[1] != 14)
                        && (this.actors[0][0].state[1] != 18)
                        && (this.actors[0][0].state[1] != 19)) {
                    this.actors[0][0].attached = false;
                    this.actors[0][0].allowFall = false;
                    this.actors[0][0].holdTimer = 0;
                }
                return;

            // Request 2 runs up to three stages in order: a second jump from state 4 or 5, then
            // climbing, then a ground jump. Each stage sees the state left by the ones before it.
            case 2:
                if ((this.actors[0][0].state[42] > 0) && (this.actors[0][0].active)
                        && (!this.actors[0][0].blocked)
                        && ((this.actors[0][0].state[1] == 4) || (this.actors[0][0].state[1] == 5))
                        && (!this.actors[0][0].secondJumpUsed)) {
                    this.actors[0][0].secondJumpUsed = true;
                    this.actors[0][0].state[1] = 21;
                    this.actors[0][0].state[30] = 0;
                    this.actors[0][0].jumpCount = 2;
                    this.actors[0][0].state[27] = -19;
                    if ((this.actors[0][0].attached) && (this.actors[0][0].hostGroup == 8)) {
                        this.actors[0][0].state[27] = -15;
                        this.actors[0][0].state[1] = 4;
                        this.actors[0][0].jumpCount = 1;
                    }
                    this.actors[0][0].state[26] = 0;
                    this.actors[0][0].accel = 0;
                    this.actors[0][0].gravity = 3;
                }
                // When not yet climbing, the player starts state 22 only if it is touching an
                // in-view type-13 actor and is not in 18 or 19. attachToClimbable also records
                // that host.
                if (((this.actors[0][0].state[1] != 22) && (this.actors[0][0].state[1] != 24))
                        || (this.actors[0][0].allowFall)) {
                    if (!this.actors[0][0].allowFall) {
                        if ((this.actors[0][0].state[1] != 18)
                                && (this.actors[0][0].state[1] != 19)) {
                            if (attachToClimbable(2)) {
                                this.actors[0][0].active = true;
                                this.actors[0][0].gravity = 0;
                                this.actors[0][0].accel = 0;
                                this.actors[0][0].state[1] = 22;
                                this.actors[0][0].secondJumpUsed = false;
                                this.actors[0][0].jumpCount = 0;
                                this.actors[0][0].state[30] = 0;
                                this.actors[0][0].state[27] = -4;
                                this.actors[0][0].state[26] = 0;
                            }
                        }
                    }
                } else {
                    // Already climbing without allowFall: the press keeps state 22 and adds one to
                    // frameCounter, since updateAnimation does not count ticks in 22 or 24. If the
                    // player is attached but no longer touching a type-13 actor, it drops to state
                    // 0, and with jumpCount 0 the check below then starts a jump in the same call.
                    this.actors[0][0].active = true;
                    this.frameCounter[0][0] += 1;
                    this.actors[0][0].state[1] = 22;
                    this.actors[0][0].secondJumpUsed = false;
                    this.actors[0][0].state[30] = 0;
                    this.actors[0][0].state[27] = -4;
                    this.actors[0][0].state[26] = 0;
                    this.actors[0][0].gravity = 0;
                    this.actors[0][0].accel = 0;
                    if ((this.actors[0][0].attached)
                            && (!attachToClimbable(2))) {
                        this.actors[0][0].state[1] = 0;
                        this.actors[0][0].state[27] = 0;
                    }
                }
                // A jump starts only with jumpCount at 0 and from a ground state; state 26 counts
                // only with a charge above 4.
                if ((this.actors[0][0].jumpCount != 0)
                        || ((this.actors[0][0].state[1] != 0)
                                && (this.actors[0][0].state[1] != 3)
                                && (this.actors[0][0].state[1] != 6)
                                && (this.actors[0][0].state[1] != 20)
                                && (this.actors[0][0].state[1] != 23)
                                && (this.actors[0][0].state[1] != 30)
                                && (((this.actors[0][0].state[1] != 26)
                                        || (this.actors[0][0].state[5] <= 4)))
                                && (this.actors[0][0].state[1] != 27))) {
                    break;
                }
                this.actors[0][0].active = true;
                this.actors[0][0].secondJumpUsed = false;
                this.actors[0][0].state[26] = 0;
                this.actors[0][0].state[1] = 4;
                this.actors[0][0].state[30] = 0;
                this.actors[0][0].state[5] = 0;
                this.actors[0][0].accel = 0;
                this.actors[0][0].jumpCount = 1;
                // A state[27] already below -19, such as -25, is kept, while the -4 left by
                // climbing is replaced by -19.
                if (this.actors[0][0].state[27] > -19) {
                    this.actors[0][0].state[27] = -19;
                }
                if ((this.actors[0][0].attached) && (this.actors[0][0].hostGroup == 8)) {
                    this.actors[0][0].state[27] = -15;
                }
                // A jump always ends attachment, after the host check above has used it.
                this.actors[0][0].attached = false;
                this.actors[0][0].holdTimer = 0;
                this.actors[0][0].gravity = 3;
                break;

            // Requests 4 and 6 (dir 0 and 1). From a ground or climbing state, the player enters
            // state 3 with state[26] at 6 plus speedBonus and allowFall cleared.
            case 4:
            case 6:
                switch (this.actors[0][0].state[1]) {
                    case 0:
                    case 3:
                    case 6:
                    case 20:
                    case 22:
                    case 23:
                    case 24:
                    case 26:
                    case 27:
                    case 30:
                        this.actors[0][0].state[1] = 3;
                        this.actors[0][0].state[30] = 0;
                        this.actors[0][0].state[5] = 0;
                        this.actors[0][0].allowFall = false;
                        this.actors[0][0].state[26] = (6 + this.speedBonus);
                        break;
                }
                // Outside the listed states, the player turns to dir unless dir is 2 or it is in
                // 30, 20 or 12. An active, unblocked player then gets state[26] 6, which replaces
                // the 6 plus speedBonus set above.
                if ((this.actors[0][0].state[1] != 7) && (this.actors[0][0].state[1] != 8)
                        && (this.actors[0][0].state[1] != 9)
                        && (this.actors[0][0].state[1] != 10)
                        && (this.actors[0][0].state[1] != 16)
                        && (this.actors[0][0].state[1] != 17)
                        && (this.actors[0][0].state[1] != 26)
                        && (this.actors[0][0].state[1] != 27)
                        && (this.actors[0][0].state[1] != 31)) {
                    if ((dir != 2) && (this.actors[0][0].state[1] != 30)
                            && (this.actors[0][0].state[1] != 20)
                            && (this.actors[0][0].state[1] != 12)) {
                        this.actors[0][0].setDirection(dir);
                    }
                    if ((this.actors[0][0].active) && (!this.actors[0][0].blocked)) {
                        this.actors[0][0].state[26] = 6;
                    }
                }
                // Moving sideways lets go of a type-13 host but of no other kind.
                if ((this.actors[0][0].attached) && (this.actors[0][0].hostGroup == 13)) {
                    this.actors[0][0].attached = false;
                    this.actors[0][0].holdTimer = 0;
                }
                break;

            // Request 5 acts only while type 1 exists and its first instance is in state 14. From
            // states 0 to 3 or 6 it gives state 26; from 4 or 5 it gives state 7 with state[5] at
            // 10.
            case 5:
                switch (this.actors[0][0].state[1]) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 6:
                        if ((this.actors[1] != null) && (this.actors[1][0].state[1] == 14)) {
                            this.actors[0][0].state[1] = 26;
                            this.actors[0][0].state[30] = 0;
                        }
                        break;
                    case 4:
                    case 5:
                        if ((this.actors[1] != null) && (this.actors[1][0].state[1] == 14)) {
                            this.actors[0][0].state[1] = 7;
                            this.actors[0][0].state[5] = 10;
                            this.actors[0][0].state[30] = 0;
                        }
                        break;
                }
                break;

            // Requests 7 and 9 enter state 30 from ground or climbing states unless the player is
            // blocked. From 20 or 30 they restart state 30's tick count.
            case 7:
            case 9:
                switch (this.actors[0][0].state[1]) {
                    case 0:
                    case 3:
                    case 6:
                    case 22:
                    case 23:
                    case 24:
                    case 26:
                    case 27:
                        if (!this.actors[0][0].blocked) {
                            this.actors[0][0].state[1] = 30;
                            this.actors[0][0].state[30] = 0;
                            this.actors[0][0].state[5] = 0;
                            if (dir != 2) {
                                this.actors[0][0].setDirection(dir);
                            }
                        }
                        break;
                    case 30:
                    case 20:
                        this.actors[0][0].state[1] = 30;
                        this.actors[0][0].state[30] = 0;
                        break;
                }

                break;
            // Request 8 while climbing without allowFall gives state 24 with state[27] 4,
            // jumpCount 0 and one animation step, the same kind of step request 2 gives in state
            // 22.
            case 8:
                if (((this.actors[0][0].state[1] == 22) || (this.actors[0][0].state[1] == 24))
                        && (!this.actors[0][0].allowFall)) {
                    this.actors[0][0].gravity = 0;
                    this.actors[0][0].accel = 0;
                    this.frameCounter[0][0] += 1;
                    this.actors[0][0].state[1] = 24;
                    this.viewport.feetOffset = 50;
                    this.actors[0][0].jumpCount = 0;
                    this.actors[0][0].state[30] = 0;
                    this.actors[0][0].state[27] = 4;
                    this.actors[0][0].state[26] = 0;
                    // attachToClimbable also attaches on success, so this test changes attached,
                    // hostIndex and hostGroup. If already attached and the check fails, the state
                    // falls back to 0.
                    if ((!this.actors[0][0].attached) || (attachToClimbable(8))) {
                        break;
                    }
                    this.actors[0][0].state[1] = 0;
                    this.actors[0][0].state[30] = 0;
                    break;
                }

                // These states ignore request 8 when the player is not climbing.
                if ((this.actors[0][0].state[1] == 7) || (this.actors[0][0].state[1] == 8)
                        || (this.actors[0][0].state[1] == 9)
                        || (this.actors[0][0].state[1] == 10)
                        || (this.actors[0][0].state[1] == 16)
                        || (this.actors[0][0].state[1] == 17)
                        || (this.actors[0][0].state[1] == 18)
                        || (this.actors[0][0].state[1] == 19)
                        || (this.actors[0][0].state[1] == 12)) {
                    return;
                }
                // From other states, a player at least 10 above a touching type-13 actor starts
                // state 24 with state[27] 10. With the host at y 200, a player at y 190 attaches
                // but one at 195 does not.
                if (attachToClimbable(8)) {
                    this.actors[0][0].active = true;
                    this.actors[0][0].gravity = 0;
                    this.actors[0][0].accel = 0;
                    this.actors[0][0].state[1] = 24;
                    this.viewport.feetOffset = 50;
                    this.actors[0][0].state[30] = 0;
                    this.actors[0][0].state[27] = 10;
                    this.actors[0][0].state[26] = 0;
                    break;
                }
                // Failing that, states 0, 26 and 27 fall back to state 0 with feetOffset 50.
                if ((this.actors[0][0].state[1] != 0) && (this.actors[0][0].state[1] != 26)
                        && (this.actors[0][0].state[1] != 27)) {
                    break;
                }
                this.actors[0][0].state[30] = 0;
                this.actors[0][0].state[1] = 0;
                this.viewport.feetOffset = 50;
        }
    }

    /**
     * Per-tick player charge and type-1 logic, called from update after playerLogic. States 26 and
     * 27 build state[5] by 5 a tick up to state[12]; with state[12] at 42, 40 becomes 42 rather
     * than 45. State 16 launches the type-1 actor when state[30] is 1. Other states drain state[5]
     * by 2 a tick to 0 and keep the type-1 actor aligned during states 8 to 11.
     */
    private void updateMovement() {
        if ((this.actors[0][0].state[1] == 26) || (this.actors[0][0].state[1] == 27)) {
            if (this.actors[0][0].state[5] < this.actors[0][0].state[12]) {
                this.actors[0][0].state[5] += 5;
                if (this.actors[0][0].state[5] >= this.actors[0][0].state[12]) {
                    this.actors[0][0].state[5] = this.actors[0][0].state[12];
                }
            }
        } else if (this.actors[0][0].state[1] == 16) {
            // The charge picks the type-1 actor's launch. Above 80 it enters state 30 with frame
            // 14 at x - 28 + (state[10] + 10) * facing; above 50 it enters state 20 with frame 23
            // at x - 14 + (state[10] - 20) * facing. With facing 1, state[10] 28 and x 100, the
            // first gives 110. Either way the charge is zeroed.
            if (this.actors[0][0].state[30] == 1) {
                if (this.actors[0][0].state[5] > 80) {
                    this.actors[0][0].state[37] = 17;
                    this.actors[1][0].state[1] = 30;
                    this.actors[1][0].state[31] = 14;
                    this.actors[1][0].state[30] = 0;
                    this.actors[1][0].state[2] = this.actors[0][0].state[2];
                    this.actors[1][0].setPosition((this.actors[0][0].state[8] - 28)
                            + (this.actors[0][0].state[10] + 10) * this.actors[1][0].state[2],
                            this.actors[0][0].state[9] - 3, false);

                    this.actors[0][0].state[5] = 0;
                } else if (this.actors[0][0].state[5] > 50) {
                    this.actors[1][0].state[1] = 20;
                    this.actors[0][0].state[37] = 16;
                    this.actors[1][0].state[31] = 23;
                    this.actors[1][0].state[30] = 0;
                    this.actors[0][0].state[5] = 0;
                    this.actors[1][0].state[2] = this.actors[0][0].state[2];
                    this.actors[1][0].setPosition((this.actors[0][0].state[8] - 14)
                            + (this.actors[0][0].state[10] - 20) * this.actors[1][0].state[2],
                            this.actors[0][0].state[9] - 9, false);
                }
            }
        } else {
            if (this.actors[0][0].state[1] != 16) {
                this.actors[0][0].state[5] -= 2;
            }
            if (this.actors[0][0].state[5] < 0) {
                this.actors[0][0].state[5] = 0;
            }
            // In states 8 to 11, the type-1 actor copies the player's state, facing and y and
            // stands still. It sits at x - 1 + (player state[10] - its state[10] + 2) * facing,
            // and its frame is reset to 0 when above 13.
            if ((this.actors[0][0].state[1] >= 8) && (this.actors[0][0].state[1] <= 11)) {
                this.actors[1][0].state[9] = this.actors[0][0].state[9];
                this.actors[1][0].state[1] = this.actors[0][0].state[1];
                this.actors[1][0].state[2] = this.actors[0][0].state[2];
                this.actors[1][0].state[8] = (this.actors[0][0].state[8] - 1
                        + (this.actors[0][0].state[10] - this.actors[1][0].state[10] + 2)
                                * this.actors[1][0].state[2]);
                this.actors[1][0].state[26] = 0;
                this.actors[1][0].accel = 0;
                if (this.actors[1][0].state[31] > 13) {
                    this.actors[1][0].state[31] = 0;
                }
                // When the charge runs out outside state 11, the player moves to 11 with state[30]
                // at 1. A player in 11 with state[30] at 1 puts the type-1 actor into state 8.
                if ((this.actors[0][0].state[1] == 11) && (this.actors[0][0].state[30] == 1)) {
                    this.actors[1][0].state[1] = 8;
                } else if ((this.actors[0][0].state[5] <= 0) && (this.actors[0][0].state[1] != 11)) {
                    this.actors[0][0].state[1] = 11;
                    this.actors[0][0].state[30] = 1;
                }
            } else if ((this.actors[1][0].state[1] >= 8) && (this.actors[1][0].state[1] <= 10)) {
                // Once the player leaves states 8 to 11, a type-1 actor still in 8 to 10 moves to
                // 11.
                this.actors[1][0].state[1] = 11;
                this.actors[1][0].state[30] = 0;
            }
        }
    }

    /**
     * Drives the three type-9 instances from type 6's state and its state[30] tick count.
     * allocateActors gives type 9 exactly three instances whenever type 6 exists, and the indexes
     * 0 to 2 here rely on that.
     */
    private void updateHelpers() {
        if (this.actors[6] != null) {
            // state[24] flags type 6 as below half of state[7]: with state[7] at 3000, a state[3]
            // of 1499 sets it and 1500 clears it.
            if (this.actors[6][0].state[3] < this.actors[6][0].state[7] / 2) {
                this.actors[6][0].state[24] = 1;
            } else {
                this.actors[6][0].state[24] = 0;
            }
            // In state 10 after 4 ticks, instance 0 is held each tick in state 0 at 25 right of
            // and 11 above type 6's position. At tick 25, setVelocity is given the player point (x
            // + 14, y - 20) and the instance point (x + 10, y - 10).
            if ((this.actors[6][0].state[1] == 10) && (this.actors[6][0].state[30] > 4)) {
                this.actors[9][0].state[1] = 0;
                this.actors[9][0].setPosition(this.actors[6][0].state[8] + 25,
                        this.actors[6][0].state[9] - 11, false);
                if (this.actors[6][0].state[30] == 25) {
                    this.actors[9][0].setVelocity(this.actors[0][0].state[8] + 14,
                            this.actors[9][0].state[8] + 10,
                            this.actors[0][0].state[9] - 20,
                            this.actors[9][0].state[9] - 10);
                }
            } else if (this.actors[6][0].state[1] == 20) {
                // In state 20, the tick count schedules the three instances. Tick 1 starts
                // instance 0 if it is in state 0 and, when state[24] is set, places instances 1
                // and 2. Ticks 9 and 24 aim instances 1 and 2 at the player, and ticks 16 and 31
                // start them in state 8 if they are in state 0.
                switch (this.actors[6][0].state[30]) {
                    case 1:
                        if (this.actors[9][0].state[1] == 0) {
                            this.actors[9][0].state[1] = 8;
                            this.actors[9][0].state[30] = 0;
                        }

                        if (this.actors[6][0].state[24] > 0) {
                            this.actors[9][1].state[1] = 0;
                            this.actors[9][1].setPosition(this.actors[6][0].state[8] + 25,
                                    this.actors[6][0].state[9] - 11, false);

                            this.actors[9][2].state[1] = 0;
                            this.actors[9][2].setPosition(this.actors[6][0].state[8] + 25,
                                    this.actors[6][0].state[9] - 11, false);
                        }
                        break;
                    case 9:
                        this.actors[9][1].setVelocity(this.actors[0][0].state[8] + 14,
                                this.actors[9][1].state[8] + 10,
                                this.actors[0][0].state[9] - 20,
                                this.actors[9][1].state[9] - 10);
                        break;
                    case 16:
                        if (this.actors[9][1].state[1] == 0) {
                            this.actors[9][1].state[1] = 8;
                            this.actors[9][1].state[30] = 0;
                        }

                        break;
                    case 24:
                        this.actors[9][2].setVelocity(this.actors[0][0].state[8] + 14,
                                this.actors[9][2].state[8] + 10,
                                this.actors[0][0].state[9] - 20,
                                this.actors[9][2].state[9] - 10);
                        break;
                    case 31:
                        if (this.actors[9][2].state[1] == 0) {
                            this.actors[9][2].state[1] = 8;
                            this.actors[9][2].state[30] = 0;
                        }

                        break;
                }

            } else if (this.actors[6][0].state[1] == 13) {
                // Type 6 in state 13 sends all three instances to state 14.
                this.actors[9][0].state[1] = 14;
                this.actors[9][1].state[1] = 14;
                this.actors[9][2].state[1] = 14;
            }
        }
    }

    /**
     * Keeps paired types in step: each type-3 instance carries the type-7 instance with the same
     * index, and type 5 restarts its single type-10 instance.
     */
    private void updateSubActors() {
        if (this.actors[3] != null) {
            for (int t = 0; t < this.actors[3].length; t++) {
                // While type 3's state[24] is 0, its type-7 instance follows it. The instance is
                // in state 0 unless type 3 is in 3 or 14, and in state 14 once type 3's state[3]
                // is 0 or less. It takes the same facing and sits at x + 14 * facing, y + 2, so x
                // 100 with facing 1 puts it at 114.
                if (this.actors[3][t].state[24] == 0) {
                    if ((this.actors[7][t].state[1] != 14) && (this.actors[7][t].state[1] != 12)) {
                        this.actors[7][t].state[1] = 0;
                        if ((this.actors[3][t].state[1] == 3) || (this.actors[3][t].state[1] == 14)) {
                            this.actors[7][t].state[1] = this.actors[3][t].state[1];
                        }
                        if (this.actors[3][t].state[3] <= 0) {
                            this.actors[7][t].state[1] = 14;
                        }
                        this.actors[7][t].state[2] = this.actors[3][t].state[2];
                        this.actors[7][t].state[8] = (this.actors[3][t].state[8] + this.actors[3][t].state[2] * 14);
                        this.actors[7][t].state[9] = (this.actors[3][t].state[9] + 2);
                    } else {
                        // Once type 7 reaches 12 or 14 on its own, type 3 sets state[24] to 1 and
                        // stops carrying it.
                        this.actors[3][t].state[24] = 1;
                    }
                } else if ((this.actors[3][t].state[24] == 1)
                        && (this.actors[7][t].state[1] != 14)
                        && (this.actors[7][t].state[1] != 12)) {
                    // With state[24] at 1, a type-7 instance not yet in 12 or 14 is put into state
                    // 12 once.
                    this.actors[7][t].state[1] = 12;
                    this.actors[7][t].state[30] = 0;
                }
            }
        }
        // Type 5 sets state[24] below a third of state[7], for example below 1000 when state[7] is
        // 3000.
        if (this.actors[5] != null) {
            if (this.actors[5][0].state[3] < this.actors[5][0].state[7] / 3) {
                this.actors[5][0].state[24] = 1;
            } else {
                this.actors[5][0].state[24] = 0;
            }
            // When type 5 shows frame 12 and its type-10 instance is in state 14, that instance
            // restarts in state 8 at type 5's y and at x + 21 * facing.
            if ((this.actors[5][0].state[31] == 12) && (this.actors[10][0].state[1] == 14)) {
                this.actors[10][0].state[1] = 8;
                this.actors[10][0].state[9] = this.actors[5][0].state[9];
                this.actors[10][0].state[8] = (this.actors[5][0].state[8] + this.actors[5][0].state[2] * 21);
                this.actors[10][0].state[2] = this.actors[5][0].state[2];
            }
        }
    }

    /**
     * Advances one instance's animation by a tick and writes the frame to show into state[31].
     * Non-player instances in state 14 are skipped, and only enabled instances or those in state
     * 12 or 13 advance.
     */
    private void updateAnimation(int group, int index) {
        if ((this.actors[group] != null) && (
        (group == 0) || (this.actors[group][index].state[1] != 14))) {
            if ((this.actors[group][index].enabled) || (this.actors[group][index].state[1] == 12)
                    || (this.actors[group][index].state[1] == 13)) {
                // A change of state or facing restarts the animation and zeroes state[28] and
                // state[29], the per-state tick counters that update maintains.
                if ((this.lastState[group][index] != this.actors[group][index].state[1])
                        || (this.lastFacing[group][index] != this.actors[group][index].state[2])) {
                    this.frameCounter[group][index] = 0;
                    this.frameIndex[group][index] = 0;
                    this.actors[group][index].state[28] = 0;
                    this.actors[group][index].state[29] = 0;
                    this.lastState[group][index] = this.actors[group][index].state[1];
                    this.lastFacing[group][index] = this.actors[group][index].state[2];
                }
                // stateAnims maps state to animation. Each animFrames frame is {ticks, frame id}. The
                // previous id goes to state[34] and the current one to state[31]. For example, {3,
                // 7} shows frame 7 for 3 ticks. Frames wrap to 0.
                this.animIndex[group][index] = this.actors[group][index].stateAnims[this.actors[group][index].state[1]];
                this.actors[group][index].state[34] = this.actors[group][index].state[31];
                this.actors[group][index].state[31] = this.actors[group][index].animFrames[this.animIndex[group][index]][this.frameIndex[group][index]][1];
                // States 22 and 24 do not count ticks here. Requests 2 and 8 in changeState add to
                // frameCounter[0][0] instead, so climbing frames move only with input.
                if ((this.actors[group][index].state[1] != 22)
                        && (this.actors[group][index].state[1] != 24)) {
                    this.frameCounter[group][index] += 1;
                }
                // state[31] was read before this step, so a frame switched here is shown from the
                // next call. A move into a state whose animation is shorter than frameIndex is
                // covered by the reset above.
                if (this.frameCounter[group][index] >= this.actors[group][index].animFrames[this.animIndex[group][index]][this.frameIndex[group][index]][0]) {
                    this.frameIndex[group][index] += 1;
                    this.frameCounter[group][index] = 0;
                    if (this.frameIndex[group][index] >= this.actors[group][index].animFrames[this.animIndex[group][index]].length) {
                        this.frameIndex[group][index] = 0;
                    }
                }
            }
        }
    }

    // Attaches the player to the first touching type-13 actor; for request 8 the player must be at least 10 above it.
    private boolean attachToClimbable(int request) {
        if (this.actors[13] != null) {
            for (int s = 0; s < this.actors[13].length; s++) {
                if ((this.actors[13][s].inView)
                        && (this.actors[0][0].collideWithRival(this.actors[13][s]))) {
                    // A request-8 failure returns at the first touching host without trying the
                    // others.
                    if ((request == 8)
                            && (this.actors[0][0].state[9] > this.actors[13][s].state[9] - 10)) {
                        return false;
                    }
                    this.actors[0][0].attached = true;
                    this.actors[0][0].hostIndex = s;
                    this.actors[0][0].hostGroup = 13;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each type-11 instance in state 13 showing frame 3 puts the type-12 instance with the same
     * index into state 5; both arrays have type 11's length.
     */
    private void updateTurrets() {
        for (int t = 0; t < this.actors[11].length; t++) {
            if ((this.actors[11][t].state[1] == 13) && (this.actors[11][t].state[31] == 3)) {
                this.actors[12][t].state[1] = 5;
            }
        }
    }

    /**
     * One game tick, in a fixed order. Timers and type 6 go first, then every non-player actor's
     * state, motion and animation, then culling with CPU steps and respawns. The player follows
     * with its host, exit and end checks, logic and charge, and last come the player's animation,
     * the paired types and playerLogic.update.
     */
    public final void update() {
        // state[7] is the player's cap, 60 plus 20 per state[44]: state[44] at 2 gives 100, and a
        // state[3] above that is cut to 100.
        this.actors[0][0].state[7] = (this.actors[0][0].state[44] * 20 + 60);
        if (this.actors[0][0].state[3] > this.actors[0][0].state[7]) {
            this.actors[0][0].state[3] = this.actors[0][0].state[7];
        }

        tickTimers();
        updateHelpers();
        // Every enabled instance counts state[29] and state[30]. Non-player instances then update
        // their state, apply acceleration and animate here, while the player is handled later in
        // this call.
        for (int t = 0; t < this.actors.length; t++) {
            if (this.actors[t] != null) {
                for (int s = 0; s < this.actors[t].length; s++) {
                    if (this.actors[t][s].enabled) {
                        this.actors[t][s].state[29] += 1;
                        this.actors[t][s].state[30] += 1;
                        // state[29] counts up to stateLengths for the state and then holds. From then
                        // on state[28] rises every tick.
                        if (this.actors[t][s].state[29] >= this.actors[t][s].stateLengths[this.actors[t][s].state[1]]) {
                            this.actors[t][s].state[28] += 1;
                            this.actors[t][s].state[29] = this.actors[t][s].stateLengths[this.actors[t][s].state[1]];
                        }
                        // Type 1 in state 14 is held on frame 0.
                        if ((t == 1) && (this.actors[t][0].state[1] == 14)
                                && (this.actors[t][0].state[31] != 0)) {
                            this.actors[t][0].state[31] = 0;
                        }
                        if (t != 0) {
                            this.actors[t][s].updateState();
                            this.actors[t][s].applyAcceleration();
                            updateAnimation(t, s);
                        }
                    }
                }
            }
        }
        if (this.actors[11] != null) {
            updateTurrets();
        }
        // A type-13 instance in state 2 restarts its same-index type-14 instance when that one is
        // in 14, placing it at x + 2 and 125 higher.
        if (this.actors[13] != null) {
            for (int t = 0; t < this.actors[13].length; t++) {
                if ((this.actors[13][t].state[1] == 2) && (this.actors[14][t].state[1] == 14)) {
                    this.actors[14][t].state[1] = 0;
                    this.actors[14][t].state[8] = this.actors[13][t].state[8] + 2;
                    this.actors[14][t].state[9] = this.actors[13][t].state[9] - 125;
                }
            }
        }

        // Culling tests each non-player box, widened by margin, against the viewport. state[8] and
        // state[10] are the left edge and width, and state[9] and state[11] the bottom and height.
        // With posX 100, boxWidth 200 and margin 80, an actor is in view horizontally when x < 380
        // and x + width > 20.
        for (int t = 1; t < this.actors.length; t++) {
            if (this.actors[t] != null) {
                if ((t < 2) || (t > 3)) {
                    if (t == 8) {
                        this.margin = 10;
                    } else if (t == 11) {
                        this.margin = 50;
                    } else {
                        this.margin = 0;
                    }
                } else
                    this.margin = 80;
                for (int s = 0; s < this.actors[t].length; s++) {
                    if ((this.actors[t][s].state[8] + this.actors[t][s].state[10] > this.viewport.posX
                            - this.margin)
                            && (this.actors[t][s].state[8] < this.viewport.posX
                                    + this.viewport.boxWidth + this.margin)
                            && (this.actors[t][s].state[9] > this.viewport.posY - this.margin)
                            && (this.actors[t][s].state[9] - this.actors[t][s].state[11] < this.viewport.posY
                                    + this.viewport.boxHeight + this.margin)) {
                        this.actors[t][s].inView = true;
                        this.actors[t][s].enabled = true;
                    } else {
                        // inView false removes the actor from render and from
                        // attachToClimbable. Only coming back into view sets enabled again.
                        this.actors[t][s].inView = false;
                        // Out of view: type 1 goes to state 14, and types 2, 3 and 7 are disabled
                        // unless they are in states 12 to 14 or have state[27] above 0. Types 9
                        // and 10 go to 14 while state[26] is nonzero and their x is left of the
                        // player with facing 0, or right of it with facing 1. Types 8, 11 and 13
                        // are disabled, and the rest stay enabled.
                        switch (t) {
                            case 1:
                                this.actors[t][s].state[1] = 14;
                                break;
                            case 2:
                            case 3:
                            case 7:
                                if (((this.actors[t][s].state[1] < 12) || (this.actors[t][s].state[1] > 14))
                                        && (this.actors[t][s].state[27] <= 0)) {
                                    this.actors[t][s].enabled = false;
                                }
                                break;
                            case 9:
                            case 10:
                                if ((this.actors[t][s].state[26] != 0)
                                        && ((this.actors[t][s].state[2] == 0) && (this.actors[t][s].state[8] < this.actors[0][0].state[8])
                                                || ((this.actors[t][s].state[2] == 1)
                                                        && (this.actors[t][s].state[8] > this.actors[0][0].state[8])))) {
                                    this.actors[t][s].state[1] = 14;
                                }
                                break;
                            case 8:
                            case 11:
                            case 13:
                                this.actors[t][s].enabled = false;
                        }
                    }

                    // The CPU runs for enabled instances outside types 8, 9 and 14 and outside
                    // state 14. A raised event replaces state[1] directly. Without one, type 1
                    // calls checkPickup, types 2 and 3 call checkEnemyHit and finish states 1 and
                    // 12 to 14, and type 5 always finishes its state.
                    if ((this.actors[t][s].enabled) && (t != 8)
                            && (t != 9) && (t != 14)
                            && (this.actors[t][s].state[1] != 14)) {
                        this.actors[t][s].cpu.update();
                        if (this.actors[t][s].cpu.eventRaised) {
                            this.actors[t][s].state[1] = this.actors[t][s].cpu.pendingEvent;
                            this.actors[t][s].cpu.eventRaised = false;
                        } else if (t == 1) {
                            if (this.actors[1] != null) {
                                this.actors[1][0].cpu.checkPickup();
                            }
                        } else if ((t >= 2) && (t <= 3)) {
                            this.actors[t][s].cpu.checkEnemyHit();
                            if ((this.actors[t][s].state[1] == 1)
                                    || ((this.actors[t][s].state[1] >= 12)
                                            && (this.actors[t][s].state[1] <= 14))) {
                                this.actors[t][s].cpu.finishState();
                            }
                        } else if (t == 5) {
                            this.actors[t][s].cpu.finishState();
                        }

                        // Records the position after this tick's CPU step; the player records the
                        // same after playerLogic.
                        this.actors[t][s].state[47] = this.actors[t][s].state[8];
                        this.actors[t][s].state[48] = this.actors[t][s].state[9];
                    }

                    // Handling for instances in state 14, by type; types 4, 7, 8, 9 and 10 do
                    // nothing here.
                    if (this.actors[t][s].state[1] == 14) {
                        switch (t) {
                            case 2:
                            case 3:
                                if (this.actors[t][s].state[44] < 500) {
                                    this.actors[t][s].state[44] += 1;
                                }
                                // Types 2 and 3 come back once state[44], counted up to 500,
                                // passes 400 and their spawn box lies more than 20 beyond either
                                // viewport edge. Position and state[3] are restored, and the count
                                // restarts.
                                if ((this.actors[t][s].state[44] > 400)
                                        && ((this.actors[t][s].spawnX > this.viewport.posX
                                                + this.viewport.boxWidth + 20)
                                                || (this.actors[t][s].spawnX
                                                        + this.actors[t][s].state[10] < this.viewport.posX - 20))) {
                                    this.actors[t][s].state[1] = 0;
                                    this.actors[t][s].state[8] = this.actors[t][s].spawnX;
                                    this.actors[t][s].state[9] = this.actors[t][s].spawnY;
                                    this.actors[t][s].state[3] = this.actors[t][s].state[7];
                                    this.actors[t][s].state[44] = 0;
                                    // A type-3 respawn also restores its type-7 instance at x - 4
                                    // + 24 * facing: with a spawn x of 200 and facing 1, that is
                                    // 220.
                                    if (t == 3) {
                                        this.actors[3][s].state[24] = 0;
                                        this.actors[7][s].state[1] = 0;
                                        this.actors[7][s].state[3] = this.actors[7][s].state[7];
                                        this.actors[7][s].state[2] = this.actors[3][s].state[2];
                                        this.actors[7][s].state[8] = (this.actors[3][s].state[8] - 4 + this.actors[3][s].state[2]
                                                * 24);
                                        this.actors[7][s].state[9] = this.actors[3][s].state[9];
                                    }
                                }
                                break;
                            // Types 5 and 6 count state[44] up to 500, and update watches this
                            // count for the stage end in stages 4 and 9.
                            case 5:
                            case 6:
                                if (this.actors[t][s].state[44] < 500) {
                                    this.actors[t][s].state[44] += 1;
                                }
                                break;
                            // Type 11 resets, along with its type-12 instance, only when that
                            // instance is out of view and right of the viewport's right edge.
                            case 11:
                                if ((this.actors[12][s].inView)
                                        || (this.actors[12][s].state[8] <= this.viewport.posX
                                                + this.viewport.boxWidth))
                                    break;
                                this.actors[t][s].state[1] = 0;
                                this.actors[t][s].state[8] = this.actors[t][s].spawnX;
                                this.actors[t][s].state[9] = this.actors[t][s].spawnY;
                                this.actors[t][s].state[3] = this.actors[t][s].state[7];

                                this.actors[12][s].state[1] = 0;
                                this.actors[12][s].state[8] = this.actors[12][s].spawnX;
                                this.actors[12][s].state[9] = this.actors[12][s].spawnY;

                                break;
                            case 4:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                        }
                    }
                }
            }
        }
        // While paused, actors[0][0] only moves. Attachment, exits and playerLogic are skipped.
        if ((this.actors[0] != null) && (this.actors[0][0].paused)) {
            this.actors[0][0].update();
            this.actors[0][0].applyAcceleration();
        }
        if ((this.actors[0] != null) && (!this.actors[0][0].paused)) {
            if (this.actors[0][0].attached) {
                if ((this.actors[0][0].hostGroup != 8) && (this.actors[0][0].hostGroup != 13)) {
                    // While attached is set, actors[hostGroup][hostIndex] is the actor that
                    // actors[0][0] is attached to: hostGroup holds a type index and hostIndex an
                    // instance index, as attachToClimbable sets them. For any host other than
                    // types 8 and 13, the y is pinned to the host's y plus element [1][1] of the
                    // host's hitbox for its current frame (state[31]), and vertical speed is
                    // dropped.
                    this.actors[0][0].state[9] = (this.actors[this.actors[0][0].hostGroup][this.actors[0][0].hostIndex].state[9] + this.actors[this.actors[0][0].hostGroup][this.actors[0][0].hostIndex].hitBoxes[this.actors[this.actors[0][0].hostGroup][this.actors[0][0].hostIndex].state[31]][1][1]);
                    this.actors[0][0].hostDy = 0;
                } else {
                    // Types 8 and 13 carry the player vertically by their state[27] instead of
                    // pinning its y.
                    this.actors[0][0].hostDy = this.actors[this.actors[0][0].hostGroup][this.actors[0][0].hostIndex].state[27];
                }
                // The horizontal carry is the host's state[26], negated when the facings differ: a
                // host at 3 with facing 1 gives hostDx -3 to a player facing 0.
                if (this.actors[0][0].state[2] == this.actors[this.actors[0][0].hostGroup][this.actors[0][0].hostIndex].state[2]) {
                    this.actors[0][0].hostDx = this.actors[this.actors[0][0].hostGroup][this.actors[0][0].hostIndex].state[26];
                } else {
                    this.actors[0][0].hostDx = (-this.actors[this.actors[0][0].hostGroup][this.actors[0][0].hostIndex].state[26]);
                }
            }
            this.actors[0][0].update();

            // Contact with the first in-view type-8 actor not in state 0 stops the player's
            // state[26]; later instances are not checked.
            if (this.actors[8] != null) {
                for (int t = 0; t < this.actors[8].length; t++) {
                    if ((this.actors[8][t].inView) && (this.actors[8][t].state[1] != 0)
                            && (this.actors[0][0].resolveRivalContact(this.actors[8][t],
                                    this.actors[0][0].state[2]))) {
                        this.actors[0][0].state[26] = 0;
                        break;
                    }
                }
            }
            this.actors[0][0].applyAcceleration();
            this.actors[0][0].applyVerticalMotion();
            // Stages 4 and 9 end on the tick the watched actor's state[44] equals 10, which fires
            // once because the count keeps rising. The watched type is 4 / 5 + 5 = 5 for stage 4
            // and 9 / 5 + 5 = 6 for stage 9. Stage 4 moves to screen 5 with savedSelection 5,
            // while stage 9 unpauses the player and goes to screen 8. All other stages use the
            // right-edge exit below.
            if ((this.game.menuSelection == 4) || (this.game.menuSelection == 9)) {
                if (this.actors[(this.game.menuSelection / 5 + 5)][0].state[44] == 10) {
                    if (this.game.menuSelection != 9) {
                        this.game.savedSelection = (this.game.menuSelection + 1);
                        this.game.currentScreen = 5;
                        this.game.transitionFlag = false;
                    } else {
                        this.actors[0][0].paused = false;
                        this.game.currentScreen = 8;
                    }
                    // maxSelection only grows; for stage 9 it is compared with whatever
                    // savedSelection already held.
                    if (this.game.gameMenu.maxSelection < this.game.savedSelection) {
                        this.game.gameMenu.maxSelection = this.game.savedSelection;
                    }

                    // Errors from nextTip or saveGame are printed and do not stop the tick.
                    try {
                        this.game.gameMenu.nextTip();
                        this.game.saveGame();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if ((this.actors[0][0].state[8] >= this.game.gameActor.posX
                    + this.game.gameActor.boxWidth - 30)
                    && (this.game.gameActor.posX >= this.game.gameActor.maxX)) {
                // The exit window is exitRowByStage[stage]*16 up to that plus 32. For example, row
                // 9 gives y from 144 to 176. menuSelection must be 0 to 9 to index the table.
                // exitTriggered makes this fire once, until action 19 clears it.
                if ((!this.exitTriggered)
                        && (this.actors[0][0].state[9] >= this.exitRowByStage[this.game.menuSelection] * 16)
                        && (this.actors[0][0].state[9] <= this.exitRowByStage[this.game.menuSelection]
                                * 16 + 32)) {
                    // Besides the window, this branch needs the player's x at or past
                    // gameActor.posX + boxWidth - 30 with gameActor.posX at or past maxX. It then
                    // records the next stage and saves the way stage 4 does.
                    this.exitTriggered = true;
                    this.game.savedSelection = (this.game.menuSelection + 1);
                    this.game.currentScreen = 5;
                    if (this.game.gameMenu.maxSelection < this.game.savedSelection) {
                        this.game.gameMenu.maxSelection = this.game.savedSelection;
                    }

                    try {
                        this.game.gameMenu.nextTip();
                        this.game.saveGame();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    this.game.transitionFlag = false;
                }
            }
            // The player's own logic runs after host carry, contact and motion, so it sees this
            // tick's position.
            this.playerLogic.updateState();
            this.playerLogic.handleInput();
            this.actors[0][0].state[47] = this.actors[0][0].state[8];
            this.actors[0][0].state[48] = this.actors[0][0].state[9];
            // The viewport's falling flag is set while the player is inactive or attached, except
            // on hosts of type 12 or 8.
            if ((!this.actors[0][0].active) || (this.actors[0][0].attached)) {
                this.viewport.falling = true;
                if ((this.actors[0][0].attached) && ((this.actors[0][0].hostGroup == 12)
                        || (this.actors[0][0].hostGroup == 8))) {
                    this.viewport.falling = false;
                }
            }
            // updateMovement reads the state that playerLogic has just set.
            updateMovement();

            // After 15 ticks in state 14 the game resets savedSelection to 0, sets dialog mode 4,
            // calls nextTip, saves, and opens menu state 26 on screen 3.
            if ((this.actors[0][0].state[1] == 14) && (this.actors[0][0].state[30] >= 15)) {
                this.game.savedSelection = 0;
                this.game.gameMenu.dialogMode = 4;
                try {
                    this.game.gameMenu.nextTip();
                    this.game.saveGame();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.game.currentScreen = 3;
                this.game.gameMenu.state = 26;
            }
        }

        // The player animates after all of this tick's changes, whether or not it is paused;
        // playerLogic.update runs only when it is not paused.
        updateAnimation(0, 0);
        updateSubActors();
        if ((this.actors[0] != null) && (!this.actors[0][0].paused)) {
            this.playerLogic.update();
        }
    }

    /**
     * Draws the visible instances of the listed types, in list order. Each frame part is a row
     * {clip index, dx, dy, rotation code}, drawn from the type's image slot and offset by the
     * negated viewport position.
     */
    public final void render(int[] types) {
        for (int t = 0; t < types.length; t++) {
            if (this.actors[types[t]] != null) {
                for (int s = 0; s < this.actors[types[t]].length; s++) {
                    if (this.actors[types[t]][s].inView) {
                        for (int p = 0; p < this.actors[types[t]][s].frameParts[this.actors[types[t]][s].state[31]].length; p++) {
                            // A part is skipped when state[32] % 3 is 2, for non-player instances
                            // in state 14, and in state 18; the test gives the same answer for
                            // every part of the frame.
                            if ((this.actors[types[t]][s].state[32] % 3 != 2)
                                    && ((types[t] == 0) || (this.actors[types[t]][s].state[1] != 14))
                                    && (this.actors[types[t]][s].state[1] != 18)) {
                                if (this.actors[types[t]][s].state[2] == 0) {
                                    setTransform(0, this.actors[types[t]][s].frameParts[this.actors[types[t]][s].state[31]][p][3]);
                                    // Clip rows come from instance 0 of the type; step 40 gives
                                    // every instance of a type the same tables.
                                    setClip(this.actors[types[t]][0].clipRects[this.actors[types[t]][s].frameParts[this.actors[types[t]][s].state[31]][p][0]]);
                                    setImageSlot(types[t]);
                                    this.game.drawImageRegion(this.tileImages[this.imageSlot],
                                            this.clipX, this.clipY, this.clipWidth,
                                            this.clipHeight,
                                            this.actors[types[t]][s].state[8]
                                                    + this.actors[types[t]][s].frameParts[this.actors[types[t]][s].state[31]][p][1],
                                            this.actors[types[t]][s].state[9]
                                                    + this.actors[types[t]][s].frameParts[this.actors[types[t]][s].state[31]][p][2],
                                            0, this.transform, -this.viewport.posX,
                                            -this.viewport.posY);
                                } else {
                                    // Facing 1 mirrors each part about the actor's width: x +
                                    // state[10] - clip width - dx. With x 100, width 28, clip
                                    // width 10 and dx 4, the part is drawn at 114, where facing 0
                                    // would use 104.
                                    setTransform(1, this.actors[types[t]][s].frameParts[this.actors[types[t]][s].state[31]][p][3]);
                                    setClip(this.actors[types[t]][0].clipRects[this.actors[types[t]][s].frameParts[this.actors[types[t]][s].state[31]][p][0]]);
                                    setImageSlot(types[t]);
                                    // For transforms 4 and 7, the clip height takes the place of
                                    // the clip width in that offset.
                                    if ((this.transform == 4) || (this.transform == 7)) {
                                        this.game.drawImageRegion(this.tileImages[this.imageSlot],
                                                this.clipX, this.clipY, this.clipWidth,
                                                this.clipHeight,
                                                this.actors[types[t]][s].state[8]
                                                        + this.actors[types[t]][s].state[10]
                                                        - this.clipHeight
                                                        - this.actors[types[t]][s].frameParts[this.actors[types[t]][s].state[31]][p][1],
                                                this.actors[types[t]][s].state[9]
                                                        + this.actors[types[t]][s].frameParts[this.actors[types[t]][s].state[31]][p][2],
                                                0, this.transform, -this.viewport.posX,
                                                -this.viewport.posY);
                                    } else
                                        this.game.drawImageRegion(this.tileImages[this.imageSlot],
                                                this.clipX, this.clipY, this.clipWidth,
                                                this.clipHeight,
                                                this.actors[types[t]][s].state[8]
                                                        + this.actors[types[t]][s].state[10]
                                                        - this.clipWidth
                                                        - this.actors[types[t]][s].frameParts[this.actors[types[t]][s].state[31]][p][1],
                                                this.actors[types[t]][s].state[9]
                                                        + this.actors[types[t]][s].frameParts[this.actors[types[t]][s].state[31]][p][2],
                                                0, this.transform, -this.viewport.posX,
                                                -this.viewport.posY);

                                }

                            }
                        }

                    }
                }
            }
        }
    }
}
