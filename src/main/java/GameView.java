/*
 * A Canvas runs the game loop on its own thread. Each pass updates the music, dispatches input,
 * updates the scene and repaints, then sleeps so that a frame lasts at least 80 ms. The integer
 * currentScreen picks which branch of processGameInput, updateScene and paint runs, and
 * GameMenu.state refines that choice. Transitions, pausing and the lifecycle callbacks move
 * between screens by rewriting these two fields. Progress lives in a 46-entry short array that is
 * read from one RMS record at construction and written back whole. applySaveData copies that array
 * into the actors and the menu.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * 游戏主视图
 *
 * 功能：
 * 1. 运行游戏主循环（每帧约 80ms）
 * 2. 按当前屏幕状态分发按键、更新与绘制
 * 3. 存档的读写（RMS）与图片资源加载
 * 4. 切到后台时暂停，回到前台后按键继续
 */
public final class GameView extends Canvas implements Runnable {

    // ==================== 游戏循环相关 ====================
    public gameMidlet gameMidlet;
    /**
     * The loop runs while this is true; once it is cleared, run leaves the loop and calls
     * gameMidlet.destroy.
     */
    public boolean running = true;
    /**
     * Start and end stamps of the current frame; their difference decides how long run sleeps.
     */
    public long frameStartTime;
    public long frameEndTime;
    /**
     * Set at the start of every paint; drawImageRegion and drawImage draw through it, so they rely
     * on paint having run at least once.
     */
    public Graphics graphics;
    public Font font;

    // ==================== 游戏状态管理 ====================
    public int actionState;
    /**
     * Values handled in this class are 2 through 8 and 888, which is the pause screen; the
     * constructor starts at 3.
     */
    public int currentScreen;

    // ==================== 按键管理 ====================
    public int menuSelection = 0;
    /**
     * Copied back into menuSelection when a closing transition finishes with dialogMode 0, and
     * zeroed with dialogMode 2.
     */
    public int savedSelection;

    // ==================== RMS存档管理 ====================
    public short[] saveData = new short[46];
    /**
     * Opened and closed inside each RMS method rather than held open between calls.
     */
    public RecordStore recordStore;
    public boolean isSaving = false;
    /**
     * Taken from saveData[0] at construction; saveGame sets it to 1 before writing.
     */
    public short saveVersion;
    /**
     * When 1, actionState 0 runs the full resetSubsystems path; actionState 55 clears it back to
     * 0.
     */
    public int pendingProgressFlag;

    // ==================== 图片加载相关 ====================
    public int loadedImageCount;
    /**
     * Byte length of the next image in loadImages; a length of zero or less ends the read, and it
     * is reset to 0 afterwards.
     */
    public int imageLength;

    // ==================== 音效管理 ====================
    public MusicPlayer musicPlayer;

    // ==================== 游戏系统 ====================
    public Actors actors;
    public StageController2 stageController;
    public Stage stage;
    public EndingScreen endingScreen;
    /**
     * Half-height of the visible band on screen 5, kept within 0..74; the masks cover 80 - offset
     * rows at the top and at the bottom.
     */
    public int transitionOffset;
    /**
     * False shrinks the band by 10 per frame; true widens it by 10 per frame.
     */
    public boolean transitionFlag;

    // ==================== 菜单与角色 ====================
    public GameMenu gameMenu;
    /**
     * The same Actor is passed to GameMenu and StageController2, so both read and change one
     * shared instance.
     */
    public Actor gameActor;

    // ==================== 暂停相关 ====================
    public boolean isPaused;
    /**
     * Set to 1 while the game is paused; while it is 1, updateBackgroundMusic does not start
     * music.
     */
    public int pausedFlag = 0;
    /**
     * The screen and menu state saved on entering 888; resumeIfKey restores both.
     */
    public int pausedState;
    public int pausedMenuState;

