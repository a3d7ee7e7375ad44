/*
 * Runs a reaction game on a MIDP canvas: coloured balls fall down up to six beams, and the player
 * flips each beam's colour with keys 1 to 6 so it matches a ball before it lands. tick is the
 * per-frame driver. It advances the splash, particles, menu cursor, falling balls, spawning,
 * difficulty, levels and game over, then repaints and sleeps to hold roughly 75 ms per frame.
 * keyPressed only changes DarkLight.gameState and menu or round fields, or sets beamPressed flags
 * that the next tick applies. paint redraws the current state into backBuffer and then copies it
 * to the screen. Score, screen size, images and settings live in DarkLight's static fields,
 * buildScene must run before the first paint that draws a background, and every sound goes through
 * one Player that is reloaded for each clip.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * paint and tick branch on DarkLight.gameState: 17 is the sound prompt, 9 the splash, 1 the menu,
 * 2 the player-count prompt, 3 play, 4 game over, 10 top scores, 11 help, 12 credits and 14 the
 * uploading message. hideNotify parks play in 16, and showNotify leaves 16 for the menu.
 */
public final class GameCanvas extends Canvas {
    /**
     * Off-screen image that every paint draws into. It is sized to the canvas at construction and
     * copied to the screen as paint's last step.
     */
    public Image backBuffer;
    public Graphics backGraphics;
    /**
     * Time the next frame is due, set 75 ms after tick's sleep ends; tick sleeps until 10 ms
     * before it.
     */
    private long nextFrameTime = 0;
    private long frameStart = 0;
    private boolean busy = false;
    /**
     * Top-centre x anchor for the title and game-over images; originY is the title's top and also
     * places game-over text on short screens.
     */
    public int originX = 0;
    public int originY = 0;
    /**
     * Horizontal centre of the canvas, used as the x of centred text.
     */
    private int midX = 0;
    /**
     * Base y for text screens, 30 px above the canvas middle. paint shifts it for help and top
     * scores and restores it in the same pass.
     */
    public int textY = 0;
    /**
     * Labels in the order the fire handler tests them: 0 start, 1 help, 2 top scores, 3 credits, 4
     * sound, 5 vibrate, 6 exit. Labels 4 and 5 are rewritten when those settings change.
     */
    private String[] menuItems = {"Start Game","Help","Top Scores", "Credits","Sound: Off", "Vibrate: Off", "Exit"}; 
    /**
     * Pixel width of each label, used as the menu cursor's target width; layoutMenu recomputes
     * them from the label text.
     */
    public int[] menuWidths = {80, 32, 80, 56, 32, 32, 32};
    public int[] menuOffsets = new int[menuWidths.length];
    /**
     * Label offsets below the menu's base y, 10 px apart.
     */
    private int[] menuYs = {0, 10, 20, 30, 40, 50, 60};
    /**
     * Lowest base y for the menu; paint uses textY instead when that is larger.
     */
    private int menuStartY = 42;
    /**
     * Highlighted menu row, or -1 for the Continue line, which only exists while menuHasContinue
     * is true.
     */
    public int menuSelection = 0;
    /**
     * True when play was left mid-game. The menu then draws the paused board behind it and offers
     * Continue, which resumes without a reset.
     */
    public boolean menuHasContinue = false;
    /**
     * Floating score value shown where a matched ball lands; tick moves and expires it, paint
     * draws it.
     */
    private ScorePopup popup;
    /**
     * Top y of the game-over image on screens at least 160 px tall; set by buildScene.
     */
    private int statusY = 0;
    /**
     * Number of players in the current round, 1 to 4.
     */
    private int playerCount = 0;
    /**
     * 1-based turn counter; it goes one past playerCount once every player has had a turn.
     */
    private int currentPlayer = 0;
    /**
     * Final score of each turn, indexed by player number minus 1.
     */
    private int[] playerScores = new int[4];
    /**
     * lastScore has to exceed ratingThresholds[i + 1] to reach rating i + 1, whose text is
     * scoreRatings[i + 1].
     */
    private int[] ratingThresholds = {0, 1000, 10000, 20000, 30000, 50000, 80000, 120000};
    /**
     * One label per threshold; ratingIndex picks the one shown on the game-over screen.
     */
    private String[] scoreRatings = {"Try Again.", "Well, errm...", "Getting there!",
            "Average", "Good!", "Excellent", "Not Human!", "Brain Melt!"};
    /**
     * Index into scoreRatings and ratingThresholds, raised at most one step per tick during play.
     */
    private int ratingIndex = 0;
    private String continueLabel = "Continue";
    /**
     * 1-based number of the winning player in a multi-player round.
     */
    private int winnerIndex = 0;
    /**
     * Winning score of the round; fire or 5 copies it to DarkLight.lastScore before state 13.
     */
    private int bestScore = 0;
    /**
     * Ticks spent on the game-over screen. Keys 5, fire and 0 are ignored there until it reaches
     * 30, about 2.25 s at 75 ms per frame.
     */
    private int gameOverTimer = 0;
    /**
     * Capacity of the ball arrays and the ceiling for activeBallLimit.
     */
    private int maxBalls = 10;
    /**
     * Centre x of each of the six beams, set by buildScene and then by layoutBeams for the current
     * level.
     */
    private int[] beamX = new int[6];
    /**
     * Colour of each beam, 0 or 1. A landing ball scores only when its colour equals its beam's
     * state.
     */
    private int[] beamState = new int[6];
    /**
     * Beam each ball falls along, always below level when it spawns.
     */
    private int[] ballBeam = new int[maxBalls];
    /**
     * Ball centre y; it grows by ballSpeed each tick until it passes the landing line.
     */
    private int[] ballY = new int[maxBalls];
    /**
     * 0 or 1; compared with beamState and used to pick the ball image.
     */
    private int[] ballColor = new int[maxBalls];
    /**
     * 1 while the slot holds a falling ball, 0 when it is free for spawning.
     */
    private int[] ballActive = new int[maxBalls];
    /**
     * Set to 1 by keyPressed and consumed and cleared by tick, which toggles the matching
     * beamState.
     */
    private int[] beamPressed = new int[6];
    /**
     * Most balls allowed at once; starts at startBallLimit and rises with difficulty.
     */
    private int activeBallLimit = 3;
    private int startBallLimit = 5;
    private int startBallSpeed = 3;
    private int maxBallSpeed = 10;
    /**
     * Pixels a ball falls per tick.
     */
    private int ballSpeed = 2;
    /**
     * Ticks between spawns; difficulty lowers it down to minSpawnInterval.
     */
    private int spawnInterval = 30;
    private int startSpawnInterval = 30;
    private int minSpawnInterval = 5;
    /**
     * Ticks since the last spawn; reset only by startGame and when a ball spawns.
     */
    private int spawnTimer = 0;
    private int difficultyInterval = 150;  // ticks between difficulty increases
    private int difficultyTimer = 0;
    /**
     * Score multiplier: a match is worth 10 times streak, after which streak rises by one; a miss
     * sets it back to 1.
     */
    private int streak = 1;
    /**
     * Width of the health bar in pixels. startGame sets it to 11, each match adds 1, each miss
     * takes 10, and the game ends at 0 or below.
     */
    private int health = 50; 
    /**
     * Also the number of beams in play, since drawing and spawning only use beams below level.
     */
    private int level = 1; // can be 1 to 6
    private int startLevel = 1; 
    /**
     * Matches counted toward the next level; reset on each level up.
     */
    private int levelHits = 0;
    /**
     * Goals for levels 1 to 5. A level ends once levelHits exceeds its goal, so level 1 needs 11
     * matches.
     */
    private int[] levelHitGoals = {10,20,30,40,50};
    /**
     * While true, tick stops beam toggles, falling, spawning, difficulty and level checks, and
     * paint shows the start or level-up banner.
     */
    private boolean showLevelBanner = false;
    /**
     * Distance between beam centres, a third of the screen width.
     */
    private int beamSpacing = 0;
    private int beamHalfOffset = 0;
    /**
     * Background rendered once by buildScene and copied at the start of each frame.
     */
    private Image sceneImage;
    private Graphics sceneGraphics;
    /**
     * True until the first ball of a game spawns; that ball is always colour 1.
     */
    private boolean firstBall;
    /**
     * Colour table with three ints per entry. initGradient fills entries 1 to 120, and entry 0
     * stays 0.
     */
    private static int[] gradientPalette = new int[364]; //120 * 3 + 4
    /**
     * buildScene also reuses these three fields for the colour of the band it is drawing.
     */
    private int gradientR; // start color component reference R
    private int gradientG; // start color component reference G
    private int gradientB; // start color component reference B
    private int highlightWidth = 2; // for menu highlights
    /**
     * Width the highlight grows or shrinks toward, 8 px per tick.
     */
    private int highlightTarget = 2;
    /**
     * Help page shown, 0 to 5; fire on page 5 returns to the menu.
     */
    private int helpPage = 0;
    /**
     * A non-zero value selects softKeyImages[softKeyMode - 1] in paint and decides what the cancel
     * key does.
     */
    private int softKeyMode = 0;  // 0: none 1: menu 2: sub-screen 3: game
    /**
     * Fixed pool of 240 particles; only the first particleCount are updated or drawn.
     */
    private Particle[] particles = new Particle[240];
    private int particleCount = 0;
    /**
     * Soft-key codes found by detectSoftKeys; static, so shared by every GameCanvas.
     */
    private static int softKeyLeft;
    private static int softKeyRight;
    /**
     * False when creating or preparing the current player failed; the sound helpers then ignore
     * the player.
     */
    private boolean soundReady;
    /**
     * The only player; loading a new clip closes the previous one.
     */
    private Player player;

