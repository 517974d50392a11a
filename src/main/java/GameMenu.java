/*
 * Runs the game's front end and in-game overlays as one state machine keyed on `state`. The
 * screens are startup logos, loading, title, main menu, pause menu, help, about, music, status
 * pages, level list, verification and revive dialogs, exit screens and the play HUD. `tick`
 * advances timers and automatic transitions, `handleInput` maps key masks from
 * `KeyState.wasPressed` to moves between screens, and `drawState` paints the current screen.
 * Dialog flows share sub-step fields (`dialogQuestionCount`, `dialogMode`, `inputPhase`,
 * `listCursor`, `selectedIndex`) that all three read and advance. Startup runs through states 35,
 * -2, -1, 12 and 5, and dialogs return to play by setting `gameCanvas.currentScreen` to 2 and
 * `state` to 0.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenu {
    public GameView gameCanvas;
    public Actor camera;
    public Image[] pictures;
    /**
     * Screen code read by `tick`, `handleInput` and `drawState`. Each of them switches on it, and
     * codes missing from a switch do nothing in that method.
     */
    public int state;
    public Image[] logos;
    public int stateTimer;
    /**
     * One picture index per heart slot, rewritten every play tick by `updateHeartFrame` and drawn
     * as `pictures[heartFrames[i]]`. The ten entries cap the HUD at ten hearts.
     */
    public int[] heartFrames = {0, 0, 0, 1, 1, 1, 1, 1, 1, 1};
    public int gaugeX;
    public int gaugeY;
    public boolean showBossHealth;
    /**
     * Row of `stageController.actors` whose first actor feeds the boss health bar drawn while
     * `showBossHealth` is set.
     */
    public int bossGroup = 5;
    public int animFrame;
    public int frameTick;
    /**
     * Width of the box that the yes/no arrows in `drawDialog` bracket.
     */
    public int boxWidth = 20;
    /**
     * The hint arrow is drawn only while this is below 5 and `tipTimer` is 0. `resetState` sets it
     * to 5, which hides the hint.
     */
    public int hintStep = 4;
    public int hintSide;
    /**
     * `updateHintTimer` counts this down only while it is strictly between 0 and 10, so the
     * starting value of 10 stays put until something lowers it.
     */
    public int tipTimer = 10;
    public String helpText = "1、2、3：跳跃|4、6：左右走|5(按住)：蓄力|5：喷火攻击|8：向下看|左软键：|暂停菜单|右软键：|系统菜单";
    public String aboutText = "内容提供:|示例互动|客服电话:|000-12345678|客服信箱:|service@studio.example|示例互动工作室为公司《奇幻野人岛2(示例互动)》游戏的软件著作权人";
    public String[] pauseOptions = {"继续游戏", "游戏帮助", "回主菜单", "游戏音乐"};
    /**
     * Highest index the level list in state 28 can reach. It is loaded from `saveData[1]` when
     * "continue" is chosen.
     */
    public int maxSelection = 0;
    /**
     * First visible entry of the level list. Moves in state 28 keep `selectedIndex` within
     * `scrollOffset`..`scrollOffset + 3`.
     */
    public int scrollOffset = 0; // 滚动偏移量
    public int animCounter;
    public Image backgroundImage; // 背景图片
    /**
     * 0 while the title screen waits for its key. 1 once it is pressed, which makes `updateIntro`
     * open the main menu and stops the blinking prompt.
     */
    public int keyPressed;
    public int animStep; // 动画帧
    public String[] mainMenuOptions = {"新游戏", "继续游戏", "更多游戏", "游戏帮助", "关于", "退出游戏", "游戏音乐"};
    /**
     * Index into `mainMenuOptions`, and also the branch taken on confirm in state 5.
     */
    public int menuCursor;
    /**
     * Last valid `menuCursor`. 6 matches the seven entries of `mainMenuOptions`.
     */
    public int maxCursor;
    public byte selectedMode;
    /**
     * Where help (16) and music (17) return on back: 0 goes to the main menu (state 5) and 1 goes
     * to the pause menu (state 11).
     */
    public int menuMode;
    public String[] tips = {"按5键蓄力可以根据蓄力时间的长短来喷吐小火球，大火球。", "按9键使用冲撞技能，可以撞晕怪物。", "收集心之碎片增加体力上限。"};
    public int tipIndex = 0;
    public String tipText;
    /**
     * 0 or 2. The music screen draws its marker at x = 99 − 20 × `soundState`, so 0 puts it at 99
     * and 2 puts it at 59.
     */
    public int soundState = 0;
    public String[] statusTitles = {"火焰状态", "体力状态"};
    // 每个等级的火焰伤害范围 {最小, 最大}
    public int[][] damageTable = {{10, 20}, {20, 40}, {40, 60}, {60, 90}, {90, 120}, {120, 150}, {150, 200}, {200, 250},
            {250, 300}, {300, 400}};
    /**
     * Sub-step of the dialogs in states 4, 5, 14 and 20. Each state gives the numbers its own
     * meaning.
     */
    public int dialogQuestionCount;
    public int selectedIndex;
    public int dialogNumber;
    /**
     * Frames left for the "游戏已保存" banner. Set to 30 by `updatePause` and counted down in
     * `updateGame`.
     */
    public int savedTimer;
    public boolean messageShowing;
    public int messageTimer;
    /**
     * How many draws a `drawMessage` box stays up. The box hides on the draw after `messageTimer`
     * passes this value.
     */
    public int messageDuration = 20;
    public String message;
    public boolean gameSaved = false;
    /**
     * Set to 5 when a verification count reaches its target. A value of 5 or more lets state 4
     * skip straight to dialog 7.
     */
    public short energy = 0;
    /**
     * Sub-step of the revive flow in state 26. `tick`, `handleInput` and `drawState` each move it.
     */
    public int dialogMode;
    public boolean confirmPending;
    /**
     * Handshake for the verification and revive flows. `tick` raises 0 to 1 when a dialog waits,
     * and on 2 or 3 it resets to 0 and picks the next sub-step.
     */
    public short inputPhase;
    /**
     * One row per `currentLevel`, holding {count so far, target}. `tick` clamps the count at the
     * target, and `reset` clears counts from row 1 on only.
     */
    public short[][] levelProgress = {{0, 2}, {0, 1}};
    /**
     * Indexed by `levelProgress[0][0] - 1` in the state 4 screen, so counts 1 and 2 pick the two
     * entries.
     */
    public String[] verifyTexts = {
            "(已成功发送一条)",
            "(正版验证已开通)"
    };
    public int currentLevel;
    public int tempIndex;
    public String warningText;
    public int lineSpacing;
    public int fontHeight;
    public int iconHeight;
    public int soundSetting;
    public int channelPage;
    public String[][] channelTexts;
    public Image channelImage;
    /**
     * Two-step counter for state 25. Step 0 arms the saved banner, and step 1 returns to play.
     */
    public int pauseState;
    /**
     * Number of entries the dialog cursor may visit. Forward moves clamp `listCursor` to `listSize
     * - 1`, so a size of 0 leaves the cursor at -1.
     */
    public int listSize;
    public int listCursor;
    /**
     * Horizontal position of the scrolling warning text. It moves 5 px left per tick in state 34.
     */
    public int scrollPos;
    public int blinkCounter;
    public int blinkColor;

    /**
     * Fields are filled first because `initResources` reads `gameCanvas` (its font and
     * `saveVersion`). The canvas must therefore be stored before that call.
     */
    public GameMenu(GameView canvas, Actor actor) {
        String[][][] payTips = {
                {{"正版验证", "开启全部2大关卡，共10小关，尽情畅游新地图，体验冒险乐趣。资费4元，需发送2条短信，2元/条，不含通信费。"}},
                {{"原地满血复活", "主角受伤虚弱，无法继续行动。需要让主角原地满血复活吗？仅仅只需要资费2元，发送1条短信，不含通信费。"}}
        };
        new Random();
        String[] gameTitles = {
                "斩妖伏魔录", "三国猛将2关羽传", "宠物王国金"
        };
        String[] gameSlogans = {
                "顶级动作游戏", "二次冲击绝对震撼", "震撼登场"
        };
        this.warningText = "温馨提示：免费下载（不含通信费），游戏过程中会收取部分功能费，具体资费游戏中会提示确认！";
        this.lineSpacing = 0;
        this.fontHeight = 0;
        this.iconHeight = 0;
        String[] serviceLines = {
                "内容提供:示例互动", "客服电话:", "000-12345678", "客服信箱:", "service@studio.example",
                "示例互动工作室", "为公司《奇幻野人岛(示例互动)》", "游戏的软件著作权人"
        };
        this.soundSetting = 0;
        this.channelPage = 0;
        this.channelTexts = new String[][] {
                {"更多精彩游戏", "尽在游戏频道", "wap.gamechannel.example"}, {"确认退出"}
        };
        this.pauseState = 0;
        this.listSize = 0;
        this.listCursor = 0;
        this.scrollPos = 50;
        this.blinkCounter = 0;
        this.blinkColor = 0;
        this.gameCanvas = canvas;
        this.camera = actor;
        new ArrayParser();
        this.initResources();
        // `fontHeight` is only known after `initResources`, so the line spacing must be derived
        // after it.
        this.lineSpacing = this.fontHeight + 2;
    }

    /**
     * Puts the menu into its first screen (35, the logo) and loads the five startup logos once. If
     * one load fails, the later slots stay null and the array is not rebuilt on a later call,
     * because it is no longer null.
     */
    private void initResources() {
        this.state = 35;
        if (this.logos == null) {
            try {
                this.logos = new Image[5];
                this.logos[0] = Image.createImage("/logo/logo1.png");
                this.logos[1] = Image.createImage("/logo/logo2.png");
                this.logos[2] = Image.createImage("/logo/logo3.png");
                this.logos[3] = Image.createImage("/logo/logo4.png");
                this.logos[4] = Image.createImage("/logo/logo5.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // `resetState` reads `gameCanvas.saveVersion` to decide where the main-menu cursor starts.
        this.resetState();
        this.fontHeight = this.gameCanvas.font.getHeight();
    }

    /**
     * Runs once during loading, when `animCounter` reaches 35 in state -1. Each picture has its
     * own try block, so one failed file leaves only that slot null. Background and channel images
     * are reloaded only if `releaseImages` cleared them.
     */
    private void loadGameImages() {
        if (this.pictures == null) {
            this.pictures = new Image[7];

            for (int i = 0; i < this.pictures.length; ++i) {
                try {
                    this.pictures[i] = Image.createImage("/picture/" + i + ".png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (this.backgroundImage == null) {
            try {
                this.backgroundImage = Image.createImage("/fm/0.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (this.channelImage == null) {
            try {
                this.channelImage = Image.createImage("/logo/et.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Resets the title screen so it starts with the prompt blinking and the cursor on the
        // first option.
        this.keyPressed = 0;
        this.animStep = 0;
        this.menuCursor = 0;
        this.maxCursor = 6;
        // `pictures[5]` is the arrow image used by `drawArrow`. This line needs it to have loaded,
        // and its height spaces the status page.
        this.iconHeight = this.pictures[5].getHeight();
    }

    /**
     * Drops the two large images that `loadGameImages` reloads on demand. `pictures` is kept, so
     * the HUD and arrows still draw.
     */
    public final void releaseImages() {
        this.backgroundImage = null;
        this.channelImage = null;
        this.keyPressed = 0;
        this.animStep = 0;
    }

    /**
     * Clears the level-list position and the verification counts of every row except row 0, which
     * keeps its count across the reset.
     */
    public final void reset() {
        this.maxSelection = 0;
        this.scrollOffset = 0;

        for (int i = 1; i < this.levelProgress.length; ++i) {
            this.levelProgress[i][0] = 0;
        }
    }

    /**
     * Puts the main-menu cursor on "继续游戏" (index 1) when `saveVersion` is 1, otherwise on "新游戏".
     * Setting `hintStep` to 5 hides the in-play hint.
     */
    public final void resetState() {
        this.menuCursor = 0;
        if (this.gameCanvas.saveVersion == 1) {
            this.menuCursor = 1;
        }

        this.maxCursor = 6;
        this.hintStep = 5;
        this.dialogNumber = 1;
        this.dialogQuestionCount = 0;
        this.selectedIndex = 0;
    }

    /**
     * Per-frame HUD upkeep during play (state 0): saved-banner countdown, blink frame, hint timer
     * and heart pictures. In every other state it does nothing.
     */
    public final void updateGame(StageController2 controller) {
        switch (this.state) {
            case 0:
                if (!this.gameCanvas.isSaving) {
                    this.gameCanvas.isSaving = true;
                }

                // Counts down the 30 ticks set when leaving state 25; "游戏已保存" shows meanwhile.
                // `gameSaved` becomes true only when a countdown reaches 0.
                if (this.savedTimer > 0) {
                    --this.savedTimer;
                    if (this.savedTimer == 0 && !this.gameSaved) {
                        this.gameSaved = true;
                    }
                }

                // `animFrame` toggles between 0 and 1 once every two calls. It is the 1 px nudge
                // used by arrows and the hint.
                ++this.frameTick;
                if (this.frameTick > 1) {
                    ++this.animFrame;
                    this.frameTick = 0;
                    this.animFrame %= 2;
                }

                this.updateHintTimer();

                // One heart slot per 20 points of maximum health `state[7]`. `heartFrames` has 10
                // entries, so `state[7]` must stay below 220 or slot 10 indexes past the array. A
                // maximum below 20 shows no hearts.
                for (int i = 0; i < this.gameCanvas.stageController.actors[0][0].state[7] / 20; ++i) {
                    this.updateHeartFrame(controller, i);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Per-frame update of the non-play screens. It flips the shared blink frame, then runs the
     * timer or flow step for the current `state`. Several cases return early so that nothing after
     * the switch runs for them.
     */
    public final void tick() {
        ++this.frameTick;
        if (this.frameTick > 1) {
            ++this.animFrame;
            this.frameTick = 0;
            this.animFrame %= 2;
        }

        switch (this.state) {
            case -2:
                // Logo sequence: `drawState` shows one logo for ticks 0 to 9 and another for 10 to
                // 19. On tick 21 the logos are freed and loading starts.
                ++this.stateTimer;
                if (this.stateTimer > 20) {
                    this.state = -1;
                    this.logos = null;
                    this.stateTimer = 0;
                    return;
                }
                break;
            case -1:
                // The loading counter is matched by exact value, so it must start at a multiple of
                // 5 (0 after `applySoundSetting` or a finished load). Images load on the 7th tick
                // (35) and the title opens on the 21st (105). The red bar in `drawState` is
                // `animCounter` px wide.
                this.animCounter += 5;
                switch (this.animCounter) {
                    case 35:
                        this.loadGameImages();
                        break;
                    case 105:
                        this.state = 12; // 退出游戏载入界面
                        this.animCounter = 0;
                        break;
                    default:
                        break;
                }
                // Loading allocates the menu images, and a collection is requested on each loading
                // tick.
                System.gc();
                return;
            case 4:
                // Verification dialog: sub-step 3 means a confirmed request is waiting, so
                // `inputPhase` goes to 1 until a result of 2 or 3 arrives.
                if (this.dialogQuestionCount == 3 && this.inputPhase == 0) {
                    this.inputPhase = 1;
                }

                if (this.inputPhase == 2) {
                    this.dialogQuestionCount = 5;
                    this.inputPhase = 0;
                    return;
                }

                if (this.inputPhase == 3) {
                    this.inputPhase = 0;
                    switch (this.dialogQuestionCount) {
                        case 3:
                            switch (this.currentLevel) {
                                case 0:
                                    // Example with row 0 = {0, 2}: the first result of 3 gives {1,
                                    // 2} and sub-step 6. The second gives {2, 2}, clamped, with
                                    // sub-step 4 and `energy` 5. Each path saves.
                                    ++this.levelProgress[this.currentLevel][0];
                                    if (this.levelProgress[this.currentLevel][0] >= this.levelProgress[this.currentLevel][1]) {
                                        this.levelProgress[this.currentLevel][0] = this.levelProgress[this.currentLevel][1];
                                        this.dialogQuestionCount = 4;
                                        this.energy = 5;
                                        this.saveGame();
                                        return;
                                    }
                                    this.dialogQuestionCount = 6;
                                    this.saveGame();
                                    return;
                                default:
                                    this.saveGame();
                                    return;
                            }
                        default:
                            break;
                    }

                    this.saveGame();
                    return;
                }
                break;
            case 6:
                return;
            case 11:
                return;
            case 12:
                this.updateIntro();
                return;
            case 13:
                this.gameCanvas.updateGameState();
                this.updateWaitTimer();
                return;
            case 14:
                if (!this.messageShowing) {
                    // Same handshake as state 4, but it always uses row 0 and is skipped while a
                    // message box is up. Sub-step 12 is the wait, result 2 falls back to 10, and
                    // result 3 advances the count.
                    if (this.dialogQuestionCount == 12 && this.inputPhase == 0) {
                        this.inputPhase = 1;
                        this.currentLevel = 0;
                    }

                    if (this.inputPhase == 2) {
                        this.inputPhase = 0;
                        this.dialogQuestionCount = 10;
                        return;
                    }

                    if (this.inputPhase == 3) {
                        this.inputPhase = 0;
                        switch (this.dialogQuestionCount) {
                            case 12:
                                ++this.levelProgress[0][0];
                                // Below the target the dialog moves to 14. At the target the count
                                // is clamped, `energy` becomes 5 and the dialog moves to 9. The
                                // save runs in both cases.
                                if (this.levelProgress[0][0] < this.levelProgress[0][1]) {
                                    this.dialogQuestionCount = 14;
                                    break;
                                }
                                this.levelProgress[0][0] = this.levelProgress[0][1];
                                this.energy = 5;
                                this.dialogQuestionCount = 9;
                                break;
                            default:
                                break;
                        }

                        this.saveGame();
                        return;
                    }
                }
                break;
            case 25:
                this.updatePause();
                return;
            case 26:
                if (!this.messageShowing) {
                    // Modes 2 and 3 end the revive flow the same way: flags `state[32]` and
                    // `state[1]` are cleared, and health `state[3]` is refilled to the maximum
                    // `state[7]` only if it is at or below 0. Play then resumes on screen 5 with
                    // `transitionFlag` false.
                    if (this.dialogMode == 2) {
                        this.gameCanvas.stageController.actors[0][0].state[32] = 0;
                        if (this.gameCanvas.stageController.actors[0][0].state[3] <= 0) {
                            this.gameCanvas.stageController.actors[0][0].state[3] = this.gameCanvas.stageController.actors[0][0].state[7];
                        }

                        this.gameCanvas.stageController.actors[0][0].state[1] = 0;
                        this.gameCanvas.transitionFlag = false;
                        this.gameCanvas.currentScreen = 5;
                    } else if (this.dialogMode == 3) {
                        this.gameCanvas.stageController.actors[0][0].state[32] = 0;
                        this.gameCanvas.stageController.actors[0][0].state[1] = 0;
                        if (this.gameCanvas.stageController.actors[0][0].state[3] <= 0) {
                            this.gameCanvas.stageController.actors[0][0].state[3] = this.gameCanvas.stageController.actors[0][0].state[7];
                        }

                        this.gameCanvas.transitionFlag = false;
                        this.gameCanvas.currentScreen = 5;
                    } else if (this.dialogMode == 9 && this.inputPhase == 0) {
                        this.inputPhase = 1;
                        this.currentLevel = 1;
                    }

                    // These checks run after the mode branches in the same tick. Result 2 moves to
                    // mode 6, and result 3 refills health to the maximum, sets mode 5 and saves.
                    if (this.inputPhase == 2) {
                        this.inputPhase = 0;
                        this.dialogMode = 6;
                        return;
                    }

                    if (this.inputPhase == 3) {
                        this.dialogMode = 5;
                        this.gameCanvas.stageController.actors[0][0].state[3] = this.gameCanvas.stageController.actors[0][0].state[7];
                        this.inputPhase = 0;
                        this.saveGame();
                    }
                }
                break;
            case 34:
                this.scrollWarningText();
                return;
            case 35:
                ++this.stateTimer;
                // The first logo stays for 11 ticks. Then the timer is reset for reuse by state
                // -2.
                if (this.stateTimer > 10) {
                    this.stateTimer = 0;
                    this.state = -2;
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads this frame's key masks for the current `state` and moves cursors, sub-steps or
     * screens. Masks are named here by what they do in each branch. Where branches are chained
     * with `else if`, only the first mask that matches takes effect.
     */
    public final void handleInput() {
        switch (this.state) {
            case 3:
                return;
            case 4:
                // The first two masks are swallowed: when either is reported, none of the moves
                // below happen in this frame.
                if (!KeyState.wasPressed(16400)) {
                    if (!KeyState.wasPressed(32832)) {
                        if (KeyState.wasPressed(4100)) {
                            --this.listCursor;
                            if (this.listCursor < 0) {
                                this.listCursor = 0;
                                return;
                            }
                        } else if (KeyState.wasPressed(8448)) {
                            ++this.listCursor;
                            if (this.listCursor > this.listSize - 1) {
                                this.listCursor = this.listSize - 1;
                                return;
                            }
                        } else if (KeyState.wasPressed(327712)) {
                            this.listCursor = 0;
                            switch (this.dialogQuestionCount) {
                                // Confirm on sub-step 1 with `energy` 5 or more jumps to 7 and
                                // pins `energy` at 5. If the current level already has progress it
                                // jumps to 6, otherwise it asks at 2.
                                case 1:
                                    if (this.energy >= 5) {
                                        this.dialogQuestionCount = 7;
                                        this.energy = 5;
                                        return;
                                    }

                                    if (this.levelProgress[this.currentLevel][0] > 0) {
                                        this.dialogQuestionCount = 6;
                                        return;
                                    }

                                    this.dialogQuestionCount = 2;
                                    return;
                                case 2:
                                case 5:
                                case 6:
                                    // Only a press that also reports mask 65536 moves to sub-step
                                    // 3, which `tick` turns into a pending request.
                                    if (KeyState.wasPressed(65536)) {
                                        this.dialogQuestionCount = 3;
                                    }
                                    break;
                                case 4:
                                    this.dialogQuestionCount = 1;
                                    return;
                                case 7:
                                    this.dialogQuestionCount = 1;
                                    return;
                                default:
                                    break;
                            }
                        } else if (KeyState.wasPressed(131072)) {
                            this.listCursor = 0;
                            switch (this.dialogQuestionCount) {
                                case 1:
                                    // Back on the first verification step leaves for the pause
                                    // menu (state 11) and clears the indices it used.
                                    this.dialogQuestionCount = 0;
                                    this.state = 11;
                                    this.selectedIndex = 0;
                                    this.currentLevel = 0;
                                    this.tempIndex = 0;
                                    return;
                                case 2:
                                case 5:
                                case 6:
                                    this.dialogQuestionCount = 1;
                                    break;
                                case 4:
                                case 7:
                                    this.dialogQuestionCount = 1;
                                    return;
                                default:
                                    break;
                            }
                        }
                    }
                }
                break;
            case 5:
                if (KeyState.wasPressed(4100)) {
                    if (this.dialogQuestionCount == 0) {
                        // Moving back past "继续游戏" (index 1) skips it when `saveVersion` is 0, and
                        // falling below 0 wraps to `maxCursor`. Example with `saveVersion` 0:
                        // cursor 2 goes to 1 and then 0, and cursor 0 goes to -1 and wraps to 6.
                        --this.menuCursor;
                        if (this.menuCursor == 1 && this.gameCanvas.saveVersion == 0) {
                            --this.menuCursor;
                        }

                        if (this.menuCursor < 0) {
                            this.menuCursor = this.maxCursor;
                            return;
                        }
                    }
                } else if (KeyState.wasPressed(8448)) {
                    if (this.dialogQuestionCount == 0) {
                        // Moving forward also skips index 1 without a save, so 0 goes to 2, and
                        // past `maxCursor` it wraps to 0.
                        ++this.menuCursor;
                        if (this.menuCursor == 1 && this.gameCanvas.saveVersion == 0) {
                            ++this.menuCursor;
                        }

                        if (this.menuCursor > this.maxCursor) {
                            this.menuCursor = 0;
                            return;
                        }
                    }
                } else if (KeyState.wasPressed(32832)) {
                    if (this.dialogQuestionCount == 2) {
                        // Left and right choose between "是" (0) and "否" (1) in the clear-save
                        // question. The choice is clamped, not wrapped.
                        ++this.selectedIndex;
                        if (this.selectedIndex > 1) {
                            this.selectedIndex = 1;
                            return;
                        }
                    }
                } else if (KeyState.wasPressed(16400)) {
                    if (this.dialogQuestionCount == 2) {
                        --this.selectedIndex;
                        if (this.selectedIndex < 0) {
                            this.selectedIndex = 0;
                            return;
                        }
                    }
                } else if (KeyState.wasPressed(327712)) {
                    if (this.dialogQuestionCount == 0) {
                        switch (this.menuCursor) {
                            case 0:
                                // "新游戏": without a save it goes straight to the story screen (23)
                                // with `pendingProgressFlag` 1. With a save it first asks whether
                                // to clear it.
                                if (this.gameCanvas.saveVersion == 0) {
                                    this.state = 23;
                                    this.gameCanvas.pendingProgressFlag = 1;
                                    return;
                                }

                                if (this.gameCanvas.saveVersion == 1) {
                                    this.dialogQuestionCount = 2;
                                    return;
                                }
                                break;
                            case 1:
                                this.selectedMode = 1;
                                this.gameCanvas.pendingProgressFlag = 0;
                                this.selectedIndex = 0;
                                // "继续游戏" opens the level list, bounded by the level count stored
                                // in `saveData[1]`.
                                this.maxSelection = this.gameCanvas.saveData[1];
                                this.state = 28;
                                return;
                            case 2:
                                // "更多游戏": the channel page is set, the platform is asked to handle
                                // a request, and then music is stopped and released and the MIDlet
                                // is destroyed. A `ConnectionNotFoundException` is only printed,
                                // and the exit still follows.
                                this.channelPage = 2;
                                try {
                                    this.gameCanvas.gameMidlet.platformRequest("http://wap.gamechannel.example/gamecms/go/jpgd?cpId=YOUR_CP_ID&contentId=YOUR_CONTENT_ID");
                                } catch (ConnectionNotFoundException e) {
                                    e.printStackTrace();
                                }

                                this.gameCanvas.musicPlayer.playing = false;
                                this.gameCanvas.musicPlayer.release();
                                this.gameCanvas.gameMidlet.destroy();
                                return;
                            case 3:
                                this.state = 16;
                                this.menuMode = 0;
                                return;
                            case 4:
                                this.state = 15;
                                return;
                            case 5:
                                // "退出游戏" opens the exit screen on page 0, the yes/no question.
                                this.state = 36;
                                this.channelPage = 0;
                                break;
                            case 6:
                                this.state = 17;
                                this.menuMode = 0;
                                return;
                            default:
                                break;
                        }
                        return;
                    }

                    if (this.dialogQuestionCount == 2) {
                        // "是" starts a new game and wipes the save. "否" only closes the dialog,
                        // because `resetDialog` runs for both answers.
                        if (this.selectedIndex == 0) {
                            this.state = 23;
                            this.gameCanvas.pendingProgressFlag = 1;
                            this.gameCanvas.menuSelection = 0;
                            this.gameCanvas.savedSelection = 0;
                            if (this.gameCanvas.saveData != null) {
                                // 清空存档时保留第36和第30项
                                short saved36 = this.gameCanvas.saveData[36];
                                short saved30 = this.gameCanvas.saveData[30];
                                this.gameCanvas.saveData = null;
                                // A fresh array is all zeros. Only the two copied entries survive,
                                // and `writeRecord` stores the result, with failures printed and
                                // ignored.
                                this.gameCanvas.saveData = new short[46];
                                this.gameCanvas.saveData[30] = saved30;
                                this.gameCanvas.saveData[36] = saved36;

                                try {
                                    this.gameCanvas.writeRecord();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        this.resetDialog();
                        return;
                    }
                } else if (KeyState.wasPressed(131072)) {
                    return;
                }
                break;
            case 6:
                // Back returns to play only when none of the three masks above are reported in the
                // same frame.
                if (!KeyState.wasPressed(16400)) {
                    if (!KeyState.wasPressed(32832)) {
                        if (!KeyState.wasPressed(327712)) {
                            if (KeyState.wasPressed(131072)) {
                                this.gameCanvas.currentScreen = 2;
                                this.state = 0;
                                return;
                            }
                        }
                    }
                }
                break;
            case 11:
                if (KeyState.wasPressed(4100)) {
                    if (this.selectedIndex > 0) {
                        --this.selectedIndex;
                        return;
                    }
                } else if (KeyState.wasPressed(8448)) {
                    // The cursor stays within the four `pauseOptions` and does not wrap.
                    if (this.selectedIndex < this.pauseOptions.length - 1) {
                        ++this.selectedIndex;
                        return;
                    }
                } else if (KeyState.wasPressed(327712)) {
                    switch (this.selectedIndex) {
                        case 0:
                            this.selectedIndex = 0;
                            this.gameCanvas.currentScreen = 2;
                            this.state = 0;
                            return;
                        case 1:
                            this.state = 16;
                            this.menuMode = 1;
                            return;
                        case 2:
                            // "回主菜单" saves first and then asks for confirmation in state 1111. A
                            // failed save is printed and the question still opens.
                            try {
                                this.gameCanvas.saveGame();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            this.state = 1111;
                            break;
                        case 3:
                            this.state = 17;
                            this.menuMode = 1;
                            return;
                        default:
                            break;
                    }
                    return;
                } else if (KeyState.wasPressed(131072)) {
                    this.gameCanvas.currentScreen = 2;
                    this.state = 0;
                    return;
                }
                break;
            case 12:
                // `keyPressed` latches on the first press. `updateIntro` then opens the main menu
                // on the next tick.
                if (KeyState.wasPressed(1) && this.keyPressed == 0) {
                    this.keyPressed = 1;
                    return;
                }
                break;
            case 14:
                if (!this.messageShowing) {
                    // These checks are independent `if`s, so in one frame the cursor can move and
                    // a confirm or back press can also be handled.
                    if (KeyState.wasPressed(4100)) {
                        --this.listCursor;
                        if (this.listCursor < 0) {
                            this.listCursor = 0;
                        }
                    }

                    if (KeyState.wasPressed(8448)) {
                        ++this.listCursor;
                        if (this.listCursor > this.listSize - 1) {
                            this.listCursor = this.listSize - 1;
                        }
                    }

                    if (KeyState.wasPressed(16400)) {
                        return;
                    }

                    if (KeyState.wasPressed(32832)) {
                        return;
                    }

                    if (KeyState.wasPressed(131072)) {
                        this.listCursor = 0;
                        switch (this.dialogQuestionCount) {
                            case 8:
                                // Ending the dialog calls `changeState(0, 2)` on the stage
                                // controller before play resumes.
                                this.gameCanvas.stageController.changeState(0, 2);
                                this.gameCanvas.currentScreen = 2;
                                this.state = 0;
                                this.dialogQuestionCount = 0;
                                this.selectedIndex = 0;
                                return;
                            case 9:
                                this.gameCanvas.stageController.changeState(0, 2);
                                this.gameCanvas.currentScreen = 2;
                                this.state = 0;
                                this.dialogQuestionCount = 0;
                                this.selectedIndex = 0;
                                this.selectedIndex = 0;
                                this.confirmPending = false;
                                return;
                            case 10:
                            case 11:
                            case 14:
                                // Back from sub-steps 10, 11, 14 and 13 returns to the
                                // confirmation step 8 with `confirmPending` set. Step 13 also
                                // clears `tempIndex`.
                                this.dialogQuestionCount = 8;
                                this.confirmPending = true;
                                return;
                            case 13:
                                this.dialogQuestionCount = 8;
                                this.confirmPending = true;
                                this.tempIndex = 0;
                                return;
                            default:
                                this.gameCanvas.stageController.changeState(0, 2);
                                this.gameCanvas.currentScreen = 2;
                                this.state = 0;
                                this.dialogQuestionCount = 0;
                                this.selectedIndex = 0;
                                return;
                        }
                    }

                    if (KeyState.wasPressed(327712)) {
                        this.listCursor = 0;
                        switch (this.dialogQuestionCount) {
                            case 7:
                                this.gameCanvas.savedSelection = 0;
                                // Sub-step 7 resumes play on screen 5 without the transition,
                                // moves to the next loading tip and saves.
                                this.gameCanvas.currentScreen = 5;

                                try {
                                    this.nextTip();
                                    this.gameCanvas.saveGame();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                this.gameCanvas.transitionFlag = false;
                                this.dialogQuestionCount = 0;
                                this.selectedIndex = 0;
                                return;
                            case 8:
                                if (this.confirmPending) {
                                    // The second confirm at step 8 picks the question: 11 when
                                    // `tempIndex` is set or row 0 has no progress, otherwise 14.
                                    // The first confirm only sets `confirmPending`.
                                    if (this.tempIndex != 0 || this.levelProgress[0][0] == 0) {
                                        this.dialogQuestionCount = 11;
                                        return;
                                    }

                                    this.dialogQuestionCount = 14;
                                    return;
                                } else {
                                    this.confirmPending = true;
                                    return;
                                }
                            case 9:
                                this.tempIndex = 0;
                                this.confirmPending = false;
                                this.gameCanvas.stageController.changeState(0, 2);
                                this.gameCanvas.currentScreen = 2;
                                this.state = 0;
                                this.dialogQuestionCount = 0;
                                this.selectedIndex = 0;
                                return;
                            case 10:
                            case 11:
                            case 14:
                                // As in state 4, only a press that also reports mask 65536 moves
                                // to 12, which `tick` turns into a pending request.
                                if (KeyState.wasPressed(65536)) {
                                    this.dialogQuestionCount = 12;
                                    return;
                                }
                                break;
                            case 12:
                                return;
                            case 13:
                                this.dialogQuestionCount = 8;
                                this.confirmPending = true;
                                this.selectedIndex = 0;
                                this.tempIndex = 0;
                                return;
                            default:
                                this.gameCanvas.stageController.changeState(0, 2);
                                this.gameCanvas.currentScreen = 2;
                                this.state = 0;
                                this.dialogQuestionCount = 0;
                                this.selectedIndex = 0;
                                return;
                        }
                    }
                }
                break;
            case 15:
                if (KeyState.wasPressed(131072)) {
                    this.state = 5;
                    // `Renderer.reset` restores the paged text viewer before leaving. The two side
                    // masks page through the text.
                    Renderer.reset();
                    return;
                }

                if (KeyState.wasPressed(16400)) {
                    Renderer.prevPage();
                    return;
                }

                if (KeyState.wasPressed(32832)) {
                    Renderer.nextPage();
                    return;
                }
                break;
            case 16:
                if (KeyState.wasPressed(131072)) {
                    // Leaves to the screen recorded in `menuMode`. Other values of `menuMode` stay
                    // in help but still reset the viewer.
                    if (this.menuMode == 0) {
                        this.state = 5;
                    } else if (this.menuMode == 1) {
                        this.state = 11;
                    }

                    Renderer.reset();
                    return;
                }

                if (KeyState.wasPressed(16400)) {
                    Renderer.prevPage();
                    return;
                }

                if (KeyState.wasPressed(32832)) {
                    Renderer.nextPage();
                    return;
                }
                break;
            case 17:
                if (KeyState.wasPressed(16400)) {
                    this.soundState = 2;
                    return;
                }

                if (KeyState.wasPressed(32832)) {
                    this.soundState = 0;
                    return;
                }

                if (KeyState.wasPressed(131072)) {
                    if (this.menuMode == 0) {
                        this.state = 5;
                        return;
                    }

                    this.state = 11;
                    return;
                }
                break;
            case 20:
                if (KeyState.wasPressed(131072)) {
                    this.gameCanvas.currentScreen = 2;
                    this.state = 0;
                    return;
                }

                if (KeyState.wasPressed(16400)) {
                    // The two status pages wrap both ways: from 0 back to 1 and from 1 forward to
                    // 0.
                    switch (this.dialogQuestionCount) {
                        case 0:
                            --this.selectedIndex;
                            if (this.selectedIndex < 0) {
                                this.selectedIndex = 1;
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }

                if (KeyState.wasPressed(32832)) {
                    switch (this.dialogQuestionCount) {
                        case 0:
                            ++this.selectedIndex;
                            if (this.selectedIndex > 1) {
                                this.selectedIndex = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
                break;
            case 23:
                // The story screen advances to loading (13) on the key its prompt names.
                if (KeyState.wasPressed(1)) {
                    this.state = 13;
                    return;
                }
                break;
            case 26:
                if (!this.messageShowing) {
                    if (KeyState.wasPressed(4100)) {
                        --this.listCursor;
                        if (this.listCursor < 0) {
                            this.listCursor = 0;
                        }
                    }

                    if (KeyState.wasPressed(8448)) {
                        ++this.listCursor;
                        if (this.listCursor > this.listSize - 1) {
                            this.listCursor = this.listSize - 1;
                        }
                    }

                    if (KeyState.wasPressed(16400)) {
                        this.listCursor = 0;
                        return;
                    }

                    if (KeyState.wasPressed(32832)) {
                        this.listCursor = 0;
                        return;
                    }

                    if (KeyState.wasPressed(327712)) {
                        this.listCursor = 0;
                        // Confirm in the revive flow: mode 1 goes to 8, mode 5 resumes play with
                        // `state[1]` cleared, and modes 6 and 8 need mask 65536 to reach the wait
                        // mode 9.
                        switch (this.dialogMode) {
                            case 1:
                                this.dialogMode = 8;
                                return;
                            case 5:
                                this.gameCanvas.currentScreen = 2;
                                this.state = 0;
                                this.gameCanvas.stageController.actors[0][0].state[1] = 0;
                                this.dialogMode = 0;
                                this.confirmPending = false;
                                this.resetDialog();
                                return;
                            case 6:
                            case 8:
                                if (KeyState.wasPressed(65536)) {
                                    this.dialogMode = 9;
                                }
                                break;
                            default:
                                break;
                        }
                        return;
                    }

                    if (KeyState.wasPressed(131072)) {
                        this.listCursor = 0;
                        // Back in the revive flow: mode 1 goes to 7, which `drawState` uses to
                        // show "回到村子" and then mode 2 to respawn. Mode 5 resumes play, and modes 6
                        // and 8 return to 1.
                        switch (this.dialogMode) {
                            case 1:
                                this.dialogMode = 7;
                                return;
                            case 5:
                                this.gameCanvas.currentScreen = 2;
                                this.state = 0;
                                this.gameCanvas.stageController.actors[0][0].state[1] = 0;
                                this.dialogMode = 0;
                                this.tempIndex = 0;
                                this.confirmPending = false;
                                this.resetDialog();
                                return;
                            case 6:
                            case 8:
                                this.dialogMode = 1;
                                break;
                            default:
                                break;
                        }
                    }
                }
                break;
            case 27:
                return;
            case 28:
                if (KeyState.wasPressed(4100)) {
                    if (this.selectedIndex > 0) {
                        // The list shows a window of four entries. Example: with `scrollOffset` 3
                        // and `selectedIndex` 3, moving back to 2 pulls the window to start at 2.
                        --this.selectedIndex;
                        if (this.scrollOffset > this.selectedIndex) {
                            this.scrollOffset = this.selectedIndex;
                            return;
                        }
                    }
                } else if (KeyState.wasPressed(8448)) {
                    if (this.maxSelection > this.selectedIndex) {
                        // Example: with `scrollOffset` 0 and `selectedIndex` 3, moving forward to
                        // 4 exceeds 0 + 3 and shifts the window to 1. Moves stop at
                        // `maxSelection`.
                        ++this.selectedIndex;
                        if (this.scrollOffset + 3 < this.selectedIndex) {
                            this.scrollOffset = this.selectedIndex - 3;
                            return;
                        }
                    }
                } else if (KeyState.wasPressed(131072)) {
                    this.selectedIndex = 0;
                    this.state = 5;
                    return;
                } else if (KeyState.wasPressed(327712)) {
                    this.state = 13;
                    this.gameCanvas.pendingProgressFlag = 0;
                    // The chosen index is passed to the canvas before the local one is cleared,
                    // and `pendingProgressFlag` 0 marks a level chosen from the list rather than a
                    // new game.
                    this.gameCanvas.menuSelection = this.selectedIndex;
                    this.selectedIndex = 0;
                    this.scrollOffset = 0;
                    return;
                }
                break;
            case 35:
                return;
            case 36:
                if (KeyState.wasPressed(65536)) {
                    // The first key on page 0 shows the channel page. From page 1 or 2 the same
                    // key makes the platform request and then stops music and destroys the MIDlet,
                    // whether the request returns true or false.
                    if (this.channelPage == 0) {
                        this.state = 36;
                        this.channelPage = 1;
                        return;
                    }

                    try {
                        if (this.gameCanvas.gameMidlet.platformRequest("http://wap.gamechannel.example/gamecms/go/jpgd?cpId=YOUR_CP_ID&contentId=YOUR_CONTENT_ID")) {
                            this.gameCanvas.musicPlayer.playing = false;
                            this.gameCanvas.musicPlayer.release();
                            this.gameCanvas.gameMidlet.destroy();
                            return;
                        }

                        this.gameCanvas.musicPlayer.playing = false;
                        this.gameCanvas.musicPlayer.release();
                        this.gameCanvas.gameMidlet.destroy();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }

                if (KeyState.wasPressed(131072)) {
                    // Back on page 0 cancels to the menu, back on page 1 quits, and back on page 2
                    // returns to the menu.
                    if (this.channelPage == 0) {
                        this.state = 5;
                        return;
                    }

                    if (this.channelPage == 1) {
                        try {
                            this.gameCanvas.musicPlayer.playing = false;
                            this.gameCanvas.musicPlayer.release();
                            this.gameCanvas.gameMidlet.destroy();
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }

                    this.state = 5;
                    return;
                }
                break;
            case 1111:
                if (KeyState.wasPressed(65536)) {
                    System.out.println("执行 二次确认=--------------");
                    // Confirming the return to the main menu tears down the stage and reruns
                    // loading through `restartGame`.
                    this.restartGame();
                    return;
                }

                if (KeyState.wasPressed(131072)) {
                    this.state = 11;
                    return;
                }
                break;
            default:
                break;
        }
    }

    // 主角蓄力时在头顶绘制蓄力槽
    public final void drawChargeGauge(Graphics graphics) {
        // Drawn only while the player is in action 26 or 27 of `state[1]` and the charge
        // `state[5]` is above 4.
        if ((this.gameCanvas.stageController.actors[0][0].state[1] == 26 || this.gameCanvas.stageController.actors[0][0].state[1] == 27) && this.gameCanvas.stageController.actors[0][0].state[5] > 4) {
            // The x is the player's x plus 35, minus 45 when `state[2]` is 1, in screen space.
            // Example: player x 100 with camera x 40 gives 95, or 50 when `state[2]` is 1.
            // Off-screen values are clamped.
            this.gaugeX = this.gameCanvas.stageController.actors[0][0].state[8] + 35 - this.gameCanvas.stageController.actors[0][0].state[2] * 45 - this.camera.posX;
            this.gaugeY = this.gameCanvas.stageController.actors[0][0].state[9] - this.camera.posY;
            if (this.gaugeX < 0) {
                this.gaugeX = 0;
            }

            if (this.gaugeX > this.camera.boxWidth) {
                this.gaugeX = this.camera.boxWidth - 10;
            }

            // A white frame 5 × 52 with three coloured bands stacked inside, from y − 51 down to y
            // − 1.
            fillColorRect(graphics, this.gaugeX - 1, this.gaugeY - 52, 5, 52, 16777215);
            fillColorRect(graphics, this.gaugeX, this.gaugeY - 51, 3, 12, 15467320);
            fillColorRect(graphics, this.gaugeX, this.gaugeY - 41, 3, 17, 15530552);
            fillColorRect(graphics, this.gaugeX, this.gaugeY - 26, 3, 25, 2217272);
            // The marker rises 1 px for every 2 units of charge. Example: a charge of 40 puts its
            // top at `gaugeY` − 22.
            fillColorRect(graphics, this.gaugeX - 4, this.gaugeY - this.gameCanvas.stageController.actors[0][0].state[5] / 2 - 2, 13, 4, 12939621);
        }
    }

    /**
     * Paints the screen for `state`. It takes no input, but for state 26 it also moves
     * `dialogMode` and starts messages, so that flow only advances while this is called.
     */
    public final void drawState(Graphics graphics) {
        switch (this.state) {
            case -2:
                // The screen is 128 × 160, and (64, 80) with anchor 3 centres each logo.
                fillColorRect(graphics, 0, 0, 128, 160, 16777215);
                if (this.stateTimer >= 0 && this.stateTimer < 10) {
                    this.gameCanvas.drawImage(this.logos[1], 64, 80, 3, 0, 0);
                    return;
                }

                if (this.stateTimer >= 10 && this.stateTimer < 20) {
                    fillColorRect(graphics, 0, 0, 128, 160, 16777215);
                    this.gameCanvas.drawImage(this.logos[3], 64, 80, 3, 0, 0);
                    graphics.setClip(0, 0, 128, 160);
                    return;
                }
                break;
            case -1:
                drawStringAt(graphics, "读取中....", 14, 120, 16777215, 0);
                fillColorRect(graphics, 11, 140, this.animCounter, 2, 16711680);
                return;
            case 0:
                // Play HUD: portrait, hearts, charge gauge, optional boss bar, saved banner, hint
                // and soft-key labels, drawn in that order.
                this.gameCanvas.drawImage(this.pictures[6], 2, 2, 0, 0, 0);

                // Hearts 0 to 4 sit on the lower row at x = 34, 44, …, 74. Hearts 5 to 9 move up
                // to y = 2 with x = 10i − 16, so heart 5 lands at x = 34, directly above heart 0.
                // The picture drawn is `pictures[0..2]` as chosen by `updateHeartFrame`.
                for (int i = 0; i < this.gameCanvas.stageController.actors[0][0].state[7] / 20; ++i) {
                    if (i < 5) {
                        this.gameCanvas.drawImage(this.pictures[this.heartFrames[i]], 34 + 10 * i, 12, 0, 0, 0);
                    } else {
                        this.gameCanvas.drawImage(this.pictures[this.heartFrames[i]], 10 * i - 16, 2, 0, 0, 0);
                    }
                }

                this.drawChargeGauge(graphics);

                if (this.showBossHealth) {
                    fillColorRect(graphics, 13, 41, 102, 5, 16777215);
                    // The bar is 100 px at full health: width = health / (max / 100). With max 500
                    // and health 250, that is 250 / 5 = 50 px. Integer division means a maximum
                    // under 100 gives a divisor of 0 and throws `ArithmeticException`. The actor
                    // row is taken from `bossGroup`.
                    fillColorRect(graphics, 14, 42, this.gameCanvas.stageController.actors[this.bossGroup][0].state[3] / (this.gameCanvas.stageController.actors[this.bossGroup][0].state[7] / 100), 3, 16711680);
                }

                if (this.savedTimer != 0) {
                    // The banner is shown for as long as `updatePause` and `updateGame` keep
                    // `savedTimer` above 0.
                    this.drawOutlinedText(graphics, "游戏已保存", 64, 80, 33);
                }

                if (this.hintStep < 5 && this.tipTimer == 0) {
                    this.drawHint();
                }

                drawStringAt(graphics, "暂停", 3, 158, 16776960, 36);
                drawStringAt(graphics, "状态", 125, 158, 16776960, 40);
                return;
            case 4:
                switch (this.dialogQuestionCount) {
                    case 0:
                    case 7:
                        fillColorRect(graphics, 0, 0, 128, 160, 9795096);
                        drawStringAt(graphics, "正版验证", 64, 60, 16711680, 33);
                        // `tick` clamps the row 0 count at its target of 2, so the index stays
                        // within the two `verifyTexts`.
                        if (this.levelProgress[0][0] > 0) {
                            drawStringAt(graphics, this.verifyTexts[this.levelProgress[0][0] - 1], 64, 80, 0, 33);
                        }

                        drawStringAt(graphics, "按5键继续", 64, 158, 0, 33);
                        break;
                    default:
                        break;
                }
                return;
            case 5:
                this.drawTitleScreen(graphics);
                if (this.menuCursor == 2) {
                    this.drawWrappedText(graphics, this.mainMenuOptions[this.menuCursor], 64, 140, 100, 0, 2, 16711680, 33);
                } else {
                    this.drawWrappedText(graphics, this.mainMenuOptions[this.menuCursor], 64, 140, 100, 0, 2, 16777215, 33);
                }

                // Arrows above and below the 40 × 24 box centred at x 64 mark that the option can
                // be changed.
                this.drawArrow(44, 120, 40, 24, 2, this.animFrame);
                this.drawArrow(44, 120, 40, 24, 3, this.animFrame);
                if (this.dialogQuestionCount == 2) {
                    this.drawDialog(graphics, "是否清空记录", 16777215, this.dialogQuestionCount);
                    return;
                }

                this.drawConfirmButton(graphics);
                return;
            case 6:
                return;
            case 11:
                if (this.pauseOptions.length > 4) {
                    fillColorRect(graphics, 15, 15, 98, (this.fontHeight + 8) * this.pauseOptions.length + 30, 9795096);
                } else {
                    fillColorRect(graphics, 15, 15, 98, (this.fontHeight + 8) * this.pauseOptions.length + 30, 9795096);
                }

                // Options are drawn 16 px lower. The cursor image at 20 + 20 × `selectedIndex`
                // lines up with option `selectedIndex`, and the shift is undone before the soft
                // keys are drawn.
                graphics.translate(0, 16);

                for (int i = 0; i < this.pauseOptions.length; ++i) {
                    drawStringAt(graphics, this.pauseOptions[i], 64, 30 + i * 20, 65304, 33);
                }

                this.gameCanvas.drawImage(this.pictures[4], 98, 20 + 20 * this.selectedIndex, 0, 0, 0);
                graphics.translate(0, -16);
                this.drawConfirmButton(graphics);
                this.drawBackButton(graphics);
                return;
            case 12:
                this.drawTitleScreen(graphics);
                return;
            case 13:
                if (this.gameCanvas.actionState > 0) {
                    // The bar grows from 0 to 100 px over the 60-tick wait counted in
                    // `updateWaitTimer`.
                    fillColorRect(graphics, 14, 140, this.gameCanvas.actionState * 100 / 60, 2, 16711680);
                }

                // `tipIndex` must stay within `tips`. `nextTip` wraps it to 0 after the last
                // entry.
                this.drawWrappedText(graphics, this.tips[this.tipIndex], 64, 40, 100, 0, 5, 16777215, 33);
                return;
            case 14:
                switch (this.dialogQuestionCount) {
                    case 5:
                    case 6:
                        fillColorRect(graphics, 4, 20, 120, 80, 9795096);
                        this.drawWrappedText(graphics, this.tipText, 64, 40, 100, 0, 5, 0, 33);
                        drawStringAt(graphics, "按5键继续", 64, 80, 0, 33);
                        break;
                    default:
                        break;
                }
                return;
            case 15:
                drawStringAt(graphics, "关于", 64, 20, 16777215, 33);
                Renderer.draw((byte) 1, graphics, this.aboutText, 10, 35, 108, 120, 16777215, true);
                this.drawBackButton(graphics);
                return;
            case 16:
                drawStringAt(graphics, "游戏帮助", 64, 4, 16777215, 17);
                Renderer.draw((byte) 1, graphics, this.helpText, 6, 35, 113, 125, 16777215, true);
                this.drawBackButton(graphics);
                return;
            case 17:
                drawStringAt(graphics, "游戏音乐", 64, 20, 9795096, 33);
                drawStringAt(graphics, "开", 44, 80, 9795096, 33);
                drawStringAt(graphics, "关", 84, 80, 9795096, 33);
                this.gameCanvas.drawImage(this.pictures[4], 99 - 20 * this.soundState, 70, 0, 0, 0);
                this.drawBackButton(graphics);
                return;
            case 20:
                switch (this.dialogQuestionCount) {
                    case 0:
                        this.drawStatusPage(graphics, this.selectedIndex);
                        break;
                    default:
                        break;
                }
                return;
            case 23:
                fillColorRect(graphics, 0, 0, 128, 160, 0);
                this.drawWrappedText(graphics, "时间突然停止流逝，为了拯救世界，火焰小子提米再次踏上冒险的旅途……", 64, 40, 100, 0, 6, 16777215, 33);
                this.drawOutlinedText(graphics, "按0键继续", 64, 140, 33);
                return;
            case 26:
                switch (this.dialogMode) {
                    // Mode 4 queues "主角受伤虚弱…" and moves to 7. Mode 7 waits until that box has
                    // closed, then queues "回到村子" and moves to 2, which the next `tick` turns into
                    // the respawn.
                    case 4:
                        this.messageDuration = 20;
                        this.messageShowing = true;
                        this.message = "主角受伤虚弱，无法继续行动 ";
                        this.dialogMode = 7;
                        return;
                    case 7:
                        if (!this.messageShowing) {
                            this.messageDuration = 20;
                            this.messageShowing = true;
                            this.message = "回到村子";
                            this.dialogMode = 2;
                        }
                        return;
                    default:
                        return;
                }
            case 27:
                // State 27 is applied and left on its first draw: `applySoundSetting` switches to
                // the title state 12.
                this.applySoundSetting();
                return;
            case 28:
                graphics.translate(0, 16);
                fillColorRect(graphics, 0, 60, 128, 40, 9795096);
                this.drawArrow(10, 60, 108, 40, 2, this.animFrame);
                this.drawArrow(10, 60, 108, 40, 3, this.animFrame);
                // Only the current level is drawn, shown 1-based: index 0 reads "第1关".
                this.drawOutlinedText(graphics, "第" + (this.selectedIndex + 1) + "关", 64, 75, 17);
                graphics.translate(0, -16);
                this.drawConfirmButton(graphics);
                this.drawBackButton(graphics);
                return;
            case 35:
                this.drawLogo(graphics);
                return;
            case 36:
                this.drawChannelScreen();
                return;
            case 1111:
                this.drawReturnDialog();
                return;
            default:
                break;
        }
    }

    /**
     * Picks the picture for heart slot `i` from health `state[3]`: 1 at or below 20i, 2 above 20i,
     * and 0 above 20i + 10. Example with health 25: slot 0 gets 0, slot 1 gets 2 (25 is above 20
     * but not above 30), and slot 2 gets 1.
     */
    private void updateHeartFrame(StageController2 controller, int i) {
        if (controller.actors[0][0].state[3] <= i * 20 + 20 - 20) {
            this.heartFrames[i] = 1;
        }
        if (controller.actors[0][0].state[3] > i * 20 + 20 - 20) {
            this.heartFrames[i] = 2;
        }

        if (controller.actors[0][0].state[3] > i * 20 + 20 - 10) {
            this.heartFrames[i] = 0;
        }
    }

    /**
     * `side` places the arrow relative to a box at (`x`, `y`) sized `width` × `height`. 0 is
     * left and 1 is right, both vertically centred; 2 is above and 3 is below, both horizontally
     * centred. `offset` (0 or 1) nudges it a pixel for the animation.
     */
    private void drawArrow(int x, int y, int width, int height, int side, int offset) {
        switch (side) {
            case 0:
                this.gameCanvas.drawImage(this.pictures[5], x - 7, y - 7 + height / 2, 0, -offset, 0);
                break;
            case 1:
                this.gameCanvas.drawImageRegion(this.pictures[5], 0, 0, 10, 14, x + width - 3, y - 7 + height / 2, 0, 2, offset, 0);
                break;
            case 2:
                this.gameCanvas.drawImageRegion(this.pictures[5], 0, 0, 10, 14, x - 7 + width / 2, y - 7, 0, 5, 0, -offset);
                break;
            case 3:
                this.gameCanvas.drawImageRegion(this.pictures[5], 0, 0, 10, 14, x - 7 + width / 2, y - 3 + height, 0, 6, 0, offset);
                break;
            default:
                break;
        }
    }

    /**
     * Before the key, `animStep` cycles 0 to 4 and `drawTitleScreen` shows the prompt on steps 0
     * and 4, so on 2 of every 5 ticks. After the key, it opens the main menu with the cursor on
     * "继续游戏" when a save exists.
     */
    private void updateIntro() {
        switch (this.keyPressed) {
            case 0:
                ++this.animStep;
                if (this.animStep > 4) {
                    this.animStep = 0;
                }
                break;
            case 1:
                this.state = 5;
                if (this.gameCanvas.saveVersion == 1) {
                    this.menuCursor = 1;
                }
                break;
            default:
                break;
        }
    }

    private void drawTitleScreen(Graphics graphics) {
        this.gameCanvas.drawImage(this.backgroundImage, 0, 0, 0, 0, 0);
        if (this.keyPressed == 0 && this.animStep % 4 == 0) {
            this.drawOutlinedText(graphics, "按0键继续", 64, 135, 33);
        }
    }

    private void updateWaitTimer() {
        // The wait lasts 60 ticks. The bar in `drawState` is `actionState` × 100 / 60 px wide, so
        // 30 ticks draws 50 px.
        ++this.gameCanvas.actionState;
        if (this.gameCanvas.actionState >= 60) {
            // At the end of the wait, play opens on screen 5 with `transitionFlag` set, and the
            // counter is cleared for the next load.
            this.gameCanvas.currentScreen = 5;
            this.gameCanvas.transitionFlag = true;
            this.gameCanvas.actionState = 0;
        }
    }

    /**
     * Returns the shared dialog fields to their idle values.
     */
    private void resetDialog() {
        this.dialogQuestionCount = 0;
        this.selectedIndex = 0;
        this.dialogNumber = 1;
    }

    private static void fillColorRect(Graphics graphics, int x, int y, int width, int height, int color) {
        graphics.setColor(color);
        graphics.fillRect(x, y, width, height);
    }

    private void drawConfirmButton(Graphics graphics) {
        // Anchor 36 pins the label's bottom-left corner to the bottom-left of the 128 × 160
        // screen. `drawBackButton` mirrors it with anchor 40 on the right.
        drawStringAt(graphics, "确定", 3, 158, 16776984, 36);
    }

    private void drawBackButton(Graphics graphics) {
        drawStringAt(graphics, "返回", 125, 158, 16776984, 40);
    }

    private void drawStatusPage(Graphics graphics, int page) {
        // Text starts below the arrow row: 2 px margin, arrow height, then 3 px.
        int top = 2 + this.iconHeight + 3;
        fillColorRect(graphics, 0, 0, 128, 160, 9795096);
        drawStringAt(graphics, this.statusTitles[page], 64, 2, 0, 17);
        this.drawArrow(30, 2, 68, this.fontHeight, 0, this.animFrame);
        this.drawArrow(30, 2, 68, this.fontHeight, 1, this.animFrame);
        switch (page) {
            case 0:
                // Fire page, using the row for level `state[41]`. Example at level 3, {40, 60}:
                // flame 40, big fireball 80-120 (doubled), splash 20-30 (halved), small fireball
                // 40-60.
                drawStringAt(graphics, "等级:" + this.gameCanvas.stageController.actors[0][0].state[41] + "级", 5, top, 0, 0);
                drawStringAt(graphics, "火焰伤害:" + this.damageTable[this.gameCanvas.stageController.actors[0][0].state[41] - 1][0], 5, top + this.lineSpacing, 0, 0);
                drawStringAt(graphics, "大火球伤害:" + this.damageTable[this.gameCanvas.stageController.actors[0][0].state[41] - 1][0] * 2 + "-"
                        + this.damageTable[this.gameCanvas.stageController.actors[0][0].state[41] - 1][1] * 2, 5, top + this.lineSpacing * 2, 0, 0);
                drawStringAt(graphics, "溅射伤害:" + this.damageTable[this.gameCanvas.stageController.actors[0][0].state[41] - 1][0] / 2 + "-"
                        + this.damageTable[this.gameCanvas.stageController.actors[0][0].state[41] - 1][1] / 2, 5, top + this.lineSpacing * 3, 0, 0);
                drawStringAt(graphics, "小火球伤害:" + this.damageTable[this.gameCanvas.stageController.actors[0][0].state[41] - 1][0] + "-"
                        + this.damageTable[this.gameCanvas.stageController.actors[0][0].state[41] - 1][1], 5, top + this.lineSpacing * 4, 0, 0);
                break;
            case 1:
                // Health page: `state[44]` is shown 1-based, and the heart count is 3 plus that
                // value.
                drawStringAt(graphics, "等级：" + (this.gameCanvas.stageController.actors[0][0].state[44] + 1) + "级", 20, top, 0, 0);
                drawStringAt(graphics, "效果：" + (3 + this.gameCanvas.stageController.actors[0][0].state[44]) + "颗心", 20, top + this.lineSpacing, 0, 0);
                break;
            default:
                break;
        }
        this.drawBackButton(graphics);
    }

    public static void drawStringAt(Graphics graphics, String text, int x, int y, int color, int anchor) {
        graphics.setColor(color);
        graphics.drawString(text, x, y, anchor);
    }

    /**
     * Box with a message and, depending on `subState`: 0 draws only the box, 6 skips the message,
     * 1 adds the number `dialogNumber` between side arrows, and 2 and 5 add a yes/no choice.
     */
    private void drawDialog(Graphics graphics, String msg, int color, int subState) {
        fillColorRect(graphics, 5, 30, 118, 70, 9795096);
        if (subState != 0) {
            if (subState != 6) {
                this.drawWrappedText(graphics, msg, 64, 50, 100, 0, 5, color, 33);
            }

            if (subState == 1) {
                this.drawWrappedText(graphics, "" + this.dialogNumber, 64, 50, 100, 0, 5, color, 33);
                this.drawArrow(32, 50, 36, 16, 0, this.animFrame);
                this.drawArrow(32, 50, 36, 16, 1, this.animFrame);
                return;
            }

            if (subState == 2 || subState == 5) {
                drawStringAt(graphics, "是", 32, 80, color, 0);
                drawStringAt(graphics, "否", 80, 80, color, 0);
                // Arrow x is 29 for "是" (`selectedIndex` 0) and 77 for "否" (1), bracketing the
                // labels at x 32 and 80.
                this.drawArrow(this.selectedIndex * 48 + 29, 80, this.boxWidth, 16, 0, this.animFrame);
                this.drawArrow(this.selectedIndex * 48 + 29, 80, this.boxWidth, 16, 1, this.animFrame);
            }
        }
    }

    private void drawMessageBox(Graphics graphics, String message, int color) {
        fillColorRect(graphics, 5, 30, 118, 60, 9795096);
        this.drawWrappedText(graphics, message, 64, 50, 100, 0, 5, color, 33);
    }

    /**
     * The timer advances once per draw, not per tick. With `messageDuration` 20 the box is drawn
     * on 21 calls, and on the last call the flag is cleared as it is drawn.
     */
    public final void drawMessage(Graphics graphics) {
        if (this.messageShowing) {
            ++this.messageTimer;
            if (this.messageTimer > this.messageDuration) {
                this.messageTimer = 0;
                this.messageShowing = false;
            }

            drawMessageBox(graphics, this.message, 0);
            // Restores a full-screen clip after the box.
            graphics.setClip(0, 0, 128, 160);
        }
    }

    /**
     * On the first tick of state 25 the 30-frame saved banner is armed. On the next tick play
     * resumes on screen 2, where `updateGame` counts the banner down.
     */
    private void updatePause() {
        switch (this.pauseState) {
            case 0:
                this.pauseState = 1;
                this.savedTimer = 30;
                return;
            case 1:
                this.gameCanvas.currentScreen = 2;
                this.state = 0;
                this.pauseState = 0;
                break;
            default:
                break;
        }
    }

    private void updateHintTimer() {
        if (this.tipTimer < 10 && this.tipTimer > 0) {
            --this.tipTimer;
        }
    }

    /**
     * Draws the hint arrow at the left (x 10) or right (x 103) edge, nudged by `animFrame`. Other
     * values of `hintSide` draw nothing.
     */
    private void drawHint() {
        switch (this.hintSide) {
            case 0:
                this.gameCanvas.drawImageRegion(this.gameCanvas.actors.propImages[2], 0, 0, 14, 14, 10 + this.animFrame, 73, 0, 5, 0, 0);
                return;
            case 1:
                this.gameCanvas.drawImageRegion(this.gameCanvas.actors.propImages[2], 0, 0, 14, 14, 103 + this.animFrame, 73, 0, 6, 0, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Four copies offset one pixel diagonally form an outline, and the white text is drawn last so
     * it sits on top.
     */
    public final void drawOutlinedText(Graphics gc, String text, int x, int y, int anchor) {
        drawStringAt(gc, text, x - 1, y + 1, 997083, anchor);
        drawStringAt(gc, text, x - 1, y - 1, 997083, anchor);
        drawStringAt(gc, text, x + 1, y + 1, 997083, anchor);
        drawStringAt(gc, text, x + 1, y - 1, 997083, anchor);
        drawStringAt(gc, text, x, y, 16777215, anchor);
    }

    public final void drawWrappedText(Graphics graphics, String message, int x, int y, int lineWidth, int firstLine, int maxLines, int color, int anchor) {
        graphics.setColor(color);
        // `lineWidth` is in pixels. Dividing it by the width of a full-width glyph gives the
        // characters per line. With width 100 and a 12 px glyph that is 8, so a 20-character
        // message draws as 8, 8 and 4 characters. `firstLine` skips that many whole lines at the
        // start, `maxLines` caps how many lines are drawn (text beyond the cap is not drawn), and
        // lines are `fontHeight` + 1 apart.
        int charactersPerLine = lineWidth / this.gameCanvas.font.charWidth('我');

        for (int lineIndex = 0; lineIndex < maxLines; ++lineIndex) {
            if (charactersPerLine * (lineIndex + firstLine) + charactersPerLine > message.length()) {
                graphics.drawSubstring(message, charactersPerLine * (lineIndex + firstLine), message.length() - charactersPerLine * (lineIndex + firstLine), x, y + (this.fontHeight + 1) * lineIndex, anchor);
                return;
            }
            graphics.drawSubstring(message, charactersPerLine * (lineIndex + firstLine), charactersPerLine, x, y + (this.fontHeight + 1) * lineIndex, anchor);
        }
    }

    /**
     * Wraps the canvas save so that flows in `tick` continue if saving throws. The exception is
     * only printed.
     */
    private void saveGame() {
        try {
            this.gameCanvas.saveGame();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * `stageController.actors` is set to null and `endingScreen.cursor` to −1 so both are rebuilt.
     * Any code path that reads actors before they are recreated would throw.
     */
    public final void restartGame() {
        // State -1 reruns the loading sequence, which reopens the title screen.
        this.state = -1;
        this.gameCanvas.menuSelection = 0;
        this.gameCanvas.savedSelection = 0;
        this.gameCanvas.stageController.actors = null;
        this.gameCanvas.endingScreen.cursor = -1;
        this.resetState();
    }

    /**
     * Cycles the loading tip shown in state 13, wrapping to 0 after the last entry.
     */
    public final void nextTip() {
        ++this.tipIndex;
        if (this.tipIndex >= this.tips.length) {
            this.tipIndex = 0;
        }
    }

    private void scrollWarningText() {
        this.scrollPos -= 5;
        // The text width is estimated as `fontHeight` px per character. Once the text has moved
        // fully past the left edge, it restarts at the right edge (128).
        int textWidth = this.warningText.length() * this.fontHeight;
        if (this.scrollPos < -textWidth) {
            this.scrollPos = 128;
        }

        ++this.blinkCounter;
        // `blinkColor` alternates between white and 0 every third tick.
        if (this.blinkCounter > 2) {
            if (this.blinkColor == 16777215) {
                this.blinkColor = 0;
            } else {
                this.blinkColor = 16777215;
            }

            this.blinkCounter = 0;
        }
    }

    /**
     * Clears the screen through the canvas graphics and draws the logo top-centred through the
     * given graphics. `tick` leaves state 35 once `stateTimer` passes 10, so the logo shows for
     * the whole state.
     */
    private void drawLogo(Graphics graphics) {
        this.gameCanvas.graphics.setColor(0);
        this.gameCanvas.graphics.fillRect(0, 0, 128, 160);
        if (this.stateTimer <= 10) {
            graphics.drawImage(this.logos[0], 64, 0, 17);
        }
    }

    /**
     * Turns the stored sound choice into `soundState` (0 when `soundSetting` is 0, otherwise 2)
     * and starts the title screen with a fresh intro counter.
     */
    private void applySoundSetting() {
        if (this.soundSetting == 0) {
            this.soundState = 0;
            this.state = 12;
            this.animCounter = 0;
            return;
        }

        this.soundState = 2;
        this.state = 12;
        this.animCounter = 0;
    }

    /**
     * `channelPage` 0 shows the exit question with yes/no. Codes 1 and 2 show the channel lines
     * and differ only in the right-hand label.
     */
    private void drawChannelScreen() {
        this.gameCanvas.graphics.setColor(0);
        this.gameCanvas.graphics.fillRect(0, 0, 128, 160);
        if (this.channelPage == 1) {
            this.gameCanvas.graphics.drawImage(this.channelImage, 64, 80, 3);
            this.gameCanvas.graphics.setColor(16777215);
            // Channel lines sit 20 px apart from y 20, drawn top-centred over the centred image.
            for (int i = 0; i < this.channelTexts[0].length; ++i) {
                this.gameCanvas.graphics.drawString(this.channelTexts[0][i], 64, 20 + 20 * i, 17);
            }
            this.gameCanvas.graphics.drawString("确认", 2, 159, 36);
            this.gameCanvas.graphics.drawString("退出", 128, 159, 40);
            return;
        }

        if (this.channelPage == 0) {
            this.gameCanvas.graphics.drawImage(this.channelImage, 64, 80, 3);
            this.gameCanvas.graphics.setColor(16777215);
            for (int i = 0; i < this.channelTexts[1].length; ++i) {
                this.gameCanvas.graphics.drawString(this.channelTexts[1][i], 64, 50 + 20 * i, 17);
            }
            this.gameCanvas.graphics.drawString("是", 2, 159, 36);
            this.gameCanvas.graphics.drawString("否", 128, 159, 40);
            return;
        }

        if (this.channelPage == 2) {
            this.gameCanvas.graphics.drawImage(this.channelImage, 64, 80, 3);
            this.gameCanvas.graphics.setColor(16777215);
            for (int i = 0; i < this.channelTexts[0].length; ++i) {
                this.gameCanvas.graphics.drawString(this.channelTexts[0][i], 64, 20 + 20 * i, 17);
            }
            this.gameCanvas.graphics.drawString("确认", 2, 159, 36);
            this.gameCanvas.graphics.drawString("返回", 128, 159, 40);
        }
    }

    /**
     * A panel with the return question, plus two filled boxes behind the bottom-corner labels "确定"
     * and "返回" that `handleInput` in state 1111 answers.
     */
    private void drawReturnDialog() {
        gameCanvas.graphics.setColor(10970701);
        gameCanvas.graphics.fillRect(5, 30, 118, 50);
        gameCanvas.graphics.fillRect(0, 135, 45, 25);
        gameCanvas.graphics.fillRect(83, 135, 45, 25);
        gameCanvas.graphics.setColor(16777215);
        gameCanvas.graphics.drawString("是否返回主菜单？", 64, 50, 17);
        gameCanvas.graphics.drawString("确定", 5, 160, 36);
        gameCanvas.graphics.drawString("返回", 123, 160, 40);
    }
}