    /**
     * gameActor must exist before GameMenu and StageController2 are built, and Stage before
     * StageController2, because each constructor receives them. The save is loaded before the
     * thread starts, so the loop never sees saveData before it is filled.
     */
    public GameView(gameMidlet gameMidlet) {
        // 全屏模式
        this.setFullScreenMode(true);
        this.gameMidlet = gameMidlet;
        this.currentScreen = 3;
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        this.gameActor = new Actor();
        this.gameMenu = new GameMenu(this, this.gameActor);
        this.stage = new Stage(this);
        this.stageController = new StageController2(this, this.gameActor, this.stage);
        this.endingScreen = new EndingScreen(this);
        this.actors = new Actors(this);
        this.musicPlayer = new MusicPlayer();

        this.loadSaveData();
        // If no record exists, saveData keeps its initial values, and this copy does the same.
        this.saveVersion = this.saveData[0];

        // Started last, so run sees every field assigned above.
        new Thread(this).start();
    }

    /**
     * 读取存档继续游戏前，重置各子系统
     */
    private void resetSubsystems() {
        // Fuller than the else branch of actionState 0: it calls reset on actors, ending screen
        // and menu instead of the clear and request calls.
        stageController.releaseResources();
        actors.reset();
        stage.release();
        musicPlayer.release();
        endingScreen.reset();
        gameMenu.releaseImages();
        gameMenu.reset();
    }

    // ==================== 游戏循环 ====================