    /**
     * Creates the white back buffer at the canvas size, the particle pool and the colour table.
     * The scene image is not made here, so buildScene must run before paint draws a background.
     * Example: a 176 by 208 canvas gives midX 88 and textY 74.
     */
    public GameCanvas() {
        new ResourceLoader();

        backBuffer = Image.createImage(getWidth(), getHeight());
        backGraphics = backBuffer.getGraphics();
        backGraphics.setColor(255, 255, 255);
        backGraphics.fillRect(0, 0, getWidth(), getHeight());
        initParticles();
        initGradient();

        midX = getWidth() >> 1;
        textY = (getHeight() >> 1) - 30;
        popup = new ScorePopup();

        for (int i = 0; i < 6; i++) {
            beamState[i] = 0;
            beamPressed[i] = 0;
        }

        busy = false;
    }

    /**
     * Each width is the label's character count times aCharWidth plus 6, so with a 6 px font
     * "Help" gives 30. The widths reflect the Sound and Vibrate labels as they read at the time of
     * the call.
     */
    public final void layoutMenu(int aCharWidth) {
        for (int i = 0; i < menuItems.length; i++) {
            menuWidths[i] = aCharWidth * menuItems[i].length() + 6;
        }
    }

    /**
     * Leaving the screen during play moves to state 16, where tick no longer runs the game.
     */
    public final void hideNotify() {
        if (DarkLight.gameState == 3)
            DarkLight.gameState = 16;

    }

    /**
     * Coming back from state 16 opens the menu with Continue selected, so fire resumes the
     * interrupted game as it was.
     */
    public final void showNotify() {
        if (DarkLight.gameState == 16) {
            DarkLight.gameState = 1;
            menuHasContinue = true;
            menuSelection = -1;
            updateMenuHighlight();
            showMenu();
        }
    }

    /**
     * Resets per-turn values and the ball and beam arrays, then enters play with the banner up, so
     * nothing moves until a number key is pressed. It keeps playerCount, currentPlayer and
     * playerScores, which is how the turns of a multi-player round run one after another.
     */
    private void startGame() {
        softKeyMode = 3 ;
        DarkLight.lastScore = 0;
        firstBall = true;
        activeBallLimit = startBallLimit;
        ballSpeed = startBallSpeed;
        spawnInterval = startSpawnInterval;
        spawnTimer = 0;
        difficultyTimer = 0;
        streak = 1;
        // With 11 px of health, two misses with no match between them end the game: 11 - 10 leaves
        // 1, and the next miss takes it to -9.
        health = 11;
        level = startLevel;
        layoutBeams(level);
        levelHits = 0;
        ratingIndex = 0;
        showLevelBanner = true;

        for (int i = 0; i < 6; i++) {
            beamState[i] = 0;
            beamPressed[i] = 0;
        }

        for (int i = 0; i < maxBalls; i++) {
            ballBeam[i] = 0;
            ballY[i] = 0;
            ballColor[i] = 0;
            ballActive[i] = 0;
        }

        DarkLight.gameState = 3;
        busy = false;
    }

    /**
     * Clears all four slots, including ones no player uses, so the game-over panel shows 0 for
     * them.
     */
    private void resetScores() {
        playerScores[0] = 0;
        playerScores[1] = 0;
        playerScores[2] = 0;
        playerScores[3] = 0;
    }

    /**
     * Sets the game-over y, the beam spacing and a default beam layout from DarkLight's screen
     * size, then paints the gradient once into sceneImage. It needs DarkLight.screenWidth and
     * screenHeight to be set, and must run before the first paint.
     */
    public final void buildScene() {
        int row;
        // Above 220 px, statusY grows one for one with height, so 240 gives 60; below 160 it is
        // left as it was.
        if (DarkLight.screenHeight >= 160) {
            if (DarkLight.screenHeight > 220) {
                statusY = 40 + (DarkLight.screenHeight - 220);
            } else statusY = 40;
        }
        // statusY is used in game over when on a big screen

        beamSpacing = DarkLight.screenWidth / 3;
        // Example: width 176 gives spacing 58 and half offset 29, so these default beams sit at
        // 29, 87, 145 and so on until layoutBeams replaces them.
        beamHalfOffset = beamSpacing / 2;

        for (int i = 0; i < 6; i++) {
            beamX[i] = beamHalfOffset + (i * beamSpacing);
        }

        sceneImage = Image.createImage(DarkLight.screenWidth, DarkLight.screenHeight);
        sceneGraphics = sceneImage.getGraphics();
        Graphics g = sceneGraphics;
        g.setColor(0);
        g.fillRect(0, 0, this.sceneImage.getWidth(), this.sceneImage.getHeight());
        // background gradient drawn from the bottom up in 4 pixel bands
        row = this.sceneImage.getHeight() - 1 >> 2;
        // Bands start at palette entry 118 at the bottom and step back two entries per band toward
        // darker colours, holding at entry 0. Example: height 208 gives row 51, so 51 bands run
        // from y 200 up to y 0.
        int paletteIndex = 118;

        while ((--row) >= 0) {
            this.gradientR = gradientPalette[paletteIndex * 3];
            this.gradientG = gradientPalette[paletteIndex * 3 + 1];
            this.gradientB = gradientPalette[paletteIndex * 3 + 2];
            g.setColor(this.gradientR, this.gradientG, this.gradientB);
            g.fillRect(0, row << 2, DarkLight.screenWidth, 8);
            g.drawLine(0, (row << 2) + 10, DarkLight.screenWidth, (row << 2) + 10);
            paletteIndex -= 2;
            if (paletteIndex < 0) {
                paletteIndex = 0;
            }
        }
    }

