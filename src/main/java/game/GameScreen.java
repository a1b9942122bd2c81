/*
 * A full-screen MIDP Canvas that runs the game's fixed-step loop and sends each update, paint and
 * key event to the code for the current GameMIDlet.gameState. State 2 is the race through Hud, 3
 * is the menu through GameState, 4 is the podium cutscene, 5 is the ending cutscene, and 6 is the
 * logo, language and music-prompt intro. gameLoop turns wall-clock time into 50 ms updateState
 * steps and then repaints; paint draws into GameEngine.frameImage and copies it to the screen. The
 * static running, paused, stage and menuScreen fields are shared by all states. setupState must
 * run after gameState is set, so the objects for that state exist before the loop reads them.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends Canvas {
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Race HUD and session for state 2. It is created in setupState and used by both updateState
     * and paint.
     */
    public static Hud stage;
    public static GameState menuScreen;
    public MessageBox messageBox = null;
    /**
     * The loop repeats while this is true. The podium, the ending and the intro's music prompt
     * clear it to leave the loop; paint does nothing while it is false.
     */
    public static boolean running;
    private long lastFrameTime;
    /**
     * Milliseconds of elapsed time not yet used by the 50 ms update steps.
     */
    public int tickAccumulator;
    private int timer;
    /**
     * Car pose along carPath. updateCarPath sets it and folds it into the car transform.
     */
    public int carX;
    public int carZ;
    public int carYaw;
    // The car's drive onto the podium; each entry: {x, z, yaw, segment duration in ms}
    private int[][] carPath = new int[][]{{4200, -2400, 0, 1000}, {4200, 4100, 0, 1000}, {10300, 5600, 1300, 1500}, {19300, 4500, 1300, 500}, {20800, 4900, 300, 0}};
    /**
     * Milliseconds left in the current path segment. It starts at 0, so the first step moves
     * straight on to segment 1 with 1000 − 50 = 950 ms left.
     */
    private int segmentTimer;
    private int segmentIndex;
    /**
     * Intro box geometry in screen pixels, set by initTransition.
     */
    public int boxX;
    public int boxY;
    public int boxWidth;
    public int boxHeight;
    public int textX;
    public int textY;
    /**
     * slideOffset, growWidth, growHeight and textSlide are fixed point scaled by 1024 and are
     * shifted right by 10 when drawn.
     */
    public int slideOffset;
    public int growWidth;
    public int growHeight;
    public int textSlide;
    public long startTime;
    /**
     * 0 is the animated logo box, 1 is the language menu and 2 is the music prompt.
     */
    public byte transitionState;
    /**
     * The order matches the file suffixes ES, EN, FR, DE, IT used in updateTransition.
     */
    public static final String[] languagePrompts = new String[]{"SELECCIONE IDIOMA:", "CHOOSE YOUR LANGUAGE:", "CHOISIR VOTRE LANGUE:", "WÄHLEN SIE IHRE SPRACHE:", "SCEGLIERE LA SUA LINGUA:"};
    public static final String[] languageNames = new String[]{"ESPAÑOL", "ENGLISH", "FRANÇAIS", "DEUTSCH", "ITALIANO"};
    /**
     * One twentieth of the starting slideOffset per step, so the box slides fully in over 20
     * steps, about one second at 50 ms each.
     */
    public long slideSpeed;
    public boolean boxFinished = false;

    /**
     * Full-screen mode is set before setupState builds the objects for the current state.
     */
    public GameScreen() {
        this.setFullScreenMode(true);
        this.setupState();
    }

    /**
     * Only states 2 to 6 create anything; any other state leaves the fields as they are. Entering
     * the race clears paused.
     */
    public final void setupState() {
        switch (GameMIDlet.gameState) {
            case 2: {
                stage = new Hud();
                paused = false;
                break;
            }
            case 3: {
                menuScreen = new GameState();
                break;
            }
            case 4: {
                GameScreen.startPodium();
                break;
            }
            case 5: {
                GameScreen.startEnding();
                break;
            }
            case 6: {
                this.initTransition();
                break;
            }
        }
    }

    /**
     * The soft keys −6, −7 and −8 and '9' (57) pass through raw. The digits '2', '5', '4', '6' and
     * '8' become the Canvas game actions UP, FIRE, LEFT, RIGHT and DOWN; any other key goes
     * through getGameAction.
     */
    private int mapKey(int keyCode) {
        if (keyCode == -6 || keyCode == -7 || keyCode == -8 || keyCode == 57) {
            return keyCode;
        }
        int mapped;
        switch (keyCode) {
            case 50: {
                mapped = 1;
                break;
            }
            case 53: {
                mapped = 8;
                break;
            }
            case 52: {
                mapped = 2;
                break;
            }
            case 54: {
                mapped = 5;
                break;
            }
            case 56: {
                mapped = 6;
                break;
            }
            default: {
                mapped = this.getGameAction(keyCode);
            }
        }
        return mapped;
    }

    /**
     * GameMIDlet.onKey gets both the raw code and the mapped action, with true for a press and
     * false for a release.
     */
    public final void keyPressed(int keyCode) {
        GameMIDlet.onKey(keyCode, this.mapKey(keyCode), true);
    }

    public final void keyReleased(int keyCode) {
        GameMIDlet.onKey(keyCode, this.mapKey(keyCode), false);
    }

    /**
     * Runs one 50 ms step for the current state, then advances the screen fade. An exception is
     * printed and swallowed, so a failing step does not end the loop.
     */
    private void updateState(long deltaMs) {
        try {
            switch (GameMIDlet.gameState) {
                case 5: {
                    this.updateEnding(deltaMs);
                    break;
                }
                case 4: {
                    this.updatePodium(deltaMs);
                    break;
                }
                case 2: {
                    if (paused) {
                        stage.overlay.update(deltaMs);
                    } else if (stage != null) {
                        stage.updateGame(deltaMs);
                    }
                    // The post-decrement uses up one count on every race step, even when paused. A
                    // positive count while running opens the pause overlay, the same way
                    // hideNotify does.
                    if (GameMIDlet.keyHeldTicks[5]-- > 0 && !paused) {
                        paused = true;
                        stage.overlay.setState(5);
                    }
                    break;
                }
                case 3: {
                    if (menuScreen != null) {
                        // In the menu, a finished fade with direction 1 is started again with
                        // direction 0, unless the menu page is LEAVING.
                        if (Hud.fadeFinished() && Hud.fadeDirection == 1 && GameState.currentPage != GameState.LEAVING) {
                            Hud.startFade(0, Hud.level);
                        }
                        menuScreen.update(deltaMs);
                    }
                    break;
                }
                case 6: {
                    this.updateTransition(deltaMs);
                    break;
                }
            }
            Hud.updateFade(deltaMs);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Everything is drawn off-screen into GameEngine.frameImage with a full-screen clip, then
     * copied with anchor 20 (TOP|LEFT). An open message box takes the whole frame.
     */
    public final void paint(Graphics g) {
        Graphics backMap = GameEngine.frameImage.getGraphics();
        backMap.setClip(0, 0, screenWidth, screenHeight);
        if (!running) {
            return;
        }
        try {
            if (this.messageBox != null) {
                this.messageBox.paint(backMap);
                g.drawImage(GameEngine.frameImage, 0, 0, 20);
                return;
            }
            if (!running) {
                return;
            }
            switch (GameMIDlet.gameState) {
                case 5: {
                    GameScreen.paintEnding(backMap);
                    break;
                }
                case 4: {
                    GameScreen.paintPodium(backMap);
                    break;
                }
                case 2: {
                    if (stage != null) {
                        stage.draw(backMap);
                    }
                    if (paused) {
                        stage.overlay.paint(backMap);
                    }
                    break;
                }
                case 3: {
                    if (menuScreen != null) {
                        menuScreen.paint(backMap);
                    }
                    break;
                }
                case 6: {
                    this.paintTransition(backMap);
                    break;
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // The fade is not drawn while paused, so the pause overlay stays visible.
        if (!paused) {
            Hud.drawFade(backMap);
        }
        g.drawImage(GameEngine.frameImage, 0, 0, 20);
    }

    /**
     * Pauses an unpaused race when the canvas is hidden and shows the same overlay state 5 as the
     * pause key.
     */
    public final void hideNotify() {
        if (GameMIDlet.gameState == 2 && stage != null && stage.overlay != null && !paused) {
            paused = true;
            stage.overlay.setState(5);
        }
    }

    /**
     * Clears key state so presses made while the canvas was hidden are not acted on.
     */
    public final void showNotify() {
        GameMIDlet.resetKeys();
    }

    /**
     * Clamps the frame gap to 200 ms so a stall cannot set off a long burst of updates. For
     * example, 200 ms gives steps at 200, 150 and 100, leaving 50 for the next frame.
     */
    private long elapsedMillis() {
        long now = System.currentTimeMillis();
        long elapsed = now - this.lastFrameTime;
        this.lastFrameTime = now;
        if (elapsed < 200L) {
            return elapsed;
        }
        return 200L;
    }

    /**
     * Blocks the calling thread until running is cleared. The strict > 50 test means exactly 50 ms
     * waits for the next frame. Key counts are flushed before each step, and the 5 ms sleep gives
     * other threads a chance to run between frames.
     */
    public final void gameLoop() {
        this.lastFrameTime = System.currentTimeMillis();
        this.tickAccumulator = 0;
        running = true;
        while (running) {
            Profiler.begin();
            this.tickAccumulator = (int)((long)this.tickAccumulator + this.elapsedMillis());
            // Fixed 50 ms update steps
            while (this.tickAccumulator > 50 && running) {
                GameMIDlet.flushKeyCounts();
                this.updateState(50L);
                this.tickAccumulator -= 50;
            }
            Profiler.end("PRO");
            this.repaint();
            this.serviceRepaints();
            try {
                Thread.sleep(5L);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Clears keys and flushes any pending repaint after the loop ends.
        GameMIDlet.resetKeys();
        this.serviceRepaints();
    }

    /**
     * Sets up the podium cutscene: an intro camera in mode 6 over the skybox and active track,
     * with a direction-0 fade, the opposite of the direction-1 fade that ends the scene.
     */
    private static void startPodium() {
        Hud.introCamera = new IntroCamera(null, 10, 30096, 512, 512);
        GameEngine.setCamera(Hud.introCamera);
        GameEngine.setModel(GameMIDlet.skyboxActor);
        Hud.introCamera.mode = 6;
        Hud.track = GameMIDlet.activeTrack;
        Hud.startFade(0, 0);
    }

    /**
     * Moves the camera path objects and the car forward, then runs the camera phases. Once
     * phaseTimer drops below −5000, results are shown a single time, because resetGameData starts
     * a direction-1 fade and the fadeDirection test then fails.
     */
    private void updatePodium(long deltaMs) {
        if (GameMIDlet.cameraPosition != null) {
            GameMIDlet.cameraPosition.advance(deltaMs);
        }
        if (GameMIDlet.cameraTarget != null) {
            GameMIDlet.cameraTarget.advance(deltaMs);
        }
        this.updateCarPath(deltaMs);
        this.timer += 100;
        Hud.introCamera.dispatch(deltaMs);
        if (Hud.introCamera.phaseTimer < -5000 && Hud.fadeDirection != 1) {
            String msg = GameMIDlet.menuLabels[21] + "\u00ac" + GameMIDlet.menuLabels[22] + "\u00ac" + GameMIDlet.menuLabels[46] + ": " + GameMIDlet.getPlayerPoints() + "\u00ac" + GameMIDlet.menuLabels[47] + ": " + Hud.formatNumber(GameMIDlet.totalPoints, 7);
            MessageBox.show(msg, GameMIDlet.defaultFont, -9408400, 0, GameMIDlet.ticksImage, GameState.layout[3], GameState.layout[2], GameMIDlet.currentScreen);
            // Extra messages appear only when the category just raced equals categoriesWon.
            // Categories 0 and 1 show two messages and category 2 shows one. categoriesWon is then
            // raised either way.
            if (GameMIDlet.category == GameMIDlet.categoriesWon) {
                String name;
                switch (GameMIDlet.category) {
                    case 0: {
                        name = GameMIDlet.menuLabels[62] + " " + GameMIDlet.menuLabels[15];
                        MessageBox.show(name, GameMIDlet.defaultFont, -9408400, 0, GameMIDlet.ticksImage, GameState.layout[3], GameState.layout[2], GameMIDlet.currentScreen);
                        String lap = GameMIDlet.menuLabels[63] + " " + GameMIDlet.menuLabels[36];
                        MessageBox.show(lap, GameMIDlet.defaultFont, -9408400, 0, GameMIDlet.ticksImage, GameState.layout[3], GameState.layout[2], GameMIDlet.currentScreen);
                        break;
                    }
                    case 1: {
                        name = GameMIDlet.menuLabels[62] + " " + GameMIDlet.menuLabels[16];
                        MessageBox.show(name, GameMIDlet.defaultFont, -9408400, 0, GameMIDlet.ticksImage, GameState.layout[3], GameState.layout[2], GameMIDlet.currentScreen);
                        String lap = GameMIDlet.menuLabels[63] + " " + GameMIDlet.menuLabels[37];
                        MessageBox.show(lap, GameMIDlet.defaultFont, -9408400, 0, GameMIDlet.ticksImage, GameState.layout[3], GameState.layout[2], GameMIDlet.currentScreen);
                        break;
                    }
                    case 2: {
                        name = GameMIDlet.menuLabels[62] + " " + GameMIDlet.menuLabels[17];
                        MessageBox.show(name, GameMIDlet.defaultFont, -9408400, 0, GameMIDlet.ticksImage, GameState.layout[3], GameState.layout[2], GameMIDlet.currentScreen);
                        break;
                    }
                }
            }
            ++GameMIDlet.categoriesWon;
            GameMIDlet.saveHiScores();
            GameScreen.resetGameData();
        }
        // When the fade-out that resetGameData started is complete, the loop stops and the game
        // returns to menu state 3.
        if (Hud.fadeDirection == 1 && Hud.fadeFinished()) {
            running = false;
            GameMIDlet.gameState = 3;
        }
    }

    /**
     * Interpolates the car between path entries. The duration in entry i is how long the move from
     * i to i+1 takes. Only one segment is passed per call, which is enough for 50 ms steps because
     * every duration is at least 500 ms.
     */
    private void updateCarPath(long deltaMs) {
        if (this.segmentIndex == this.carPath.length - 1) {
            this.carX = this.carPath[this.segmentIndex][0];
            this.carZ = this.carPath[this.segmentIndex][1];
            this.carYaw = this.carPath[this.segmentIndex][2];
        } else {
            this.segmentTimer = (int)((long)this.segmentTimer - deltaMs);
            if (this.segmentTimer < 0) {
                ++this.segmentIndex;
                // Reaching the last entry returns before dividing by its zero duration and keeps
                // last step's pose and transform. The next call takes the first branch.
                if (this.segmentIndex == this.carPath.length - 1) {
                    return;
                }
                this.segmentTimer += this.carPath[this.segmentIndex][3];
            }
            // Progress runs from 0 to 1024 across the segment. For example, 950 ms left of 1000
            // gives 1024 − 950·1024/1000 = 1024 − 972 = 52.
            int progress = 1024 - this.segmentTimer * 1024 / this.carPath[this.segmentIndex][3];
            this.carX = Hud.lerp(this.carPath[this.segmentIndex][0], this.carPath[this.segmentIndex + 1][0], progress);
            this.carZ = Hud.lerp(this.carPath[this.segmentIndex][1], this.carPath[this.segmentIndex + 1][1], progress);
            this.carYaw = Hud.lerp(this.carPath[this.segmentIndex][2], this.carPath[this.segmentIndex + 1][2], progress);
        }
        // The transform is rebuilt from identity each step in this order: scene placement, a 7000
        // scale, a fixed −1024 turn about Y, then the car's path offset and yaw, then a lift of
        // 30.
        GameMIDlet.currentCar.workTransform.setIdentity();
        GameMIDlet.currentCar.workTransform.translate(9000, 0, -5300);
        GameMIDlet.currentCar.workTransform.scale(7000, 7000, 7000);
        GameMIDlet.currentCar.workTransform.rotate(0, 4096, 0, -1024);
        GameMIDlet.currentCar.workTransform.translate(this.carX, 0, this.carZ);
        GameMIDlet.currentCar.workTransform.rotate(0, 4096, 0, this.carYaw);
        GameMIDlet.currentCar.workTransform.translate(0, 30, 0);
    }

    /**
     * Clears the screen, animates the track and draws the car through Backdrop into the engine
     * scene. The camera path objects are updated only after phase 0.
     */
    private static void paintPodium(Graphics g) {
        g.setColor(-12101608);
        g.fillRect(0, 0, screenWidth, screenHeight);
        GameEngine.resetWorld();
        GameMIDlet.activeTrack.animate();
        GameMIDlet.currentCar.update();
        Backdrop.draw(GameMIDlet.currentCar.workTransform, 0, GameMIDlet.wheelActor, 0, GameState.viewDistance);
        if (Hud.introCamera.phase > 0) {
            if (GameMIDlet.cameraPosition != null) {
                GameMIDlet.cameraPosition.update();
            }
            if (GameMIDlet.cameraTarget != null) {
                GameMIDlet.cameraTarget.update();
            }
        }
        GameEngine.paint(g);
        // From phase 4 on, the full-screen clip is restored and the trophy is drawn top-centred
        // (anchor 17 = TOP|HCENTER).
        if (Hud.introCamera.phase >= 4) {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.drawImage(GameMIDlet.trophy, screenWidth >> 1, 10, 17);
        }
    }

    /**
     * Like startPodium but with camera mode 7 and phaseTimer reset to 0. The 30 lift is added to
     * the existing car transform, not to a fresh identity.
     */
    private static void startEnding() {
        Hud.introCamera = new IntroCamera(null, 10, 30096, 512, 1024);
        GameEngine.setCamera(Hud.introCamera);
        GameEngine.setModel(GameMIDlet.skyboxActor);
        Hud.introCamera.mode = 7;
        Hud.track = GameMIDlet.activeTrack;
        Hud.startFade(0, 0);
        Hud.introCamera.phaseTimer = 0;
        GameMIDlet.currentCar.workTransform.translate(0, 30, 0);
    }

    /**
     * After phaseTimer drops below −10000, offline players get a closing message here; online
     * players get their prompt inside resetGameData. The fadeDirection test makes this run once.
     */
    private void updateEnding(long deltaMs) {
        if (GameMIDlet.cameraTarget != null) {
            GameMIDlet.cameraTarget.advance(deltaMs);
        }
        Hud.introCamera.dispatch(deltaMs);
        if (Hud.introCamera.phaseTimer < -10000 && Hud.fadeDirection != 1) {
            if (!GameMIDlet.onlineEnabled) {
                MessageBox.show(GameMIDlet.menuLabels[60], GameMIDlet.defaultFont, -9408400, 0, GameMIDlet.ticksImage, GameState.layout[3], GameState.layout[2], GameMIDlet.currentScreen);
            }
            GameScreen.resetGameData();
        }
        if (Hud.fadeDirection == 1 && Hud.fadeFinished()) {
            running = false;
            GameMIDlet.gameState = 3;
        }
    }

    /**
     * Draws the ending scene, with the two label lines stacked one font line apart at the top
     * during phase 4 only.
     */
    private static void paintEnding(Graphics g) {
        g.setColor(-12101608);
        g.fillRect(0, 0, screenWidth, screenHeight);
        GameEngine.resetWorld();
        GameMIDlet.activeTrack.animate();
        GameMIDlet.currentCar.update();
        Backdrop.draw(GameMIDlet.currentCar.workTransform, 0, GameMIDlet.wheelActor, 0, GameState.viewDistance);
        if (GameMIDlet.cameraTarget != null) {
            GameMIDlet.cameraTarget.update();
        }
        GameEngine.paint(g);
        // The text appears only while the camera is in phase 4.
        if (Hud.introCamera.phase == 4) {
            GameMIDlet.defaultFont.drawText(g, GameMIDlet.menuLabels[21], 0, 10, screenWidth, screenHeight, 17);
            GameMIDlet.defaultFont.drawText(g, GameMIDlet.menuLabels[22], 0, 10 + GameMIDlet.defaultFont.lineHeight, screenWidth, screenHeight, 17);
        }
    }

    /**
     * Stores the last results, saves high scores and deletes the "gameData" record store. A failed
     * delete, such as a missing store, is printed and ignored. Then the direction-1 fade starts,
     * which the podium and ending updates wait for.
     */
    private static void resetGameData() {
        GameMIDlet.lastPoints = GameMIDlet.getPlayerPoints();
        GameMIDlet.lastScore = GameMIDlet.totalPoints;
        GameMIDlet.lastCategory = GameMIDlet.category;
        GameMIDlet.saveHiScores();
        try {
            RecordStore.deleteRecordStore("gameData");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        if (GameMIDlet.onlineEnabled) {
            // Online, the message depends on whether playerId equals rankTable[0]. A response of 1
            // goes to the SENDING page; anything else goes to MAIN.
            String msg = GameMIDlet.playerId == GameMIDlet.rankTable[0] ? GameMIDlet.menuLabels[48] : GameMIDlet.menuLabels[60];
            int response = MessageBox.show(msg, GameMIDlet.defaultFont, -9408400, 1, GameMIDlet.ticksImage, GameState.layout[3], GameState.layout[2], GameMIDlet.currentScreen);
            GameState.currentPage = response == 1 ? GameState.SENDING : GameState.MAIN;
        } else {
            GameState.currentPage = GameState.MAIN;
        }
        Hud.startFade(1, 0);
    }

    /**
     * Scales a layout designed for a 176×208 screen, where boxX is −19 and boxWidth is 181. On
     * 240×320 this gives boxX −25, boxY 73 and boxWidth 246. The box is pushed below the zed logo,
     * and the logo image is centred in it with its x clamped at 0.
     */
    private void initTransition() {
        Hud.attach(this);
        this.startTime = System.currentTimeMillis();
        this.boxX = -19 * screenWidth / 176;
        this.boxY = 48 * screenHeight / 208;
        if (this.boxY < GameMIDlet.logoZedImage.getHeight()) {
            this.boxY = GameMIDlet.logoZedImage.getHeight() + 4;
        }
        this.boxWidth = 181 * screenWidth / 176;
        this.boxHeight = 129 * screenHeight / 208;
        // The box starts shifted left by its own width, fully off screen.
        this.slideOffset = this.boxWidth << 10;
        this.slideSpeed = (long)this.slideOffset / 20L;
        this.textX = this.boxX + (this.boxWidth - GameMIDlet.logoImage.getWidth()) / 2;
        if (this.textX < 0) {
            this.textX = 0;
        }
        this.textY = this.boxY + (this.boxHeight - GameMIDlet.logoImage.getHeight()) / 2;
        this.transitionState = 0;
    }

    /**
     * State 0 draws the sliding and growing box. The box's top moves up by growHeight and its
     * height grows by twice that. The zed logo's y is raised so it stays above the box's top edge.
     */
    private void paintTransition(Graphics g) {
        switch (this.transitionState) {
            case 0: {
                g.setColor(-6697984);
                g.fillRect(0, 0, screenWidth, screenHeight);
                int y = 0;
                if (this.boxY + 5 - (this.growHeight >> 10) < y + GameMIDlet.logoZedImage.getHeight()) {
                    y = this.boxY + 5 - (this.growHeight >> 10) - GameMIDlet.logoZedImage.getHeight();
                }
                g.drawImage(GameMIDlet.logoZedImage, 17 * screenWidth / 176, y, 20);
                g.setColor(-16777216);
                g.fillRoundRect(this.boxX - (this.slideOffset >> 10), this.boxY + 5 - (this.growHeight >> 10), this.boxWidth + (this.growWidth >> 10), this.boxHeight + (this.growHeight >> 10 << 1), 19, 19);
                g.drawImage(GameMIDlet.logoImage, this.textX - (this.slideOffset >> 10) + (this.textSlide >> 10), this.textY, 0);
                break;
            }
            case 1: {
                menuScreen.paint(g);
                break;
            }
            // Music prompt: a centred label (anchor 3), one label bottom-left (anchor 36) and one
            // bottom-right (anchor 40).
            case 2: {
                g.setColor(-16777216);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setClip(0, 0, screenWidth, screenHeight);
                GameMIDlet.defaultFont.drawText(g, GameMIDlet.menuLabels[65], screenWidth >> 1, screenHeight >> 1, 3);
                GameMIDlet.defaultFont.drawText(g, GameMIDlet.menuLabels[67], 0, screenHeight, 36);
                GameMIDlet.defaultFont.drawText(g, GameMIDlet.menuLabels[68], screenWidth, screenHeight, 40);
            }
        }
    }

    /**
     * State 0 timeline: slide in over 20 steps, wait until 2 s after start, widen by half
     * slideSpeed per step until the box passes screenWidth + 10, then grow upward until its top
     * reaches 0, then slide the logo right at twice slideSpeed.
     */
    private final void updateTransition(long deltaMs) {
        switch (this.transitionState) {
            case 0: {
                if (!this.boxFinished) {
                    if (this.slideOffset > 0) {
                        this.slideOffset = (int)((long)this.slideOffset - this.slideSpeed);
                        if (this.slideOffset < 0) {
                            this.slideOffset = 0;
                        }
                    } else if (System.currentTimeMillis() - this.startTime > 2000L) {
                        if (this.boxWidth + this.boxX + (this.growWidth >> 10) < screenWidth + 10) {
                            this.growWidth = (int)((long)this.growWidth + (this.slideSpeed >> 1));
                        } else if (this.boxY + 5 - (this.growHeight >> 10) > 0) {
                            this.growHeight = (int)((long)this.growHeight + (this.slideSpeed >> 1));
                        } else {
                            this.boxFinished = true;
                        }
                    }
                } else {
                    this.textSlide = (int)((long)this.textSlide + (this.slideSpeed << 1));
                }
                // At 4 s, with no language chosen (−1), the logo images are unloaded, the circuit
                // is prepared and the language menu opens. Otherwise the chosen language's strings
                // are loaded and the music prompt follows.
                if (System.currentTimeMillis() - this.startTime > 4000L) {
                    if (GameMIDlet.language == -1) {
                        GameMIDlet.unloadLogoImages();
                        GameMIDlet.prepareCircuit();
                        GameMIDlet.display.setCurrent(this);
                        GameState.currentPage = GameState.LANGUAGE;
                        menuScreen = new GameState();
                        this.transitionState = 1;
                        return;
                    }
                    String[] suffixes = new String[]{"ES", "EN", "FR", "DE", "IT"};
                    GameMIDlet.readLines("HighScores" + suffixes[GameMIDlet.language] + ".data");
                    GameMIDlet.menuLabels = GameMIDlet.readLines("lang" + suffixes[GameMIDlet.language] + ".data");
                    this.transitionState = 2;
                    return;
                }
                break;
            }
            // Runs the language menu until its page becomes MAIN, then drops it and shows the
            // music prompt.
            case 1: {
                menuScreen.update(deltaMs);
                if (GameState.currentPage != GameState.MAIN) break;
                menuScreen = null;
                this.transitionState = 2;
                return;
            }
            // Counts 5 and 4 turn music on and count 6 turns it off, and each one ends the loop.
            // If several are set in the same step, the last check wins, so 6 turns music off.
            case 2: {
                if (GameMIDlet.keyHeldTicks[5] > 0) {
                    GameMIDlet.keyHeldTicks[5]--;
                    GameMIDlet.musicEnabled = true;
                    running = false;
                }
                if (GameMIDlet.keyHeldTicks[4] > 0) {
                    GameMIDlet.keyHeldTicks[4]--;
                    GameMIDlet.musicEnabled = true;
                    running = false;
                }
                if (GameMIDlet.keyHeldTicks[6] <= 0) break;
                GameMIDlet.keyHeldTicks[6]--;
                GameMIDlet.musicEnabled = false;
                running = false;
            }
        }
    }

	/**
	 * Set by the pause key and by hideNotify. While true, race steps go to the overlay and the
	 * fade is not drawn.
	 */
	public static boolean paused = false;
}