    /**
     * 游戏主循环线程
     * 每帧约 80ms
     * 包含：背景音乐播放、按键处理、状态更新、渲染绘制
     */
    public final void run() {
        // An InterruptedException from sleep also ends the loop; either way, destroy runs
        // afterwards.
        try {
            while (running) {
                frameStartTime = System.currentTimeMillis();

                // 处理背景音乐播放
                updateBackgroundMusic();

                // 处理按键和输入
                processGameInput();

                // 更新游戏逻辑
                updateScene();

                // The boss display check is skipped on screen 7.
                if (this.currentScreen != 7) {
                    updateBossHealthDisplay();
                }

                // 触发屏幕 repaint
                System.currentTimeMillis();
                // serviceRepaints blocks until paint returns, so drawing finishes inside the frame
                // and never overlaps the next update.
                repaint();
                serviceRepaints();

                // 延时以保持 80ms 的帧率
                frameEndTime = System.currentTimeMillis();
                // For example, a frame that takes 30 ms sleeps 50 ms; one that takes 95 ms does
                // not sleep, so slow frames run longer than 80 ms.
                if (frameEndTime - frameStartTime < 80L) {
                    Thread.sleep(80L - (frameEndTime - frameStartTime));
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        this.gameMidlet.destroy();
    }

    // ==================== 输入控制 ====================

    public final void keyPressed(int key) {
        // Only records the key; processGameInput acts on it on the next frame.
        KeyState.press(key);
    }

    public final void keyReleased(int key) {
        // 屏幕 2 且菜单状态为 0 时，松键清除按键并切换角色状态
        if (this.currentScreen == 2 && gameMenu.state == 0) {
            KeyState.clearFlags();
            stageController.changeState(0, 2);
        } else {
            KeyState.release(key);
        }
    }

    // ==================== 游戏状态更新 ====================

    /**
     * 根据 actionState 执行资源释放、关卡加载或读档
     */
    public final void updateGameState() {
        // Each call performs the one step chosen by actionState. Other values do nothing in the
        // switch but still reach the gc and onStateChanged at the end.
        switch (this.actionState) {
            case 0:
                // In continue mode, tipIndex is taken from save slot 38 before resources are
                // released.
                if (gameMenu.selectedMode == 1) {
                    gameMenu.tipIndex = saveData[38];
                }

                if (gameMenu.backgroundImage != null) {
                    gameMenu.backgroundImage = null;
                }

                if (pendingProgressFlag == 1) {
                    resetSubsystems();
                } else {
                    stageController.clearActors();
                    actors.clearEntities();
                    stage.release();
                    musicPlayer.release();
                    endingScreen.requestGc();
                    gameMenu.releaseImages();
                }
                System.gc();
                break;

            case 6:
                actors.loadImages();
                break;

            case 12:
                // Passes menuSelection as the argument to stage.load.
                stage.load(menuSelection);
                break;

            case 48:
                gameMenu.resetState();
                endingScreen.resetCounters();
                actors.loadCoins(stage.traps);
                gameActor.resetPadding();
                break;

            case 55:  // 读取存档数据并加载关卡
                // Cleared first, so the next actionState 0 uses the lighter release path unless
                // the flag is set again.
                pendingProgressFlag = 0;
                applySaveData();
                actors.loadProps(stage.extras);
                // Actor [0][0] has just been filled by applySaveData, so the camera actor starts
                // from the restored values.
                gameActor.initialize(stageController.actors[0][0], stage);
                break;
        }

        // Runs after every case, including values the switch ignores.
        System.gc();
        stageController.onStateChanged(stage.items);
    }

    /**
     * 当选择项为 4 或 9 时，根据对应角色的数据决定是否显示进度
     */
    private void updateBossHealthDisplay() {
        // Screen 3, menu state 3 and screen 5 all return early and leave showBossHealth as it was;
        // other selections fall through and set it to false.
        if (this.currentScreen == 3) {
            return;
        }

        if (gameMenu.state == 3 || this.currentScreen == 5) {
            return;
        }

        if (this.menuSelection == 4 || this.menuSelection == 9) {
            // menuSelection 4 gives actor row 4/5+5 = 5, and 9 gives 9/5+5 = 6. Progress shows
            // unless state[1] of that actor is 14.
            if (stageController.actors[this.menuSelection / 5 + 5][0].state[1] != 14) {
                gameMenu.showBossHealth = true;
                gameMenu.bossGroup = this.menuSelection / 5 + 5;
                return;
            }
            // This line is reached only when that actor's state[1] equals 14: rightPad is zeroed
            // and the display is hidden.
            gameActor.rightPad = 0;
        }

        gameMenu.showBossHealth = false;
    }

    // ==================== 按键处理 ====================

    private void processGameInput() {
        // While input is disabled, for example after hideNotify, the flags are cleared every
        // frame, so presses made meanwhile have no effect.
        if (KeyState.enabled) {
            KeyState.shiftFrame();
        } else {
            KeyState.clearFlags();
        }

        switch (this.currentScreen) {
            case 2:
                // While a message is showing, screens 2 and 3 ignore input.
                if (!gameMenu.messageShowing) {
                    stageController.handleInput();
                }
                break;

            case 3:
                if (!gameMenu.messageShowing) {
                    gameMenu.handleInput();
                }
                break;

            case 4:
                if (gameMenu.state == 3) {
                    gameMenu.handleInput();
                }
                break;

            case 6:  // 不处理输入
                break;

            case 8:
                // Screen 8 calls finish in the input phase on every frame.
                endingScreen.finish();
                break;

            case 888:  // 暂停
                resumeIfKey();
                break;

            default:
                break;
        }
    }

    // ==================== 游戏更新 ====================

    private void updateScene() {
        switch (this.currentScreen) {
            case 2:
                if (!gameMenu.messageShowing) {
                    System.currentTimeMillis();

                    // Order: the controller updates first, then actors.update reads the
                    // controller, then the camera follows actor [0][0], then the menu and the
                    // animation run.
                    stageController.update();

                    System.currentTimeMillis();
                    actors.update(stageController);

                    System.currentTimeMillis();
                    // Follows actor [0][0] with 12 and followSpeedY as arguments, within the
                    // stage.
                    gameActor.updatePosition(stageController.actors[0][0], 12, gameActor.followSpeedY, stage);
                    gameMenu.updateGame(stageController);

                    gameActor.animate(0, isPaused);

                    System.currentTimeMillis();
                }
                break;

            case 3:
                gameMenu.tick();
                break;

            case 4:
                if (gameMenu.state == 3) {
                    gameMenu.tick();
                }

                // Screen 4 keeps updating actors and the controller even while menu state 3 is
                // drawn over them.
                actors.update(stageController);
                stageController.update();
                break;

            case 5:  // 切换场景
                updateTransition();
                break;

            case 7:
                actors.update(stageController);
                stageController.update();

                gameActor.updatePosition(stageController.actors[0][0], 12, gameActor.followSpeedY, stage);
                break;

            case 8:
                endingScreen.advance();
                break;

            default:
                break;
        }
    }

    // ==================== 音乐播放 ====================

    /**
     * 播放背景音乐
     */
    private void updateBackgroundMusic() {
        // 仅在屏幕 2、4 或菜单状态 5 时播放，其余情况释放播放器
        if (this.currentScreen == 2 || this.currentScreen == 4 ||
            gameMenu.state == 5) {

            // Music starts only when soundState is 2 and the game is not paused. The player is
            // loaded only when it is null, so later frames do not restart it; volumeLevel
            // therefore receives 2.
            if (gameMenu.soundState == 2 && pausedFlag == 0) {
                musicPlayer.playing = true;
                if (musicPlayer.player == null) {
                    musicPlayer.ensureLoaded();
                    musicPlayer.volumeLevel = gameMenu.soundState;
                    musicPlayer.play();
                }
            }
        } else {
            // Any other screen or menu state releases the player, so leaving screens 2 and 4 stops
            // the music.
            musicPlayer.release();
        }
    }

    // ==================== 渲染 ====================

    /**
     * Canvas 的 paint 方法
     * 根据当前屏幕状态调用相应的渲染方法
     */
    public final void paint(Graphics graphics) {
        // Stored for drawImageRegion and drawImage, which callers use during this paint.
        this.graphics = graphics;
        graphics.setFont(this.font);

        // 清屏为黑色背景
        graphics.setColor(0x000000);
        // The drawing area is fixed at 128x160; the clip and the fill cover all of it.
        graphics.setClip(0, 0, 128, 160);
        graphics.fillRect(0, 0, 128, 160);

        switch (this.currentScreen) {
            case 2:
                System.currentTimeMillis();

                stage.draw(graphics, gameActor);

                System.currentTimeMillis();

                actors.draw(graphics);
                actors.drawCoins(graphics);

                System.currentTimeMillis();

                stageController.render(stageController.typePriority);

                System.currentTimeMillis();

                if (gameMenu.state == 0) {
                    gameMenu.drawState(graphics);
                }

                System.currentTimeMillis();
                break;

            case 3:
                // In the menu states listed, the stage and the actors are not drawn behind the
                // menu.
                if (gameMenu.state != -2 &&
                    gameMenu.state != -1 &&
                    gameMenu.state != 12 &&
                    gameMenu.state != 13 &&
                    gameMenu.state != 5 &&
                    gameMenu.state != 16 &&
                    gameMenu.state != 15 &&
                    gameMenu.state != 17 &&
                    gameMenu.state != 27 &&
                    gameMenu.state != 28 &&
                    gameMenu.state != 23 &&
                    gameMenu.state != 35 &&
                    gameMenu.state != 36) {
                    stage.draw(graphics, gameActor);
                    stageController.render(stageController.typePriority);
                }

                gameMenu.drawState(graphics);
                break;

            case 4:
                stage.draw(graphics, gameActor);
                stageController.render(stageController.typePriority);

                if (gameMenu.state == 3) {
                    gameMenu.drawState(graphics);
                }
                break;

            // ==================== 切换场景 ====================
            case 5:
                // With endingScreen.cursor at -1, the stage and the actors are drawn; with phase
                // 0, only the actors; otherwise the ending screen is drawn.
                if (endingScreen.cursor == -1) {
                    stage.draw(graphics, gameActor);
                    stageController.render(stageController.typePriority);
                } else if (endingScreen.phase == 0) {
                    stageController.render(stageController.typePriority);
                } else {
                    endingScreen.draw(graphics);
                }

                // 上下黑色遮罩
                graphics.setColor(0x000000);
                // With offset 74, each mask is 6 rows high (rows 0-5 and 154-159). With offset 0,
                // two 80-row masks black out the whole screen.
                graphics.fillRect(0, 0, 128, 80 - transitionOffset);
                graphics.fillRect(0, 80 + transitionOffset, 128, 80 - transitionOffset);
                break;

            case 6:
                gameMenu.drawState(graphics);
                break;

            case 7:
                stage.draw(graphics, gameActor);
                actors.draw(graphics);
                actors.drawCoins(graphics);
                stageController.render(stageController.typePriority);
                gameMenu.drawChargeGauge(graphics);
                break;

            case 8:
                endingScreen.draw(graphics);

                // 第5阶段显示"按0键跳过"提示
                if (endingScreen.phase == 5) {
                    // Anchor 33 is HCENTER|BOTTOM, so the text is centred at x 64 and sits on the
                    // bottom edge.
                    graphics.drawString("按0键跳过", 64, 160, 33);
                }
                break;

            // ==================== 暂停 ====================
            case 888:
                graphics.setColor(0x000000);
                graphics.fillRect(0, 0, 128, 160);
                graphics.setColor(0xFF0000);
                // Anchor 33 again: centred horizontally, with its bottom at the vertical middle, y
                // 80.
                graphics.drawString("按5键继续游戏", 64, 80, 33);
                break;

            default:
                break;
        }

        // Drawn last on every screen, including the pause screen, so messages appear above
        // everything else.
        gameMenu.drawMessage(graphics);
    }

    /**
     * 图片绘制（带裁剪）
     */
    public final void drawImageRegion(javax.microedition.lcdui.Image image,
                                       int srcX, int srcY, int width, int height,
                                       int offsetX, int offsetY, int anchor,
                                       int transform, int x, int y) {
        // A null image is skipped without error; offset and position are added, so callers pass a
        // base point plus a displacement.
        if (null != image) {
            this.graphics.drawRegion(image, srcX, srcY, width, height, transform,
                                    offsetX + x, offsetY + y, anchor);
        }
    }

    /**
     * 图片绘制（完整）
     */
    public final void drawImage(javax.microedition.lcdui.Image image,
                                 int offsetX, int offsetY, int anchor, int x, int y) {
        if (null != image) {
            this.graphics.drawImage(image, offsetX + x, offsetY + y, anchor);
        }
    }

    // ==================== 切换场景动画 ====================

    private void updateTransition() {
        // Closing from 74 goes 64, 54, …, 4, then -6, which is clamped to 0 on the eighth frame.
        // The dialogMode then decides the return to menu state 13; any other mode keeps screen 5
        // with the offset held at 0.
        if (!transitionFlag) {
            // 遮罩收拢
            transitionOffset -= 10;
            if (transitionOffset < 0) {
                transitionOffset = 0;

                if (gameMenu.dialogMode == 0) {
                    menuSelection = savedSelection;
                    this.currentScreen = 3;
                    gameMenu.state = 13;
                } else if (gameMenu.dialogMode == 2) {
                    savedSelection = menuSelection = 0;
                    this.currentScreen = 3;
                    gameMenu.state = 13;
                    gameMenu.dialogMode = 0;
                } else if (gameMenu.dialogMode == 3) {
                    this.currentScreen = 3;
                    gameMenu.state = 13;
                    gameMenu.dialogMode = 0;
                }
            }
        } else {
            // 遮罩展开
            transitionOffset += 10;
            if (transitionOffset >= 74) {
                transitionOffset = 74;

                this.currentScreen = 3;
                gameMenu.state = 25;
                gameMenu.dialogMode = 0;
            }
        }
    }

    // ==================== RMS存档管理 ====================

    public final void saveGame() throws Exception {
        // Refreshes saveData from the live game objects, then writes the whole array.
        saveVersion = 1;
        this.saveData[0] = saveVersion;

        // 保存关卡进度
        this.saveData[1] = (short) gameMenu.maxSelection;

        // A non-positive state[3] is replaced by state[7] before saving.
        if (stageController.actors[0][0].state[3] <= 0) {
            // This assignment changes the live actor, not just the saved value.
            stageController.actors[0][0].state[3] = stageController.actors[0][0].state[7];
        }

        // 保存玩家属性（state[3-7]）
        for (int i = 0; i < 5; i++) {
            // Layout: 0 version, 1 maxSelection, 2-6 state[3..7], 7 state[41], 8 state[44], 10-19
            // fireUnlocked, 20-29 shieldUnlocked, 30-35 level progress, 36 energy, 37 cursor, 38
            // tipIndex. saveGame does not write slots 9 and 39-45, so they keep their current
            // values.
            this.saveData[2 + i] = (short) stageController.actors[0][0].state[3 + i];
        }

        // 保存玩家状态
        this.saveData[7] = (short) stageController.actors[0][0].state[41];
        this.saveData[8] = (short) stageController.actors[0][0].state[44];

        // 保存道具信息
        for (int i = 0; i < 10; i++) {
            // The values are cast to short, so anything beyond 16 bits is truncated.
            this.saveData[10 + i] = (short) actors.fireUnlocked[i];
            this.saveData[20 + i] = (short) actors.shieldUnlocked[i];
        }

        // 保存物品进度
        for (int i = 0; i < gameMenu.levelProgress.length && i < 6; i++) {
            // Copies at most six entries, fewer if levelProgress is shorter.
            this.saveData[30 + i] = gameMenu.levelProgress[i][0];
        }

        this.saveData[36] = gameMenu.energy;
        this.saveData[37] = (short) endingScreen.cursor;
        this.saveData[38] = (short) gameMenu.tipIndex;

        // 写入数据流
        ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();
        DataOutputStream dataStream = new DataOutputStream(byteArrayStream);

        // All 46 shorts are written big-endian, giving a 92-byte record.
        for (int i = 0; i < this.saveData.length; i++) {
            dataStream.writeShort(this.saveData[i]);
        }

        // Creates the store if it is missing. The first save adds a record; later saves overwrite
        // record 1.
        this.recordStore = RecordStore.openRecordStore("yerendao3", true);
        if (this.recordStore.getNumRecords() != 0) {
            this.recordStore.setRecord(1, byteArrayStream.toByteArray(), 0,
                                     byteArrayStream.toByteArray().length);
        } else {
            this.recordStore.addRecord(byteArrayStream.toByteArray(), 0,
                                      byteArrayStream.toByteArray().length);
        }

        // The store is closed before the streams. An exception before this line propagates to the
        // caller and skips the closes.
        this.recordStore.closeRecordStore();
        dataStream.close();
        byteArrayStream.close();
    }

    /**
     * Same serialization as saveGame, but it writes saveData exactly as it stands, without
     * refreshing it from the game objects.
     */
    public final void writeRecord() throws Exception {
        ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();
        DataOutputStream dataStream = new DataOutputStream(byteArrayStream);

        for (int i = 0; i < this.saveData.length; i++) {
            dataStream.writeShort(this.saveData[i]);
        }

        this.recordStore = RecordStore.openRecordStore("yerendao3", true);
        if (this.recordStore.getNumRecords() != 0) {
            this.recordStore.setRecord(1, byteArrayStream.toByteArray(), 0,
                                     byteArrayStream.toByteArray().length);
        } else {
            this.recordStore.addRecord(byteArrayStream.toByteArray(), 0,
                                      byteArrayStream.toByteArray().length);
        }

        this.recordStore.closeRecordStore();
        dataStream.close();
        byteArrayStream.close();
    }

    private void loadSaveData() {
        try {
            this.recordStore = RecordStore.openRecordStore("yerendao3", true);

            // Reads 46 shorts into saveData. An exception, for example from a record that is too
            // short, is printed and leaves the slots already read filled.
            if (this.recordStore.getNumRecords() != 0) {
                ByteArrayInputStream byteArrayStream =
                        new ByteArrayInputStream(this.recordStore.getRecord(1));
                DataInputStream dataStream = new DataInputStream(byteArrayStream);

                for (int i = 0; i < this.saveData.length; i++) {
                    this.saveData[i] = dataStream.readShort();
                }

                dataStream.close();
                byteArrayStream.close();
            }

            this.recordStore.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In continue mode (selectedMode 1), every slot that saveGame writes is restored and
     * selectedMode is set back to 0. Otherwise, slot 30 takes levelProgress[0][0] and energy is
     * read from slot 36.
     */
    private void applySaveData() {
        if (gameMenu.selectedMode == 1) {
            // 继续游戏，加载进度
            gameMenu.maxSelection = this.saveData[1];

            for (int i = 0; i < 5; i++) {
                stageController.actors[0][0].state[3 + i] = this.saveData[2 + i];
            }
            // A restored state[3] below 20 is raised to 20.
            if (stageController.actors[0][0].state[3] < 20) {
                // For example, a saved value of 12 is restored as 20.
                stageController.actors[0][0].state[3] = 20;
            }

            stageController.actors[0][0].state[41] = this.saveData[7];
            stageController.actors[0][0].state[44] = this.saveData[8];

            for (int i = 0; i < 10; i++) {
                actors.fireUnlocked[i] = this.saveData[10 + i];
                actors.shieldUnlocked[i] = this.saveData[20 + i];
            }

            for (int i = 0; i < gameMenu.levelProgress.length && i < 6; i++) {
                gameMenu.levelProgress[i][0] = this.saveData[30 + i];
            }

            gameMenu.energy = this.saveData[36];
            endingScreen.cursor = this.saveData[37];
            gameMenu.tipIndex = this.saveData[38];
            gameMenu.selectedMode = 0;
        } else {
            this.saveData[30] = gameMenu.levelProgress[0][0];
            gameMenu.energy = this.saveData[36];
        }
    }

    // ==================== 图片加载 ====================

    /**
     * 从资源文件依次读取图片：每张图片前有4字节长度（大端），长度不大于0时结束
     */
    public final void loadImages(javax.microedition.lcdui.Image[] imageArray, String filename, int offset) {
        // Each length is four big-endian bytes; bytes 00 00 01 2C give 300. At the end of the
        // stream, read returns -1, and -1 & 0xFF is 255, so the four bytes give 0xFFFFFFFF = -1,
        // which stops the loop. Images go into consecutive slots starting at offset.
        try {
            DataInputStream inputStream = new DataInputStream(this.getClass().getResourceAsStream(filename));

            // 读取4字节长度（大端）
            this.imageLength = (inputStream.read() & 0xFF) << 24;
            this.imageLength |= (inputStream.read() & 0xFF) << 16;
            this.imageLength |= (inputStream.read() & 0xFF) << 8;
            this.imageLength |= inputStream.read() & 0xFF;

            // 逐个读取图片
            while (this.imageLength > 0) {
                // If a length exceeds the remaining data, readFully throws; the catch resets the
                // counters and keeps the images already stored.
                byte[] imageBytes = new byte[this.imageLength];
                inputStream.readFully(imageBytes, 0, imageBytes.length);

                imageArray[this.loadedImageCount + offset] =
                        javax.microedition.lcdui.Image.createImage(imageBytes, 0, imageBytes.length);
                this.loadedImageCount++;

                // 读取下一张图片的长度
                this.imageLength = (inputStream.read() & 0xFF) << 24;
                this.imageLength |= (inputStream.read() & 0xFF) << 16;
                this.imageLength |= (inputStream.read() & 0xFF) << 8;
                this.imageLength |= inputStream.read() & 0xFF;
            }

            inputStream.close();
            this.loadedImageCount = 0;
            this.imageLength = 0;
            System.gc();
        } catch (Exception e) {
            this.loadedImageCount = 0;
            this.imageLength = 0;
            e.printStackTrace();
        }
    }

    // ==================== 生命周期回调 ====================

    /**
     * 应用程序被隐藏（最小化或切换到其他应用）
     */
    public final void hideNotify() {
        // Called by the platform when the canvas is hidden.
        this.pauseGame();
    }

    /**
     * 应用程序被显示（返回到游戏）
     */
    public final void showNotify() {
        this.resumeGame();
    }

    /**
     * 暂停游戏
     */
    private void pauseGame() {
        KeyState.enabled = false;
        musicPlayer.release();
        pausedFlag = 1;

        // Screen 2 goes to screen 3 with menu state 11 rather than to the pause screen. Other
        // screens save their state and switch to 888, unless already on 888 or in menu state 11.
        if (this.currentScreen == 2) {
            this.currentScreen = 3;
            gameMenu.state = 11;
        } else if (this.currentScreen != 888 && gameMenu.state != 11) {
            // 其他屏幕：保存当前状态，进入暂停屏幕
            this.pausedState = this.currentScreen;
            this.pausedMenuState = gameMenu.state;
            this.currentScreen = 888;
        }
    }

    /**
     * 恢复游戏
     * 重新启用键盘输入，不在暂停屏幕时清除暂停标记
     */
    private void resumeGame() {
        // Called when the canvas is shown again.
        KeyState.enabled = true;
        // On the pause screen pausedFlag stays 1 until resumeIfKey sees the 5 key (mask 32).
        if (this.currentScreen != 888) {
            pausedFlag = 0;
        }
    }

    /**
     * 暂停屏幕中检测继续按键，按下后恢复暂停前的状态
     */
    private void resumeIfKey() {
        KeyState.enabled = true;
        // Restores the screen and menu state saved by pauseGame.
        if (KeyState.wasPressed(32)) {
            this.currentScreen = this.pausedState;
            gameMenu.state = this.pausedMenuState;
            pausedFlag = 0;
        }
    }
}