    /**
     * Copies the pre-rendered scene; sceneImage exists only after buildScene.
     */
    private void drawBackground(Graphics g) {
        g.drawImage(this.sceneImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    private void layoutBeams(int beamCount) {
        // the first three beams form one row, beams 4 to 6 sit half a spacing to the right
        int rowCount = Math.min(beamCount, 3);
        int startX = (DarkLight.screenWidth >> 1) - this.beamHalfOffset * (rowCount - 1);
        if (beamCount == 6) {
            startX -= this.beamHalfOffset / 2;
        }

        int i;
        for (i = 0; i < 3; ++i) {
            this.beamX[i] = startX + i * this.beamSpacing;
        }

        // All six positions are always written, but only the first level of them are drawn or
        // receive balls.
        startX += this.beamSpacing / 2;

        for (i = 0; i < 3; ++i) {
            this.beamX[i + 3] = startX + i * this.beamSpacing;
        }

    }

    /**
     * Draws the tube body of each beam in play, using the lit bottom image when the beam's state
     * is 1. On screens of 128 px or less only the bottom is drawn, anchored 20 px below the screen
     * edge so part of it is cut off.
     */
    private void drawBeams(Graphics g) {
        for (int i = 0; i < this.level; i++) {
            if (DarkLight.screenHeight > 128) {
                g.drawImage(DarkLight.tubeImages[1], this.beamX[i], 0, Graphics.TOP | Graphics.HCENTER);
                if (this.beamState[i] == 0) {
                    g.drawImage(DarkLight.tubeImages[3], this.beamX[i], DarkLight.screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
                } else {
                    g.drawImage(DarkLight.tubeBot2LitImage, this.beamX[i], DarkLight.screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
                }
            } else {

                if (this.beamState[i] == 0) {
                    g.drawImage(DarkLight.tubeImages[3], this.beamX[i], DarkLight.screenHeight + 20, Graphics.BOTTOM | Graphics.HCENTER);
                } else {
                    g.drawImage(DarkLight.tubeBot2LitImage, this.beamX[i], DarkLight.screenHeight + 20, Graphics.BOTTOM | Graphics.HCENTER);
                }

            }
        }

    }

    /**
     * Draws end caps over the lanes and balls, which is why paint calls it after drawBalls. On
     * taller screens each cap is drawn twice, 12 px apart, at both top and bottom.
     */
    private void drawBeamCaps(Graphics g) {
        for (int i = 0; i < this.level; i++) {

            if (DarkLight.screenHeight > 128) {
                g.drawImage(DarkLight.tubeImages[0], this.beamX[i], -12, Graphics.TOP | Graphics.HCENTER);
                g.drawImage(DarkLight.tubeImages[0], this.beamX[i], 0, Graphics.TOP | Graphics.HCENTER);
                g.drawImage(DarkLight.tubeImages[2], this.beamX[i], DarkLight.screenHeight + 12, Graphics.BOTTOM | Graphics.HCENTER);
                g.drawImage(DarkLight.tubeImages[2], this.beamX[i], DarkLight.screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
            } else {
                g.drawImage(DarkLight.tubeImages[2], this.beamX[i], DarkLight.screenHeight + 20, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }

    }

    /**
     * Draws each beam's key image 10 px above the bottom, so buttonImages needs six entries for
     * level 6.
     */
    private void drawBeamArrows(Graphics g) {
        for (int i = 0; i < this.level; i++) {

            g.drawImage(DarkLight.buttonImages[i], this.beamX[i], DarkLight.screenHeight - 10, Graphics.BOTTOM | Graphics.HCENTER);
        }

    }

    /**
     * Draws a 4 px lane down each beam's centre, black for state 0 and white for state 1, showing
     * which ball colour the beam accepts.
     */
    private void drawBeamLanes(Graphics g) {
        for (int i = 0; i < this.level; i++) {
            if (this.beamState[i] == 0) {
                g.setColor(0);
            } else {
                g.setColor(0xffffff);
            }

            g.fillRect(this.beamX[i] - 2, 0, 4, DarkLight.screenHeight);
        }

    }

    /**
     * Draws each active ball centred on its beam's x. ballColor picks the image, so ballImages
     * needs entries 0 and 1.
     */
    private void drawBalls(Graphics g) {
        for (int i = 0; i < this.maxBalls; i++) {
            if (this.ballActive[i] == 1) {
                g.drawImage(DarkLight.ballImages[this.ballColor[i]], this.beamX[this.ballBeam[i]], this.ballY[i], Graphics.VCENTER | Graphics.HCENTER);
            }
        }

    }

    /**
     * Fills entries 120 down to 1, starting at (250, 240, 75) and darkening each step: red and
     * blue by 1, green by 2. Example: entry 119 is (249, 238, 74). Blue is 0 from entry 45 down,
     * and entry 1 is (131, 2, 0).
     */
    private void initGradient() {
        this.gradientR = 250;
        this.gradientG = 240;
        this.gradientB = 75;

        for (int i = 120; i > 0; --i) {
            this.gradientPalette[i * 3] = this.gradientR;
            this.gradientPalette[i * 3 + 1] = this.gradientG;
            this.gradientPalette[i * 3 + 2] = this.gradientB;
            if (this.gradientB > 1) {
                --this.gradientB;
            } else {
                this.gradientB = 0;
            }

            if (this.gradientG > 2) {
                this.gradientG -= 2;
            } else {
                this.gradientG = 1;
            }

            if (this.gradientR > 2) {
                --this.gradientR;
            } else {
                this.gradientR = 1;
            }
        }

    }

    /**
     * Redraws the whole frame into backBuffer with one block per game state, then copies the
     * buffer to the screen, and the soft-key label is drawn over any state. The clip is reset
     * first because drawMenuCursor and the level-1 hint change it and only restore it to the
     * screen size.
     */
    public final void paint(Graphics screen) {
        this.setFullScreenMode(true);
        Graphics g = this.backGraphics;
        g.setClip(0, 0, DarkLight.screenWidth, DarkLight.screenHeight);
        if (DarkLight.gameState == 17) {
            this.drawBackground(g);
            // Sound prompt: star or the left soft key answers yes, pound or the right soft key
            // answers no, as handled in keyPressed.
            g.drawImage(DarkLight.titleImage, this.originX, this.originY, Graphics.TOP | Graphics.HCENTER);
            DarkLight.textRenderer.shadow = true;
            DarkLight.textRenderer.drawText("Use Sound?", this.midX, this.textY + 10, g);
            DarkLight.textRenderer.drawText("* - Yes", this.midX, this.textY + 25, g);
            DarkLight.textRenderer.drawText("# - No", this.midX, this.textY + 35, g);
            DarkLight.textRenderer.shadow = false;
            g.drawImage(DarkLight.yesImage, 1 + DarkLight.asterImage.getWidth(), DarkLight.screenHeight - DarkLight.yesImage.getHeight() - 1, Graphics.TOP | Graphics.LEFT);
            g.drawImage(DarkLight.asterImage, 0, DarkLight.screenHeight - DarkLight.yesImage.getHeight() - 1, Graphics.TOP | Graphics.LEFT);
            g.drawImage(DarkLight.noImage, DarkLight.screenWidth - DarkLight.noImage.getWidth() - 1 - DarkLight.hashImage.getWidth(), DarkLight.screenHeight - DarkLight.noImage.getHeight() - 1, Graphics.TOP | Graphics.LEFT);
            g.drawImage(DarkLight.hashImage, DarkLight.screenWidth - DarkLight.hashImage.getWidth(), DarkLight.screenHeight - DarkLight.noImage.getHeight() - 1, Graphics.TOP | Graphics.LEFT);
        }

        // Play screen, back to front: scene, tube bodies, lanes, balls, caps and key images, then
        // hint, popup, particles, health bar, score and banner.
        if (DarkLight.gameState == 3) {
            this.drawBackground(g);
            this.drawBeams(g);
            this.drawBeamLanes(g);
            this.drawBalls(g);
            this.drawBeamCaps(g);
            this.drawBeamArrows(g);
            // While streak is 1, meaning no match yet or a miss just happened, only the top-left
            // 50 by 43 px of the hint image shows; after a match the whole image is drawn.
            if (level == 1) {
                Graphics hintGraphics = g;
                if (streak == 1) {
                     hintGraphics.setClip(5, DarkLight.screenHeight - 60, 50, 43);
                }

                hintGraphics.drawImage(DarkLight.instructImage,  5, DarkLight.screenHeight - 60, Graphics.TOP | Graphics.LEFT);
                hintGraphics.setClip(0, 0, DarkLight.screenWidth, DarkLight.screenHeight);
            }

            ScorePopup shown = this.popup;
            if (shown.active) {
                if (shown.kind == 0) {
                    g.drawImage(null, shown.x, shown.y, Graphics.VCENTER | Graphics.HCENTER);
                }

                if (shown.kind == 1) {
                    shown.renderer.shadow = true;
                    shown.renderer.drawText(String.valueOf(shown.value), shown.x, shown.y, g);
                    shown.renderer.shadow = false;
                }
            }

            if (this.particleCount > 0) {
                this.drawParticles(g);
            }

            g.setColor(0x55cc77);
            // The bar is health pixels wide, e.g. 11 at the start of a game.
            g.fillRect(0, DarkLight.screenHeight - 5, this.health, 5);
            DarkLight.textRenderer.drawText(String.valueOf(DarkLight.lastScore), 1, DarkLight.screenHeight - 9, g);
            // The banner reads Level Up! above level 1 and the start prompt on level 1.
            if (this.showLevelBanner) {
                DarkLight.textRenderer.shadow = true;
                if (this.level > 1) {
                    DarkLight.textRenderer.drawText("Level Up!", this.midX, this.textY, g);
                } else {
                    DarkLight.textRenderer.drawText("Press 5 to Start", this.midX, this.textY, g);
                }

                DarkLight.textRenderer.shadow = false;
            }
        }

        // The menu and the player-count prompt share the title. When a game can be continued, the
        // paused board is drawn behind the menu.
        if (DarkLight.gameState == 1 || DarkLight.gameState == 2) {
            this.drawBackground(g);
            if (DarkLight.gameState == 1 && this.menuHasContinue) {
                this.drawBeams(g);
                this.drawBeamLanes(g);
                this.drawBalls(g);
                this.drawBeamCaps(g);
                this.drawBeamArrows(g);
                if (this.particleCount > 0) {
                    this.drawParticles(g);
                }
            }

            g.drawImage(DarkLight.titleImage, this.originX, this.originY, Graphics.TOP | Graphics.HCENTER);
            if (DarkLight.gameState == 1) {
                Graphics menuGraphics = g;
                GameCanvas canvas = this;
                DarkLight.textRenderer.shadow = true;
                String[] items = canvas.menuItems;
                int[] itemYs = canvas.menuYs;
                int baseY = canvas.menuStartY;
                if (DarkLight.gameState == 1) {
                    items = canvas.menuItems;
                    itemYs = canvas.menuYs;
                    // Example: a 208 px canvas gives textY 74, above menuStartY 42, so the items
                    // sit at 74, 84 and so on, with Continue at 64.
                    if (canvas.textY > canvas.menuStartY) {
                        baseY = canvas.textY;
                    } else {
                        baseY = canvas.menuStartY;
                    }
                }

                if (canvas.menuSelection != -1) {
                    canvas.drawMenuCursor(itemYs[canvas.menuSelection] + baseY - 1, menuGraphics);
                } else {
                    canvas.drawMenuCursor(baseY - 1 - 10, menuGraphics);
                }

                for (int i = 0; i < items.length; i++) {
                    DarkLight.textRenderer.drawText(items[i], canvas.midX, itemYs[i] + baseY, menuGraphics);
                }

                if (canvas.menuHasContinue && DarkLight.gameState == 1) {
                    DarkLight.textRenderer.drawText(canvas.continueLabel, canvas.midX, baseY - 10, menuGraphics);
                }

                DarkLight.textRenderer.shadow = false;
            }

            if (DarkLight.gameState == 2) {
                Graphics promptGraphics = g;
                GameCanvas canvas = this;
                DarkLight.textRenderer.shadow = true;
                DarkLight.textRenderer.drawText("Number of Players:", canvas.midX, canvas.textY + 10, promptGraphics);
                DarkLight.textRenderer.drawText("Press 1, 2, 3 or 4", canvas.midX, canvas.textY + 20, promptGraphics);
                DarkLight.textRenderer.shadow = false;
            }

            // The button hint appears only on screens at least 128 px tall.
            if (DarkLight.gameState == 1 && DarkLight.screenHeight >= 128) {
                g.drawImage(DarkLight.buttonImage, DarkLight.screenWidth >> 1, DarkLight.screenHeight - 12, Graphics.TOP | Graphics.HCENTER);
            }
        }

        // Credits screen; fire, 5 or the cancel key returns to the menu.
        if (DarkLight.gameState == 12) {
            this.drawBackground(g);
            Graphics creditsGraphics = g;
            GameCanvas canvas = this;
            DarkLight.textRenderer.shadow = true;
            DarkLight.textRenderer.drawText("Design, Code, GFX:", canvas.midX, canvas.textY - 10, creditsGraphics);
            DarkLight.textRenderer.drawText("Sam Porter", canvas.midX, canvas.textY - 1, creditsGraphics);
            DarkLight.textRenderer.drawText("Concept: Nightowl", canvas.midX, canvas.textY + 14, creditsGraphics);
            DarkLight.textRenderer.drawText("Sound: Quietfox", canvas.midX, canvas.textY + 29, creditsGraphics);
            DarkLight.textRenderer.drawText("Copyright 2007", canvas.midX, canvas.textY + 45, creditsGraphics);
            DarkLight.textRenderer.drawText("www.arcade.example", canvas.midX, canvas.textY + 55, creditsGraphics);
            DarkLight.textRenderer.shadow = false;
        }

        // Help text is laid out 10 px above textY; the shift is undone below, so the field ends
        // the pass unchanged.
        if (DarkLight.gameState == 11) {
            this.drawBackground(g);
            Graphics helpGraphics = g;
            GameCanvas canvas = this;
            
            DarkLight.textRenderer.shadow = true;
            canvas.textY -= 10;
            switch (canvas.helpPage) {
                case 0:
                    DarkLight.textRenderer.drawText("Dark-Light", canvas.midX, canvas.textY, helpGraphics);
                    DarkLight.textRenderer.drawText("Test your reactions!", canvas.midX, canvas.textY + 10, helpGraphics);
                    DarkLight.textRenderer.drawText("Change the beam", canvas.midX, canvas.textY + 30, helpGraphics);
                    DarkLight.textRenderer.drawText("to match the balls", canvas.midX, canvas.textY + 40, helpGraphics);
                    DarkLight.textRenderer.drawText("before they land!", canvas.midX, canvas.textY + 50, helpGraphics);
                    break;
                case 1:
                    DarkLight.textRenderer.drawText("Start with 1 beam,", canvas.midX, canvas.textY, helpGraphics);
                    DarkLight.textRenderer.drawText("work up to 6.", canvas.midX, canvas.textY + 10, helpGraphics);
                    DarkLight.textRenderer.drawText("Correct balls", canvas.midX, canvas.textY + 25, helpGraphics);
                    DarkLight.textRenderer.drawText("increase health,", canvas.midX, canvas.textY + 35, helpGraphics);
                    DarkLight.textRenderer.drawText("wrong balls lose health.", canvas.midX, canvas.textY + 45, helpGraphics);
                    DarkLight.textRenderer.drawText("Watch the green bar!", canvas.midX, canvas.textY + 60, helpGraphics);
                    break;
                case 2:
                    DarkLight.textRenderer.drawText("Use 1 to 6 to change", canvas.midX, canvas.textY, helpGraphics);
                    DarkLight.textRenderer.drawText("beam colours.", canvas.midX, canvas.textY + 10, helpGraphics);
                    DarkLight.textRenderer.drawText("More correct balls", canvas.midX, canvas.textY + 30, helpGraphics);
                    DarkLight.textRenderer.drawText("in a row mean", canvas.midX, canvas.textY + 40, helpGraphics);
                    DarkLight.textRenderer.drawText("bigger scores!", canvas.midX, canvas.textY + 50, helpGraphics);
                    break;
                case 3:
                    DarkLight.textRenderer.drawText("Take it in turns", canvas.midX, canvas.textY, helpGraphics);
                    DarkLight.textRenderer.drawText("with up to 4 friends", canvas.midX, canvas.textY + 10, helpGraphics);
                    DarkLight.textRenderer.drawText("in a mini-competition!", canvas.midX, canvas.textY + 20, helpGraphics);
                    DarkLight.textRenderer.drawText("Winner can upload", canvas.midX, canvas.textY + 40, helpGraphics);
                    DarkLight.textRenderer.drawText("score to scores.example", canvas.midX, canvas.textY + 50, helpGraphics);
                    break;
                case 4:
                    DarkLight.textRenderer.drawText("Look out for more", canvas.midX, canvas.textY + 20, helpGraphics);
                    DarkLight.textRenderer.drawText("Pocket Bites!", canvas.midX, canvas.textY + 30, helpGraphics);
                    break;
                case 5:
                    DarkLight.textRenderer.drawText("Version 1.0", canvas.midX, canvas.textY, helpGraphics);
                    DarkLight.textRenderer.drawText("MIDP2 Generic build", canvas.midX, canvas.textY + 10, helpGraphics);
                    DarkLight.textRenderer.drawText("For help, see", canvas.midX, canvas.textY + 35, helpGraphics);
                    DarkLight.textRenderer.drawText("www.arcade.example", canvas.midX, canvas.textY + 45, helpGraphics);
                    DarkLight.textRenderer.drawText("Copyright 2006", canvas.midX, canvas.textY + 55, helpGraphics);
            }

            // Restores textY; Press Fire then sits at textY + 69.
            canvas.textY += 10;
            int promptY = canvas.textY + 69;
            DarkLight.textRenderer.drawText("Press Fire", canvas.midX, promptY, helpGraphics);
            DarkLight.textRenderer.shadow = false;
        }

        // Top-scores screen: a title and five name-and-score rows, shifted up 5 px and restored
        // afterwards in the same way as help.
        if (DarkLight.gameState == 10) {
            this.drawBackground(g);
            Graphics scoresGraphics = g;
            GameCanvas canvas = this;
            DarkLight.textRenderer.shadow = true;
            canvas.textY -= 5;
            DarkLight.textRenderer.drawText("Top Scores", canvas.midX, canvas.textY - 5, scoresGraphics);

            for (int i = 0; i < 5; i++) {
                DarkLight.textRenderer.drawText(DarkLight.highScoreNames[i] + "   " + String.valueOf(DarkLight.highScores[i]), canvas.midX, canvas.textY + 10 + i * 10, scoresGraphics);
            }

            canvas.textY += 5;
            DarkLight.textRenderer.drawText("Press Fire", canvas.midX, canvas.textY + 69, scoresGraphics);
        }

        // Game-over screen. tick has already advanced currentPlayer, so currentPlayer <=
        // playerCount means another turn follows, and the number shown is that next player.
        if (DarkLight.gameState == 4) {
            this.drawBackground(g);
            int textTop;
            // The panel at the top lists all four player slots and the three best stored scores.
            if (DarkLight.screenHeight >= 160) {
                Graphics panelGraphics = g;
                GameCanvas canvas = this;
                panelGraphics.setColor(0);
                panelGraphics.fillRoundRect(0, 0, DarkLight.screenWidth - 1, 40, 2, 2);
                panelGraphics.setColor(0xffffff);
                panelGraphics.drawRoundRect(0, 0, DarkLight.screenWidth - 1, 40, 2, 2);
                DarkLight.textRenderer.drawText("P1: " + String.valueOf(canvas.playerScores[0]), 2, 2, panelGraphics);
                DarkLight.textRenderer.drawText("P2: " + String.valueOf(canvas.playerScores[1]), 2, 11, panelGraphics);
                DarkLight.textRenderer.drawText("P3: " + String.valueOf(canvas.playerScores[2]), 2, 20, panelGraphics);
                DarkLight.textRenderer.drawText("P4: " + String.valueOf(canvas.playerScores[3]), 2, 29, panelGraphics);
                DarkLight.textRenderer.drawText("TOP SCORES", DarkLight.screenWidth >> 1, 2, panelGraphics);
                DarkLight.textRenderer.drawText("1: " + String.valueOf(DarkLight.highScores[0]), DarkLight.screenWidth >> 1, 11, panelGraphics);
                DarkLight.textRenderer.drawText("2: " + String.valueOf(DarkLight.highScores[1]), DarkLight.screenWidth >> 1, 20, panelGraphics);
                DarkLight.textRenderer.drawText("3: " + String.valueOf(DarkLight.highScores[2]), DarkLight.screenWidth >> 1, 29, panelGraphics);
            }

            if (this.particleCount > 0) {
                this.drawParticles(g);
            }

            g.drawImage(DarkLight.gameOverImage, this.originX, this.statusY, Graphics.TOP | Graphics.HCENTER);
            if (DarkLight.screenHeight > 128) {
                // On screens taller than 128 px, the text starts 26 px below the top of the
                // game-over image.
                textTop = this.statusY + 26;
                DarkLight.textRenderer.shadow = true;
                DarkLight.textRenderer.drawText("Final Score", this.midX, textTop, g);
                DarkLight.textRenderer.drawText(String.valueOf(DarkLight.lastScore), this.midX, textTop + 10, g);
                if (this.currentPlayer <= this.playerCount && this.playerCount > 1) {
                    DarkLight.textRenderer.drawText("Player " + String.valueOf(this.currentPlayer) + " Next", this.midX, textTop + 25, g);
                }

                int i;
                if (this.currentPlayer > this.playerCount && this.playerCount > 1) {
                    DarkLight.textRenderer.drawText("Player " + String.valueOf(this.winnerIndex) + " Wins!", this.midX, textTop + 25, g);

                    for (i = 0; i < this.playerCount; i++) {
                        DarkLight.textRenderer.drawText("P" + String.valueOf(i + 1) + " : " + String.valueOf(this.playerScores[i]), this.midX, textTop + 40 + i * 10, g);
                    }
                }

                // Restart and hi-score options appear only once the round is over: one player, or
                // every player done.
                if (this.currentPlayer > this.playerCount || this.playerCount == 1) {
                	DarkLight.textRenderer.drawText("0: Quick Restart", this.midX, textTop + 85, g);
                    DarkLight.textRenderer.drawText("5: Enter Hi-Score", this.midX, textTop + 94, g);
                }

                DarkLight.textRenderer.drawText(this.scoreRatings[this.ratingIndex], this.midX, DarkLight.screenHeight - 10, g);
                DarkLight.textRenderer.shadow = false;
            } else {
                // Short screens put the text right below the image and pack the player rows at 8
                // px instead of 10.
                textTop = this.originY + DarkLight.gameOverImage.getHeight();
                DarkLight.textRenderer.shadow = true;
                DarkLight.textRenderer.drawText("Score " + String.valueOf(DarkLight.lastScore), this.midX, textTop, g);
                if (this.currentPlayer <= this.playerCount && this.playerCount > 1) {
                    DarkLight.textRenderer.drawText("Player " + String.valueOf(this.currentPlayer) + " Next", this.midX, this.textY + 35, g);
                }

                int i;
                if (this.currentPlayer > this.playerCount && this.playerCount > 1) {
                    DarkLight.textRenderer.drawText("Player " + String.valueOf(this.winnerIndex) + " Wins!", this.midX, textTop + 7, g);

                    for (i = 0; i < this.playerCount; i++) {
                    	DarkLight.textRenderer.drawText("P" + String.valueOf(i + 1) + " : " + String.valueOf(this.playerScores[i]), this.midX, textTop + 16 + (i << 3), g);
                    }
                }

                if (this.currentPlayer > this.playerCount || this.playerCount == 1) {
                    DarkLight.textRenderer.drawText("0:Replay - 5:Hi Score", this.midX, textTop + 49, g);
                }

                DarkLight.textRenderer.drawText(this.scoreRatings[this.ratingIndex], this.midX, DarkLight.screenHeight - 10, g);
                DarkLight.textRenderer.shadow = false;
            }
        }

        if (DarkLight.gameState == 14) {
            this.drawBackground(g);
            DarkLight.textRenderer.shadow = true;
            DarkLight.textRenderer.drawText("Uploading...", this.midX, this.textY, g);
            DarkLight.textRenderer.shadow = false;
        }

        // During the splash, when the canvas is taller than DarkLight.screenHeight, the strip
        // below it on the real screen, from one row above, is filled white.
        if (DarkLight.gameState == 9 && this.getHeight() > DarkLight.screenHeight) {
            screen.setClip(0, DarkLight.screenHeight - 1, this.getWidth(), this.getHeight() - DarkLight.screenHeight + 1);
            screen.setColor(255, 255, 255);
            screen.fillRect(0, DarkLight.screenHeight - 1, this.getWidth(), this.getHeight() - DarkLight.screenHeight + 1);
            screen.setClip(0, 0, this.getWidth(), this.getHeight());
        }

        Graphics softKeyGraphics = g;
        GameCanvas canvas = this;

        // The soft-key label sits left of the pound-key image in the bottom-right corner;
        // softKeyMode 1 to 3 picks image 0 to 2.
        if (canvas.softKeyMode > 0) {
        	softKeyGraphics.drawImage(DarkLight.softKeyImages[canvas.softKeyMode - 1], canvas.getWidth() - (DarkLight.softKeyImages[canvas.softKeyMode - 1].getWidth() + 1) - DarkLight.hashImage.getWidth(), canvas.getHeight() - (DarkLight.softKeyImages[canvas.softKeyMode - 1].getHeight() + 1), Graphics.TOP | Graphics.LEFT);
        	softKeyGraphics.drawImage(DarkLight.hashImage, canvas.getWidth() - DarkLight.hashImage.getWidth(), canvas.getHeight() - (DarkLight.hashImage.getHeight() + 1), Graphics.TOP | Graphics.LEFT);
        }

        // The back buffer goes to the screen last, so each frame appears whole.
        screen.drawImage(this.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Restarts the cursor animation from 2 px and aims it at the selected label's width plus 4, or
     * 68 px for Continue; tick then widens it 8 px per tick.
     */
    private void updateMenuHighlight() {
        this.highlightWidth = 2;
        if (this.menuSelection >= 0) {
            this.highlightTarget = this.menuWidths[this.menuSelection] + 4;
        }

        if (this.menuSelection == -1) {
            this.highlightTarget = 68;
        }

    }

    /**
     * Clips to the bar width plus 1 by 11 px, tiles the bar background every 3 px across it, then
     * lifts the clip and adds end images outside both edges. Example: width 34 on a 176 px screen
     * tiles x from 71 to 105 and puts the right end at 106.
     */
    private void drawMenuCursor(int y, Graphics g) {
        int x = (DarkLight.screenWidth >> 1) - (this.highlightWidth >> 1);
        g.setClip(x, y, this.highlightWidth + 1, 11);

        while (x < (DarkLight.screenWidth >> 1) + (this.highlightWidth >> 1) + 1) {
            g.drawImage(DarkLight.optBarBackImage, x, y, Graphics.TOP | Graphics.LEFT);
            x += 3;
        }

        g.setClip(0, 0, DarkLight.screenWidth, DarkLight.screenHeight);
        g.drawImage(DarkLight.optLeftImage, (DarkLight.screenWidth >> 1) - (this.highlightWidth >> 1) - DarkLight.optLeftImage.getWidth(), y - 1, Graphics.TOP | Graphics.LEFT);
        g.drawImage(DarkLight.optRightImage, (DarkLight.screenWidth >> 1) + (this.highlightWidth >> 1) + 1, y - 1, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Runs one frame: splash or particles, the menu cursor animation, one step of play and the
     * score popup, and the game-over timer. It then repaints and sleeps to hold about 75 ms per
     * frame. Beam toggles requested by keyPressed take effect here on the next tick.
     */
    public final void tick() {
        // Each splash image stays for splashTicks ticks, which is reset to 30. After the second
        // one, state 17 (the sound prompt) follows. The image is drawn straight into the back
        // buffer, and paint adds nothing over it in this state except soft keys.
        if (DarkLight.gameState == 9) {
            --DarkLight.splashTicks;
            if (DarkLight.splashTicks == 0) {
                ++DarkLight.splashCount;
                if (DarkLight.splashCount == 2) {
                    DarkLight.gameState = 17;
                } else {
                    DarkLight.splashTicks = 30;

                    try {
                        DarkLight.splashImage = Image.createImage(DarkLight.splashPaths[DarkLight.splashCount]);
                    } catch (Exception e) {
                        ;
                    }

                    this.backGraphics.setColor(0xffffff);
                    this.backGraphics.fillRect(0, 0, DarkLight.screenWidth, DarkLight.screenHeight);
                    this.backGraphics.drawImage(DarkLight.splashImage, DarkLight.screenWidth >> 1, DarkLight.screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
                    // The image is dropped once it is copied, and the back buffer keeps showing it
                    // for the next 30 ticks.
                    DarkLight.splashImage = null;
                }
            }
        } else if (this.particleCount > 0) {
            int alive = 0;

            for (int i = 0; i < this.particleCount; i++) {
                Particle particle = this.particles[i];
                if (particle.life > 0) {
                    particle.x -= particle.dx;
                    particle.y += particle.dy >> 1;
                    ++particle.dy;
                    --particle.life;
                    ++alive;
                }
            }

            // The pool is emptied only when every particle is dead; dead ones among live ones stay
            // in place and are skipped.
            if (alive == 0) {
                this.particleCount = 0;
            }
        }

        if (DarkLight.gameState == 1) {
            GameCanvas canvas = this;
            if (menuSelection >= 0) {
                canvas.highlightTarget = canvas.menuWidths[canvas.menuSelection] + 4;
            }

            if (canvas.menuSelection == -1) {
                canvas.highlightTarget = 68;
            }

            // The cursor moves 8 px per tick toward its target and then snaps to it. Example: from
            // 2 toward 30 it goes 10, 18, 26, and then 34 is clamped to 30.
            if (canvas.highlightWidth < canvas.highlightTarget) {
                canvas.highlightWidth += 8;
                if (canvas.highlightWidth > canvas.highlightTarget) {
                    canvas.highlightWidth = canvas.highlightTarget;
                }
            }

            if (canvas.highlightWidth > canvas.highlightTarget) {
                canvas.highlightWidth -= 8;
                if (canvas.highlightWidth < canvas.highlightTarget) {
                    canvas.highlightWidth = canvas.highlightTarget;
                }
            }
        }

        if (DarkLight.gameState == 3) {
            if (!this.showLevelBanner) {
            	GameCanvas canvas = this;

            	int i;
                // Each flag flips a beam between 0 and 1 once and is then cleared, so several
                // presses of one key within a frame count as one.
                for (i = 0; i < 6; ++i) {
                    if (canvas.beamPressed[i] == 1) {
                        if (canvas.beamState[i] == 0) {
                            canvas.beamState[i] = 1;
                        } else if (canvas.beamState[i] == 1) {
                            canvas.beamState[i] = 0;
                        }

                        canvas.beamPressed[i] = 0;
                    }
                }

                GameCanvas game = this;
                // Balls land once they pass this line: 25 px above the bottom, or 5 px above it on
                // screens of 128 px or less.
                int landY = DarkLight.screenHeight - 25;
                if (DarkLight.screenHeight <= 128) {
                    landY = DarkLight.screenHeight - 5;
                }

                for (i = 0; i < game.maxBalls; ++i) {
                    if (game.ballActive[i] == 1) {
                        game.ballY[i] += game.ballSpeed;
                        if (game.ballY[i] > landY) {
                            if (game.beamState[game.ballBeam[i]] == game.ballColor[i]) {
                            	// A match scores 10 times the streak before it rises: with streak
                            	// 3 the ball gives 30, and the next match gives 40.
                            	DarkLight.lastScore += 10 * game.streak;
                                ScorePopup target = game.popup;
                                target.x = game.beamX[game.ballBeam[i]];
                                target.y = landY;
                                target.dx = 0;
                                // The popup rises 3 px per tick and lives 10 ticks; it moves on 9
                                // of them, 27 px in all.
                                target.dy = -3;
                                target.duration = 10;
                                target.age = 0;
                                target.frame = 0;
                                target.value = 10 * game.streak;
                                target.kind = 1;
                                target.renderer = DarkLight.textRenderer;
                                target.active = true;
                                ++game.streak;
                                ++game.health;
                                GameCanvas audio = game;
                                // Sound replaces the current clip. The wait loop ends at once when
                                // loading failed, because isPlayerReady then reports true.
                                if (DarkLight.soundOn) {
                                    audio.stopMusic();
                                    audio.loadMusic("/res/sounds/lock");

                                    while (!audio.isPlayerReady()) {
                                        ;
                                    }
                                    audio.playMusic(1);
                                }

                                ++game.levelHits;
                            } else {
                                // A miss resets the streak and costs 10 health.
                                game.streak = 1;
                                game.health -= 10;
                                int hitX = game.beamX[game.ballBeam[i]];

                                // burst of six randomly coloured particles where the ball landed
                                for (int n = 0; n < 6; ++n) {
                                    int color = DarkLight.random.nextInt() & 0xffffff;
                                    // Once all 240 particles are in use, a random existing slot is
                                    // overwritten instead. nextInt() & 255 keeps the value
                                    // non-negative before the modulo.
                                    if (game.particleCount < 240) {
                                        game.particles[game.particleCount].spawn(hitX, landY, color);
                                        ++game.particleCount;
                                    } else {
                                        int index = (DarkLight.random.nextInt() & 255) % 240;
                                        game.particles[index].spawn(hitX, landY, color);
                                    }
                                }

                                GameCanvas audio = game;
                                if (DarkLight.soundOn) {
                                    audio.stopMusic();
                                    audio.loadMusic("/res/sounds/blockhit");

                                    while (!audio.isPlayerReady()) {
                                        ;
                                    }

                                    audio.playMusic(1);
                                    DarkLight.vibrate(500);
                                }
                            }

                            // A landed ball frees its slot whether it matched or not.
                            game.ballActive[i] = 0;
                        }
                    }
                }

                ++game.spawnTimer;
                // A spawn is due once spawnTimer reaches spawnInterval, but it only happens while
                // fewer than activeBallLimit balls fall. Otherwise the timer keeps counting, and
                // the ball appears on the first tick a slot frees.
                if (game.spawnTimer >= game.spawnInterval) {
                    GameCanvas counter = game;
                    int activeCount = 0;

                    int j;
                    for (j = 0; j < counter.maxBalls; ++j) {
                        if (counter.ballActive[j] == 1) {
                            ++activeCount;
                        }
                    }

                    if (activeCount < game.activeBallLimit) {
                        game.spawnTimer = 0;
                        GameCanvas spawner = game;

                        for (i = 0; i < spawner.maxBalls; ++i) {
                            if (spawner.ballActive[i] == 0) {
                                spawner.ballActive[i] = 1;
                                // New balls start at y 10, or 10 px above the top edge on short
                                // screens.
                                if (DarkLight.screenHeight > 128) {
                                    spawner.ballY[i] = 10;
                                } else {
                                    spawner.ballY[i] = -10;
                                }

                                // (nextInt() & 255) % level gives 0 to level - 1, so balls only
                                // use beams in play.
                                spawner.ballBeam[i] = (DarkLight.random.nextInt() & 255) % spawner.level;
                                if (!spawner.firstBall) {
                                    spawner.ballColor[i] = (DarkLight.random.nextInt() & 255) % 2;
                                } else {
                                    // Beams start at state 0, so the first ball of a game always
                                    // needs a key press to match.
                                    spawner.ballColor[i] = 1;
                                    spawner.firstBall = false;
                                }
                                break;
                            }
                        }
                    }
                }

                ++game.difficultyTimer;
                // When difficultyTimer passes difficultyInterval (at 151 ticks), difficulty rises.
                // Fall speed goes up by 1 to at most maxBallSpeed, the active limit goes up by 1 to
                // at most maxBalls, and the spawn interval drops by 2 to no less than 5.
                if (game.difficultyTimer > game.difficultyInterval) {
                    GameCanvas difficulty = game;
                    ++game.ballSpeed;
                    if (difficulty.ballSpeed > difficulty.maxBallSpeed) {
                        difficulty.ballSpeed = difficulty.maxBallSpeed;
                    }

                    ++difficulty.activeBallLimit;
                    if (difficulty.activeBallLimit > difficulty.maxBalls) {
                        difficulty.activeBallLimit = difficulty.maxBalls;
                    }

                    difficulty.spawnInterval -= 2;
                    if (difficulty.spawnInterval < difficulty.minSpawnInterval) {
                        difficulty.spawnInterval = difficulty.minSpawnInterval;
                    }

                    game.difficultyTimer = 0;
                }

                // Example: level 1 ends on the 11th match because levelHits must exceed 10. Level
                // 6 has no goal and is never left.
                if (game.level <= 5 && game.levelHits > game.levelHitGoals[game.level - 1]) {
                    GameCanvas levelUp = game;

                    // A level up clears every ball and beam and shows the banner. Fall speed drops
                    // by 2, while the spawn interval and ball limit stay as they are.
                    for (i = 0; i < 6; ++i) {
                        levelUp.beamState[i] = 0;
                        levelUp.beamPressed[i] = 0;
                    }

                    for (i = 0; i < levelUp.maxBalls; ++i) {
                        levelUp.ballBeam[i] = 0;
                        levelUp.ballY[i] = 0;
                        levelUp.ballColor[i] = 0;
                        levelUp.ballActive[i] = 0;
                    }

                    levelUp.level++;
                    levelUp.levelHits = 0;
                    levelUp.ballSpeed -= 2;
                    levelUp.layoutBeams(levelUp.level);
                    levelUp.showLevelBanner = true;
                }

                // Example: a score of 1500 passes threshold 1000 and moves the rating to 1; a jump
                // past several thresholds is caught up one step per tick.
                if (game.ratingIndex < 7 && DarkLight.lastScore > game.ratingThresholds[game.ratingIndex + 1]) {
                    ++game.ratingIndex;
                }

                // Game over: plays the end clip, vibrates, records this turn's score and moves on
                // to the next player.
                if (health <= 0) {
                    GameCanvas over = this;
                    over.softKeyMode = 0;
                    DarkLight.gameState = 4;
                    GameCanvas audio = over;
                    if (DarkLight.soundOn) {
                        audio.stopMusic();
                        audio.loadMusic("/res/sounds/gameover");

                        while (!audio.isPlayerReady()) {
                            ;
                        }

                        audio.playMusic(1);
                    }

                    DarkLight.vibrate(500);
                    // currentPlayer is 1-based, so player 1's score goes to slot 0.
                    if (over.currentPlayer <= over.playerCount) {
                        over.playerScores[over.currentPlayer - 1] = DarkLight.lastScore;
                    }

                    ++over.currentPlayer;
                    // After the last turn the best score and winner are worked out, and the menu
                    // loses its Continue line, so the next trip to the menu offers only a new
                    // game.
                    if (over.currentPlayer > over.playerCount) {
                        if (over.playerCount == 1) {
                            // With one player, the best score is simply the score just reached.
                            over.bestScore = DarkLight.lastScore;
                        } else {
                            over.bestScore = over.playerScores[0];
                        }

                        over.winnerIndex = 1;
                        GameCanvas ranking = over;
                        // The winner starts as player 1, and a later slot takes over when its
                        // score is >= the best. A tie therefore goes to the higher-numbered
                        // player. Only the slots of players in this game are scanned, so the
                        // empty ones cannot win a tie at 0.
                        if (over.playerCount > 1) {
                            for (int p = 1; p < over.playerCount; ++p) {
                                if (ranking.playerScores[p] >= ranking.bestScore) {
                                    ranking.bestScore = ranking.playerScores[p];
                                    ranking.winnerIndex = p + 1;
                                }
                            }
                        }

                        ranking = over;
                        over.menuHasContinue = false;
                        ranking.menuSelection = 0;
                        ranking.updateMenuHighlight();
                    }

                    // Restarting the timer holds off game-over input for the next 30 ticks.
                    over.gameOverTimer = 0;
                }
            }

            // The popup keeps moving while the level banner is up, since only the block above is
            // skipped.
            ScorePopup shown = this.popup;
            if (shown.active) {
                ++shown.age;
                if (shown.age >= shown.duration) {
                    shown.active = false;
                } else {
                    shown.x += shown.dx;
                    shown.y += shown.dy;
                    if (shown.kind == 0) {
                        ++shown.frame;
                        if (shown.frame == ((Object[]) null).length) {
                            shown.frame = 0;
                        }
                    }
                }
            }
        }

        if (DarkLight.gameState == 4) {
            ++this.gameOverTimer;
        }

        // repaint only queues the paint; serviceRepaints at the end makes it finish before tick
        // returns.
        this.repaint();
        this.frameStart = System.currentTimeMillis();
        // The sleep lasts until 10 ms before nextFrameTime, and at least 10 ms. Example: if 20 ms
        // passed since the last sleep ended, nextFrameTime is 55 ms ahead and the sleep is 45 ms.
        long delay = this.nextFrameTime - this.frameStart - 10L;
        if (delay < 10L) {
            delay = 10L;
        }

        try {
            Thread.sleep(delay);
        } catch (Exception e) {
            ;
        }

        // nextFrameTime is set after the sleep, so the 75 ms budget covers the next tick's work
        // plus its sleep.
        this.nextFrameTime = System.currentTimeMillis() + 75L;
        Thread.yield();
        this.serviceRepaints();
    }

    /**
     * Only sets softKeyMode to 1; callers change gameState themselves.
     */
    public final void showMenu() {
        this.softKeyMode = 1;
    }

    /**
     * Handles a key through a chain of separate checks rather than one switch, so a key can pass
     * several blocks in one call, each testing gameState as it stands at that point. The order is
     * cancel, sound prompt, beam keys during play, menu movement, fire or 5, then the player-count
     * and game-over keys.
     */
    public final void keyPressed(int keyCode) {
        // Cancel (right soft key or pound) works on any screen with a soft-key label except the
        // sound prompt. From the menu it requests quit, from a sub-screen it returns to the menu,
        // and from play it pauses into the menu with Continue selected.
        if ((keyCode == softKeyRight || keyCode == KEY_POUND) && this.softKeyMode != 0 && DarkLight.gameState != 17) {
            //cancel out of screens
            if (DarkLight.gameState == 1) {
                DarkLight.quitRequested = true;
            } else {
                if (this.softKeyMode == 2) {
                    DarkLight.gameState = 1;
                    showMenu();
                }

                // showMenu in the branch above already set softKeyMode to 1, so a sub-screen
                // cancel never also runs this branch.
                if (this.softKeyMode == 3) {
                    DarkLight.gameState = 1;
                    this.menuHasContinue = true;
                    this.menuSelection = -1;
                    this.updateMenuHighlight();
                    this.showMenu();
                }
            }
        }

        // On the sound prompt, cancel answers no, and the left soft key or star answers yes and
        // preloads the clips. Either answer shows the vibrate label as On when
        // DarkLight.vibrateEnabled is already set, and then goes to the menu.
        if (keyCode != softKeyRight && keyCode != KEY_POUND || DarkLight.gameState != 17) {
            if ((keyCode == softKeyLeft || keyCode == KEY_STAR) && DarkLight.gameState == 17) {
                DarkLight.soundOn = true;
                this.preloadSounds();
                this.menuItems[4] = "Sound: On";
                if (DarkLight.vibrateEnabled) {
                    this.menuItems[5] = "Vibrate: On";
                }

                DarkLight.gameState = 1;
                this.showMenu();
            }
        } else {
            DarkLight.soundOn = false;
            if (DarkLight.vibrateEnabled) {
                this.menuItems[5] = "Vibrate: On";
            }

            DarkLight.gameState = 1;
            this.showMenu();
        }

        if (DarkLight.gameState == 3) {
            // Key 1 both clears the banner and queues a toggle of beam 0, which the next tick
            // applies. Keys 2 to 6 only clear the banner while it is shown, and toggle their beam
            // otherwise.
            if (keyCode == KEY_NUM1) {
                this.beamPressed[0] = 1;
                if (this.showLevelBanner) {
                    this.showLevelBanner = false;
                }
            }

            if (keyCode == KEY_NUM2) {
                if (this.showLevelBanner) {
                    this.showLevelBanner = false;
                } else {
                    this.beamPressed[1] = 1;
                }
            }

            if (keyCode == KEY_NUM3) {
                if (this.showLevelBanner) {
                    this.showLevelBanner = false;
                } else {
                    this.beamPressed[2] = 1;
                }
            }

            if (keyCode == KEY_NUM4) {
                if (this.showLevelBanner) {
                    this.showLevelBanner = false;
                } else {
                    this.beamPressed[3] = 1;
                }
            }

            if (keyCode == KEY_NUM5) {
                if (this.showLevelBanner) {
                    this.showLevelBanner = false;
                } else {
                    this.beamPressed[4] = 1;
                }
            }

            if (keyCode == KEY_NUM6) {
                if (this.showLevelBanner) {
                    this.showLevelBanner = false;
                } else {
                    this.beamPressed[5] = 1;
                }
            }
        }

        // Up or key 2 moves the cursor up. Without Continue it wraps from 0 to 6; with Continue it
        // passes through -1, so from 0 it goes to -1 and then to 6.
        if ((this.getGameAction(keyCode) == UP || keyCode == KEY_NUM2) && DarkLight.gameState == 1) {
            --this.menuSelection;
            if (!this.menuHasContinue) {
                if (this.menuSelection < 0) {
                    this.menuSelection = this.menuItems.length - 1;
                }
            } else if (this.menuSelection < -1) {
                this.menuSelection = this.menuItems.length - 1;
            }
        }

        // Down or key 8 wraps from 6 to 0, or to -1 when Continue exists.
        if ((this.getGameAction(keyCode) == DOWN || keyCode == KEY_NUM8) && DarkLight.gameState == 1) {
            ++this.menuSelection;
            if (this.menuSelection == this.menuItems.length) {
                if (!this.menuHasContinue) {
                    this.menuSelection = 0;
                } else {
                    this.menuSelection = -1;
                }
            }
        }

        // Key 5 or fire acts in every state except the player-count prompt, which the branch
        // further down handles.
        if (DarkLight.gameState != 2 && (keyCode == KEY_NUM5 || this.getGameAction(keyCode) == FIRE)) {
            if (DarkLight.gameState == 12) {
                DarkLight.gameState = 1;
                this.showMenu();
                return;
            }

            if (DarkLight.gameState == 1) {
                // Selection 1 opens help at page 0 without returning, but none of the later
                // selection tests match 1.
                if (this.menuSelection == 1) {
                    DarkLight.gameState = 11;
                    this.helpPage = 0;
                    this.softKeyMode = 2;
                }

                if (this.menuSelection == 0) {
                    DarkLight.gameState = 2;
                    this.softKeyMode = 2;
                    return;
                }

                if (this.menuSelection == 6) {
                    DarkLight.quitRequested = true;
                    return;
                }

                // Turning sound on preloads the clips; turning it off only clears the flag and the
                // label.
                if (this.menuSelection == 4) {
                    if (DarkLight.soundOn) {
                        DarkLight.soundOn = false;
                        this.menuItems[4] = "Sound: Off";
                        return;
                    }

                    DarkLight.soundOn = true;
                    this.menuItems[4] = "Sound: On";
                    this.preloadSounds();
                    return;
                }

                if (this.menuSelection == 5) {
                    if (DarkLight.vibrateEnabled) {
                        DarkLight.vibrateEnabled = false;
                        this.menuItems[5] = "Vibrate: Off";
                        return;
                    }

                    DarkLight.vibrateEnabled = true;
                    this.menuItems[5] = "Vibrate: On";
                    return;
                }

                if (this.menuSelection == 3) {
                    DarkLight.gameState = 12;
                    this.softKeyMode = 2;
                    return;
                }

                // Continue resumes play with balls, score and level as they were left.
                if (this.menuSelection == -1) {
                    DarkLight.gameState = 3;
                    this.softKeyMode = 3;
                    return;
                }

                if (this.menuSelection == 2) {
                    this.helpPage = 0;
                    DarkLight.gameState = 10;
                    this.softKeyMode = 2;
                    return;
                }
            } else {
                // Input waits until 30 ticks into the game-over screen. If players remain, the
                // next one starts a fresh turn; otherwise the round's best score becomes lastScore
                // and state 13 follows.
                if (DarkLight.gameState == 4 && this.gameOverTimer >= 30) {
                    if (this.currentPlayer <= this.playerCount) {
                        this.startGame();
                        return;
                    }

                    DarkLight.lastScore = this.bestScore;
                    DarkLight.gameState = 13;
                    return;
                }

                if (DarkLight.gameState == 10) {
                    DarkLight.gameState = 1;
                    this.helpPage = 0;
                    this.showMenu();
                    return;
                }

                if (DarkLight.gameState == 11) {
                    // Fire steps through help pages 0 to 5, and on the last page returns to the
                    // menu.
                    if (this.helpPage < 5) {
                        ++this.helpPage;
                        return;
                    }

                    DarkLight.gameState = 1;
                    this.helpPage = 0;
                    this.showMenu();
                    return;
                }
            }
        } else if (DarkLight.gameState == 2) {
            // Keys 1 to 4 pick that many players; key 5 and fire start a single player. Each
            // choice starts at player 1 with all scores cleared.
            switch (keyCode) {
                case KEY_NUM1:
                    this.playerCount = 1;
                    this.currentPlayer = 1;
                    this.resetScores();
                    this.startGame();
                    break;
                case KEY_NUM2:
                    this.playerCount = 2;
                    this.currentPlayer = 1;
                    this.resetScores();
                    this.startGame();
                    break;
                case KEY_NUM3:
                    this.playerCount = 3;
                    this.currentPlayer = 1;
                    this.resetScores();
                    this.startGame();
                    break;
                case KEY_NUM4:
                    this.playerCount = 4;
                    this.currentPlayer = 1;
                    this.resetScores();
                    this.startGame();
                    break;
                case KEY_NUM5:
                    this.playerCount = 1;
                    this.currentPlayer = 1;
                    this.resetScores();
                    this.startGame();
            }

            if (this.getGameAction(keyCode) == FIRE) {
                this.playerCount = 1;
                this.currentPlayer = 1;
                this.resetScores();
                this.startGame();
                return;
            }
        } else if (DarkLight.gameState == 4 && this.gameOverTimer >= 30 && keyCode == KEY_NUM0 && this.currentPlayer > this.playerCount) {
            this.currentPlayer = 1;
            this.resetScores();
            this.startGame();
        }

    }

    public final void keyRepeated(int keyCode) {
    }

    public final void keyReleased(int keyCode) {
    }

    public final void pointerPressed(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
    }

    public final void pointerDragged(int x, int y) {
    }

    /**
     * Creates all 240 particles once, so later bursts reuse them without allocating.
     */
    private void initParticles() {
        for (int i = 0; i < 240; i++) {
            particles[i] = new Particle();
        }

        particleCount = 0;
    }

    /**
     * Draws each live particle as a circle that shrinks with its life, (life + 3) / 2 px across,
     * e.g. 4 px at life 5.
     */
    private void drawParticles(Graphics g) {
        for (int i = 0; i < this.particleCount; ++i) {
            Particle particle = this.particles[i];
            if (particle.life > 0) {
                int size = particle.life + 3;
                g.setColor(particle.color);
                g.fillRoundRect(particle.x, particle.y, size >> 1, size >> 1, size >> 1, size >> 1);
            }
        }

    }

    /**
     * Defaults are -6 and -7. If a vendor class loads, fixed codes are used. Otherwise key names
     * containing "SOFT" are probed, and any key from -127 to 126 whose name holds "1" or "2"
     * becomes left or right. A key whose name the device refuses is skipped.
     */
    public final void detectSoftKeys() {
        // Defaults, kept when no later check replaces them.
        softKeyLeft = -6;
        softKeyRight = -7;

        try {
            // The presence of this vendor class alone picks fixed codes and ends the search.
            Class.forName("com.siemens.mp.game.Light");
            softKeyLeft = -1;
            softKeyRight = -4;
            return;
        } catch (ClassNotFoundException notSiemens) {
            try {
                // With this second vendor class, whether key -21's name contains SOFT decides
                // between the pairs -21/-22 and 21/22.
                Class.forName("com.motorola.phonebook.PhoneBookRecord");
                if (this.getKeyName(-21).toUpperCase().indexOf("SOFT") >= 0) {
                    softKeyLeft = -21;
                    softKeyRight = -22;
                } else {
                    softKeyLeft = 21;
                    softKeyRight = 22;
                }

                return;
            } catch (ClassNotFoundException notMotorola) {
                try {
                    // getKeyName throws IllegalArgumentException for a code the device does not
                    // define, and the catch absorbs it. If both names contain SOFT, the -6/-7 pair
                    // wins because it is checked last.
                    if (this.getKeyName(21).toUpperCase().indexOf("SOFT") >= 0) {
                        softKeyLeft = 21;
                        softKeyRight = 22;
                    }

                    if (this.getKeyName(-6).toUpperCase().indexOf("SOFT") >= 0) {
                        softKeyLeft = -6;
                        softKeyRight = -7;
                    }
                } catch (Exception e) {
                    ;
                }

                // This scan runs after the probes above and can override them. Later matches
                // overwrite earlier ones, and a name holding both digits sets both keys to the
                // same code.
                for (int key = -127; key < 127; ++key) {
                    try {
                        if (this.getKeyName(key).toUpperCase().indexOf("SOFT") >= 0) {
                            if (this.getKeyName(key).indexOf("1") >= 0) {
                                softKeyLeft = key;
                            }

                            if (this.getKeyName(key).indexOf("2") >= 0) {
                                softKeyRight = key;
                            }
                        }
                    } catch (Exception e) {
                        ;
                    }
                }

            }
        }
    }

    /**
     * Loads each of the five clips in turn and waits for each to reach PREFETCHED. Each loadMusic
     * closes the one before, so afterwards only the last clip stays open, and each play call loads
     * its clip again.
     */
    private void preloadSounds() {
        if (DarkLight.soundOn) {
            this.loadMusic("/res/sounds/gameover");

            while (!this.isPlayerReady()) {
                ;
            }

            this.loadMusic("/res/sounds/blockhit");

            while (!this.isPlayerReady()) {
                ;
            }

            this.loadMusic("/res/sounds/lock");

            while (!this.isPlayerReady()) {
                ;
            }

            this.loadMusic("/res/sounds/rebound");

            while (!this.isPlayerReady()) {
                ;
            }

            this.loadMusic("/res/sounds/warp");

            while (!this.isPlayerReady()) {
                ;
            }

        }
    }

    /**
     * Stops and closes any current player, first waiting until it leaves STARTED. It then creates
     * a MIDI player for path plus ".mid" and realizes and prefetches it. soundReady records
     * whether that worked, and while it is false the other helpers ignore the player.
     */
    private void loadMusic(String path) {
        if (this.player != null) {
            this.stopMusic();

            while (this.player.getState() == Player.STARTED) {
                ;
            }

            this.player.close();
            this.player = null;
        }

        this.soundReady = true;

        try {
            this.player = Manager.createPlayer(this.getClass().getResourceAsStream(path + ".mid"), "audio/midi");
            this.player.realize();
            this.player.prefetch();
        } catch (Exception e) {
            this.soundReady = false;
        }
    }

    /**
     * Reports true when nothing usable is loaded, so callers' wait loops end at once after a
     * failed load; otherwise it is true only once the player is prefetched.
     */
    private boolean isPlayerReady() {
        if (this.soundReady && this.player != null) {
            return this.player.getState() == Player.PREFETCHED;
        } else {
            return true;
        }
    }

    /**
     * Plays the loaded clip once; errors are printed and otherwise ignored.
     */
    private void playMusic(int count) {
        if (this.soundReady && this.player != null) {
            try {
                this.player.setLoopCount(1);
                this.player.start();
            } catch (Exception e) {
                System.out.println(e);
            }

        }
    }

    /**
     * Stops the player only while it is playing; an idle or failed player is left alone.
     */
    public final void stopMusic() {
        if (this.soundReady && this.player != null) {
            if (this.player.getState() == Player.STARTED) {
                try {
                    this.player.stop();
                } catch (Exception e) {
                    System.out.println(e);
                }
            }

        }
    }
}
