/*
 * Runs a small plane shooter on a canvas. The constructor loads sprites, limits the used screen to
 * 208 by 208 pixels, places one `Enemy` per column and builds the menu background. `start()`
 * launches `run()`, which about every 40 ms calls `updateGame()` (once the player has picked a
 * plane) and then repaints. `paint()` shows the plane menu, the playing field or the
 * mission/result screen. Stage changes are driven from `drawTransition`, which runs inside
 * painting and shares the five object lists, the `enemies` Vector and the spawn timers with
 * `updateGame`. `startGame` must run before any update or draw of the field, since `player` is
 * null until then.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// runs the game loop: updates and draws the game world
class GameEngine implements Runnable {
    /**
     * Bold small system font used only for the score digits.
     */
    private static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    /**
     * Supplies the splash image drawn behind the plane menu and receives the final flag and score
     * in `reportScore`.
     */
    private final Guardian midlet;
    // the canvas that shows the game
    private final Canvas gameCanvas;
    // the texts of the game
    private final TextTable textTable;
    // plays the sound effects, the music and the vibration
    private final NoOpHandler sound;
    /**
     * Incremented once per `drawPlaying` call.
     */
    private int frameCounter = 0;

    // the player's score
    private int score = 0;
    // the width of the game's field
    private final int fieldWidth;
    // the height of the game's field
    private final int fieldHeight;
    // the width of the used part of the screen
    protected final int screenWidth;
    // the height of the used part of the screen
    protected final int screenHeight;
    // the player
    public Player2 player;
    /**
     * Range 1..3, changed by UP/DOWN on the menu and passed to `Player2` in `startGame`; it also
     * picks the y position of the selection frame.
     */
    public int selectedPlane = 1;
    /**
     * False while the plane menu is shown; set once by `startGame`, after which updates, field
     * drawing and player key handling are enabled.
     */
    public boolean started = false;

    // the enemy controller of each column
    public Vector enemies;

    // sprite images
    private Image chooseImage;      // /chooseplane.png    plane selection on the menu
    /**
     * These public images are set to null together if any load in the constructor fails, and again
     * by `release()`.
     */
    public Image enemy1Image;       // /enemy1.png
    public Image enemy2Image;       // /enemy2.png
    public Image bomber1Image;      // /bomber1.png
    public Image bomber2Image;      // /bomber2.png
    public Image chopperImage;      // /chopper3.png
    public Image chopWiek1Image;    // /chopwiek1.png
    public Image chopWiek2Image;    // /chopwiek2.png
    public Image enemy3Image;       // /enemy3.png
    public Image mine1Image;        // /mine1.png
    public Image mine2Image;        // /mine2.png
    public Image minePlaneImage;    // /mineplane.png
    public Image turretImage;       // /turret.png
    public Image bulletImage;       // /bullit.png
    public Image bullet2Image;      // /bullit2.png
    public Image rocket1Image;      // /rocket1.png
    public Image rocket2Image;      // /rocket2.png
    public Image laserBulletImage;  // /bullitlaser.png
    public Image bullet4Image;      // /bullit4.png
    public Image bulletExplImage;   // /bulexpl.png
    public Image expl2Image;        // /expl2.png
    public Image expl3Image;        // /expl3.png
    public Image expl4Image;        // /expl4.png
    /**
     * Its height decides how much of the screen is left for the field, and its width is split into
     * ten health cells by `drawHud`.
     */
    private Image strengthImage;     // /strength.png       full health bar
    private Image emptyStrengthImage; // /emptystr.png      empty cell of the health bar
    /**
     * One copy is drawn per life beyond the current one.
     */
    public Image base2ScaleImage;   // /base2scale.png     extra life icon
    public Image bonusBg1Image;     // /bonusbg1.png       power-up background
    public Image bonusBg2Image;     // /bonusbg2.png       power-up background
    public Image bonGunImage;       // /bongun.png         power-up icons
    public Image bonLaserImage;     // /bonlaser.png
    public Image bonRocketImage;    // /bonrocket.png
    public Image bonMedkitImage;    // /bonmedkit.png
    public Image bonPulseImage;     // /bonpulse.png

    /**
     * Starts at 0, so the first transition raises it to 1; a value of `lastStage + 1` means every
     * stage has been cleared.
     */
    public int stage = 0;                  // the current stage
    private Random random;

    /**
     * New shots are inserted at the head by `addPlayerBullet`; dead ones are removed during the
     * move pass of `updateGame`.
     */
    private DoublyLinkedList playerBullets;    // the player's shots
    private DoublyLinkedList explosions;
    private DoublyLinkedList powerUps;         // falling power-ups
    private DoublyLinkedList enemyBullets;     // the enemies' shots
    /**
     * Holds the `Enemy2` objects of type 2 (spawned by `bomberTimer`) and type 3 (spawned by
     * `turretTimer`).
     */
    private DoublyLinkedList bombers;          // mine planes, their mines and turrets

    /**
     * Set when `run()` begins.
     */
    private long lastTime = 0;

    private int tickCount = 0;
    /**
     * `run()` loops only while this still refers to its own thread, so `stop()` (null) or a new
     * `start()` ends an older loop after its current frame; volatile so the loop sees the change.
     */
    private volatile Thread gameThread = null;
    /**
     * Until the canvas is first shown, a hidden canvas does not cause a pause.
     */
    private boolean wasShown = false;        // the canvas has been shown at least once
    /**
     * Set by `pause()` and cleared by `resume()`; while set, `updateGame` is skipped but painting
     * continues.
     */
    private volatile boolean paused = false;

    // game over (won or lost)
    private boolean gameOver = false;
    /**
     * Below 25 the field is still drawn; at 750 the loop is stopped.
     */
    private int gameOverTimer = 0;                 // frames since the game ended
    /**
     * Set to 5 by `triggerAirstrike`, lowered once per update, drawn while positive; damage is
     * applied when it is 2.
     */
    private int airstrikeTimer = 0;            // airstrike animation (0 = off)

    /**
     * Each spawn timer counts update frames outside transitions and returns to 0 when it spawns,
     * when a mission screen closes and on every frame after the game ends.
     */
    public int powerUpTimer = 0;        // power-up spawn timer
    private int specialPowerUpTimer = 0;         // special power-up spawn timer
    private int bomberTimer = 0;  // bomber spawn timer
    private int turretTimer = 0;            // turret spawn timer

    /**
     * Set to `130 + stage * 10` when a mission screen closes, so stage 2 gives 150.
     */
    public int nextStageDelay = 0;            // the next stage transition starts only while this is 0

    // stage transition
    private boolean transitioning = false;
    /**
     * Counts down from 260 once per painted frame; particular values trigger the steps of
     * `drawTransition`.
     */
    private int transitionTimer = 0;
    // the player pressed FIRE on the mission screen
    private boolean skipRequested = false;

    // the number of stages
    private int lastStage = 8;

    // counts down once per frame
    private int hintTimer = 187;

    // vertical position of the scrolling background
    public int scrollY = 0;
    // the background of the current stage, built from the tile set
    private Image backgroundImage;
    // the size of the background image
    private int backgroundWidth;
    /**
     * `drawBackground` wraps `scrollY` by this height.
     */
    private int backgroundHeight;

    // settings read in the constructor
    public boolean autofireEnabled;
    /**
     * Gates the sound calls in this class except `onPause` in `start()` and `onStop` in `stop()`
     * and `pause()`.
     */
    public boolean soundEnabled;
    /**
     * When set, each player hit also calls `sound.vibrate()`.
     */
    public boolean vibrationEnabled;

    // mission image (mis1..mis8.png, miswin.png, misloose.png)
    private Image missionImage = null;

    /**
     * Builds the whole engine in one pass: lists, settings, images, field size, column enemies and
     * menu background.
     */
    GameEngine(Guardian midlet_, TextTable textTable_, NoOpHandler sound_, Canvas canvas_)
    {
        midlet  = midlet_;
        textTable = textTable_;
        gameCanvas = canvas_;
        sound = sound_;

        // One `Enemy` per column, in left-to-right order.
        enemies = new Vector();
        random = new Random();

        playerBullets = new DoublyLinkedList();
        explosions = new DoublyLinkedList();
        powerUps = new DoublyLinkedList();
        enemyBullets = new DoublyLinkedList();
        bombers = new DoublyLinkedList();

        // Settings are read once here, so later changes in `GameState` are not seen by this
        // engine.
        autofireEnabled  = GameState.getAutofire();
        soundEnabled  = GameState.getSoundEnabled();
        vibrationEnabled = GameState.getVibrationEnabled();

        // Most images load now; the bomber and helicopter images are deferred to the first stage
        // background.
        try {
            chooseImage = Image.createImage("/chooseplane.png");
            enemy1Image = Image.createImage("/enemy1.png");
            enemy2Image = Image.createImage("/enemy2.png");
            // loaded by buildBackground when a stage needs them
            bomber1Image = null;
            bomber2Image = null;
            chopperImage = null;
            chopWiek1Image = null;
            chopWiek2Image = null;
            enemy3Image = Image.createImage("/enemy3.png");
            mine1Image = Image.createImage("/mine1.png");
            mine2Image = Image.createImage("/mine2.png");
            minePlaneImage = Image.createImage("/mineplane.png");
            turretImage = Image.createImage("/turret.png");
            bulletImage = Image.createImage("/bullit.png");
            bullet2Image = Image.createImage("/bullit2.png");
            rocket1Image = Image.createImage("/rocket1.png");
            rocket2Image = Image.createImage("/rocket2.png");
            laserBulletImage = Image.createImage("/bullitlaser.png");
            bullet4Image = Image.createImage("/bullit4.png");
            bulletExplImage = Image.createImage("/bulexpl.png");
            expl2Image = Image.createImage("/expl2.png");
            expl3Image = Image.createImage("/expl3.png");
            expl4Image = Image.createImage("/expl4.png");
            bonusBg1Image = Image.createImage("/bonusbg1.png");
            bonusBg2Image = Image.createImage("/bonusbg2.png");
            bonGunImage = Image.createImage("/bongun.png");
            bonLaserImage = Image.createImage("/bonlaser.png");
            bonRocketImage = Image.createImage("/bonrocket.png");
            bonMedkitImage = Image.createImage("/bonmedkit.png");
            bonPulseImage = Image.createImage("/bonpulse.png");
            strengthImage = Image.createImage("/strength.png");
            emptyStrengthImage = Image.createImage("/emptystr.png");
            base2ScaleImage = Image.createImage("/base2scale.png");

        } catch (IOException ioe) {
            // A single failed load nulls every image, including those that loaded before the
            // failure.
            chooseImage = enemy1Image = enemy2Image =
            bomber1Image = bomber2Image = chopperImage = chopWiek1Image = chopWiek2Image =
            enemy3Image = minePlaneImage = turretImage =
            mine1Image = mine2Image =
                laserBulletImage = bulletImage = bullet2Image = bullet4Image =
            rocket1Image = rocket2Image = bulletExplImage =
                expl2Image = expl3Image = expl4Image =
            bonusBg1Image = bonusBg2Image = bonGunImage = bonLaserImage = bonMedkitImage = bonRocketImage = bonPulseImage =
            strengthImage = emptyStrengthImage = base2ScaleImage = null;
        }

        // at most 208 x 208 pixels are used
        screenWidth = (gameCanvas.getWidth() < 208) ? gameCanvas.getWidth() : 208;
        // A 176 x 220 canvas, for example, gives a 176 x 208 used area.
        screenHeight = (gameCanvas.getHeight() < 208) ? gameCanvas.getHeight() : 208;
        // The field is as wide as the used screen; only its height is reduced.
        fieldWidth = screenWidth;
        // the health bar is below the field
        fieldHeight = screenHeight - (strengthImage.getHeight() + 2);

        // the number of enemy columns
        int columns = 5;
        // When the field is wider than tall, the 5 columns are scaled by height/width: a 176 x 160
        // field gives `5 * 160 / 176 = 4` columns.
        if (fieldHeight < fieldWidth) { columns = (columns * fieldHeight) / fieldWidth; }

        // the width of a column and of an enemy
        int columnWidth = fieldWidth / columns;
        // The enemy takes 70% of the column: a 44-pixel column gives an enemy 30 wide.
        int enemyWidth = (columnWidth * 70) / 100;
        // Centers the enemy in its column; the 44/30 example gives an offset of 7.
        int enemyOffset = (columnWidth - enemyWidth) / 2;

        // on small screens the enemies are at least 10 pixels wide
        if (columns < 5 && enemyWidth < 10)
        {
            // For a 40 x 30 field: 3 columns of 13 give 9-pixel enemies, so width becomes 10,
            // columns become 40 / 10 = 4 and the offset 0.
            enemyWidth = 10;
            columns = fieldWidth / enemyWidth;
            enemyOffset = 0;
        }

        // The factor is 3 with fewer than five columns and 4 otherwise.
        int enemyTrackingFactor = (columns < 5 ? 3 : 4);
        // A 160-high field with factor 4 and 30-wide enemies gives `160 / 120 = 1`.
        int enemyMaxRepetitions = fieldHeight / (enemyTrackingFactor * enemyWidth);
        // Raised to 1 when the field is shorter than one factor times the enemy width.
        if (enemyMaxRepetitions == 0) { enemyMaxRepetitions = 1; }

        // Column n starts at `enemyOffset + n * columnWidth`; each enemy is bounded by the field.
        for (int columnNumber = 0; columnNumber < columns; columnNumber++)
        {
            Enemy enemyController = new Enemy(this, enemyOffset + (columnNumber * columnWidth), 0, 0, fieldWidth,
                                              0, fieldHeight, 0, enemyMaxRepetitions);
            // The mode is chosen before the enemy is added to the list the loop will update.
            enemyController.chooseMode();
            enemies.addElement(enemyController);
        }
        // Built with `forMenu` true, so the bomber and helicopter images stay unloaded until a
        // stage needs them.
        buildBackground(true);
    }

    // creates the player with the selected plane
    private void startGame() {
        // Until this line `player` is null, which is why updates, field drawing and key release
        // handling all wait for `started`.
        this.player = new Player2(this, 4, 0, 0, fieldWidth, fieldHeight, selectedPlane);
        this.started = true;

        // The start sound doubles as the power-up pickup sound in `updateGame`.
        if (soundEnabled) {
            sound.onStart();
        }
    }

    // the plane selection menu
    private void drawMenu(Graphics g)
    {
        // The selection image is centered on the used screen.
        int chooseX = screenWidth / 2;
        int chooseY = screenHeight / 2;
        // Splash image owned by the midlet's menu screen, drawn first as the backdrop.
        g.drawImage(midlet.menuScreen.splash, 0, 0, Graphics.TOP | Graphics.LEFT);
        // `paint()` drops this image once the game starts and `release()` nulls it; when null it
        // is loaded again here, and a second failure leaves it null.
        if (chooseImage == null) {
            try {
                chooseImage = Image.createImage("/chooseplane.png");
            } catch (IOException ioe) {
                chooseImage = null;
            }
        }
        g.drawImage(chooseImage, chooseX, chooseY, Graphics.VCENTER | Graphics.HCENTER);

        // Fixed pixel positions, not scaled to the screen: plane 1 at y 55, plane 2 at 93, plane 3
        // at 131, each 38 apart.
        int selectionX = 20;
        int selectionY = 55;
        if (selectedPlane == 2) { selectionY = 93; }
        if (selectedPlane == 3) { selectionY = 131; }
        if (!started)
        {   // frame around the selected plane
            // An orange 134 x 38 outline with a yellow outline one pixel inside gives a two-color
            // frame.
            g.setColor(0xff5500);
            g.drawRect(selectionX, selectionY, 134, 38);
            g.setColor(0xfecc02);
            g.drawRect(selectionX + 1, selectionY + 1, 132, 36);
        }
    }

    // builds the background of the menu or of the current stage from a strip of the tile set
    private void buildBackground(boolean forMenu) {
        // The old background is dropped and collection requested before a new image is created, so
        // both need not be held at once.
        backgroundImage = null;
        System.gc();

        Image tileSet;
        try {
            // The tile set is local, so it can be collected when this method returns.
            tileSet = Image.createImage("/alltiles.png");

            // Only the first stage build loads these; the null check also reloads them after
            // `release()`.
            if (forMenu == false && bomber1Image == null)
            {   // the bomber and helicopter images are loaded when the first stage needs them
                bomber1Image = Image.createImage("/bomber1.png");
                bomber2Image = Image.createImage("/bomber2.png");
                chopperImage = Image.createImage("/chopper3.png");
                chopWiek1Image = Image.createImage("/chopwiek1.png");
                chopWiek2Image = Image.createImage("/chopwiek2.png");
            }
        } catch (IOException ioe) {
            tileSet = null;
        }

        // The chosen strip is repeated across the background at the tile set's width.
        int fullWidth = tileSet.getWidth();
        int tileX = 0;
        int patternHeight;
        int patternY;

        // the position and height of the strip in the tile set
        if (forMenu)
        {
            // The menu strip covers tile rows 0..204.
            patternY = 0;
            patternHeight = 205;
        }
        else if (stage == 2)
        {
            // Stage 2 uses rows 205..338 and stage 3 rows 339..402.
            patternY = 205;
            patternHeight = 134;
        }
        else if (stage == 3)
        {
            patternY = 339;
            patternHeight = 64;
        }
        else if (stage == 4)
        {
            // Stage 4 uses a 187-row strip starting at row 403; stages 5 to 8 each use 64 rows
            // from 590, 654, 718 and 782.
            patternY = 403;
            patternHeight = 64 * 2 + 59;
        }
        else if (stage == 5)
        {
            patternY = 590;
            patternHeight = 64;
        }
        else if (stage == 6)
        {
            patternY = 654;
            patternHeight = 64;
        }
        else if (stage == 7)
        {
            patternY = 718;
            patternHeight = 64;
        }
        else if (stage == 8)
        {
            patternY = 782;
            patternHeight = 64;
        }
        else
        {
            // Any other stage value falls back to the stage 4 strip.
            patternY = 403;
            patternHeight = 64 * 2 + 59;
        }

        // Enough strips to reach past the screen height: 208 / 64 + 1 = 4 strips (256 rows), and
        // for the menu 208 / 205 + 1 = 2 (410 rows).
        int vertTilesCount = screenHeight / patternHeight + 1;
        Image image = Image.createImage(screenWidth, vertTilesCount * patternHeight);
        Graphics g = image.getGraphics();

        for (; tileX < screenWidth; tileX += fullWidth)
        {
            for (int tileY = 0; tileY < image.getHeight(); tileY += patternHeight)
            {
                // The clip is one strip cell; the whole tile set is drawn shifted up by
                // `patternY`, so only the strip's rows land inside it.
                g.setClip(tileX, tileY, fullWidth, patternHeight);
                g.drawImage(tileSet, tileX, tileY - patternY, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setClip(0, 0, screenWidth, screenHeight);

        backgroundImage = image;
        backgroundWidth = backgroundImage.getWidth();
        backgroundHeight = backgroundImage.getHeight();

        // Aligns the image's bottom with the screen's bottom: 208 - 256 gives -48.
        scrollY = screenHeight - backgroundHeight;
    }

    public void triggerAirstrike()
    {
        // Five frames of animation; `drawAirstrike` applies the damage when the timer reaches 2.
        airstrikeTimer = 5;
    }

    // releases all images and game objects
    public void release() {
        // After this the engine holds no lists or images, so it must not be updated or painted
        // again.
        missionImage = null;
        chooseImage = null;
        enemy1Image = null;
        enemy2Image = null;
        bomber1Image = null;
        bomber2Image = null;
        chopperImage = null;
        chopWiek1Image = null;
        chopWiek2Image = null;

        enemy3Image = null;
        mine1Image = null;
        mine2Image = null;
        minePlaneImage = null;
        turretImage = null;
        bulletImage = null;
        bullet2Image = null;
        rocket1Image = null;
        rocket2Image = null;
        laserBulletImage = null;
        bullet4Image = null;
        backgroundImage = null;
        bulletExplImage = null;
        expl2Image = null;
        expl3Image = null;
        expl4Image = null;
        bonusBg1Image = null;
        bonusBg2Image = null;
        bonGunImage = null;
        bonLaserImage = null;
        bonRocketImage = null;
        bonMedkitImage = null;
        bonPulseImage = null;
        strengthImage = null;
        emptyStrengthImage = null;
        base2ScaleImage = null;

        // Each column enemy frees its own resources before the Vector is dropped.
        for (int i = 0; i < enemies.size(); i++)
        {
            Enemy enemyController = (Enemy) enemies.elementAt(i);
            enemyController.release();
        }
        enemies = null;
        random = null;

        // The next node is fetched before the current one is removed, so the walk is not cut off
        // by the removal; the same pattern empties each list.
        Enemy2 bomber = (Enemy2) bombers.getFirst();
        Enemy2 currentBomber = null;
        while (bomber != null)
        {
            currentBomber = bomber;
            bomber = (Enemy2) bombers.getNext(bomber);
            bombers.remove(currentBomber);
        }
        bombers = null;

        Bullet shell = (Bullet) playerBullets.getFirst();
        Bullet currentShell = null;
        while (shell != null)
        {
            currentShell = shell;
            shell = (Bullet) playerBullets.getNext(shell);
            playerBullets.remove(currentShell);
        }
        playerBullets = null;

        Explosion explosion = (Explosion) explosions.getFirst();
        Explosion currentExplosion = null;
        while (explosion != null)
        {
            currentExplosion = explosion;
            explosion = (Explosion) explosions.getNext(explosion);
            explosions.remove(currentExplosion);
        }
        explosions = null;

        Sprite power = (Sprite) powerUps.getFirst();
        Sprite currentPower = null;
        while (power != null)
        {
            currentPower = power;
            power = (Sprite) powerUps.getNext(power);
            powerUps.remove(currentPower);
        }
        powerUps = null;

        clearEnemyBullets();
        enemyBullets = null;

        // an engine whose plane selection was left has no player
        if (player != null) {
            player.releaseImages();
        }
        player = null;
    }

    void clearBombers()
    {
        // Empties the bombers list in place; used at the end of a stage and after the last one.
        Enemy2 bomber = (Enemy2) bombers.getFirst();
        Enemy2 currentBomber = null;
        while (bomber != null)
        {
            currentBomber = bomber;
            bomber = (Enemy2) bombers.getNext(bomber);
            bombers.remove(currentBomber);
        }
    }

    void clearEnemyBullets()
    {
        // Empties the enemy shot list in place; also called by the airstrike and by `release()`.
        Bullet shell = (Bullet) enemyBullets.getFirst();
        Bullet currentShell = null;
        while (shell != null)
        {
            currentShell = shell;
            shell = (Bullet) enemyBullets.getNext(shell);
            enemyBullets.remove(currentShell);
        }
    }

    boolean isGameOver()
    {
        return gameOver;
    }

    // non-negative random number below range
    private int randomInt(int range)
    {
        // A non-positive range is treated as 1, giving 0 and avoiding a modulo by zero.
        if (range <= 0) { range = 1; }
        // The shift pair clears the sign bit: -3 becomes 2147483645, and `% 5` then gives 0.
        return ((random.nextInt() << 1) >>> 1) % range;
    }

    private boolean allEnemiesDestroyed()
    {
        // True only when every column enemy is respawning; an empty Vector also gives true.
        for (int i = 0; i < enemies.size(); i++)
        {
            Enemy ec = (Enemy) enemies.elementAt(i);
            if (!ec.isRespawning()) { return false; }
        }
        return true;
    }

    // stage transition: starts when all column enemies are destroyed, shows the mission screen
    // and builds the next stage's background
    private void drawTransition(Graphics g) {
        // A new transition starts only outside a transition, with `nextStageDelay` at 0 and every
        // column enemy respawning.
        if (!transitioning && nextStageDelay == 0 && allEnemiesDestroyed())
        {
            stage++;
            // Past the last stage, enemy shots and bombers are removed at once instead of waiting
            // for step 121.
            if (stage == lastStage + 1)
            {
                clearEnemyBullets();
                clearBombers();
            }

            transitioning = true;
            transitionTimer = 260;
        }

        if (transitioning)
        {
            // Decremented per painted frame, since this runs from `drawPlaying`.
            transitionTimer--;
            // For stages after 1, 80 frames in, the player is marked dead and the stage-cleared
            // sound plays.
            if (transitionTimer == 180)
            {
                player.dead = true;
                if (sound.isAvailable() && soundEnabled) { sound.onStageCleared(); }
            }
            // For stage 1 the first frame takes the timer from 260 to 259 and clamps it to 121, so
            // step 180 is skipped and the mission screen shows at once.
            if (stage == 1)
            {
                drawMission(g);
                if (transitionTimer > 121) { transitionTimer = 121; }
            }

            // Shots and bombers are cleared before the mission screen; after the last stage
            // `gameOver` stops `drawPlaying` from calling this method again.
            if (transitionTimer == 121)
            {
                clearEnemyBullets();
                clearBombers();
                if (sound.isAvailable() && soundEnabled) { sound.onNextStage(); }
                // all stages done
                if (stage == lastStage + 1)
                {
                    gameOver = true;
                    gameOverTimer = 0;
                }
            }
            // Stages after 1 draw their mission screen here; stage 1 already drew it above.
            if (transitionTimer < 120)
            {
                // At 118 the player is reset and the timer jumps to 40, skipping 117..41.
                if (transitionTimer == 118)
                {
                    player.reset();
                    transitionTimer = 40;
                }

                if (stage > 1)
                {
                    drawMission(g);
                }
            }
            // For stages after 1 the new background is built while the mission screen covers the
            // field; setting 1 makes the next frame reach 0.
            if (transitionTimer == 40 && stage != 1)
            {
                buildBackground(false);
                transitionTimer = 1;
            }

            // the mission screen stays until the player presses FIRE
            if (transitionTimer <= 0 && skipRequested)
            {
                // Dropping the image makes `drawMission` load the next stage's or the result image
                // when it is next needed.
                missionImage = null;
                System.gc();
                transitioning = false;
                skipRequested = false;
                powerUpTimer = specialPowerUpTimer = bomberTimer
                             = turretTimer = 0;
                // Stage 2 gives a delay of 150 before another transition can begin.
                nextStageDelay = 130 + stage * 10;
            }
        }
    }

    // updates the game world
    private void updateGame() {
        // Spawn timers pause during transitions, but scrolling continues.
        if (!transitioning)
        {
            powerUpTimer++;
            specialPowerUpTimer++;
            bomberTimer++;
            turretTimer++;
        }
        scrollY++;

        // Counts the airstrike animation down toward 0.
        if (airstrikeTimer > 0) { airstrikeTimer--; }

        if (gameOver)
        {
            powerUpTimer = specialPowerUpTimer = bomberTimer
                         = turretTimer = 0;
            // After the game ends the spawn timers are held at 0, and gameOverTimer runs to 750
            // frames (about 30 seconds at 25 frames per second) before stop() ends the loop. At
            // frame 25 the game-over sound plays, on the same frame that paint() switches to the
            // result screen.
            if (gameOverTimer < 750)
            {
                gameOverTimer++;

                if (sound.isAvailable() == true && gameOverTimer == 25 && soundEnabled)
                {
                    sound.onGameOver(false);
                }
            }
            else
            {
                // `stop()` nulls `gameThread`, so `run()` exits after this frame.
                stop();
            }
        }
        else if (player.getLives() == 0)
        {
            gameOver = true;
            gameOverTimer = 0;
        }
        if (hintTimer > 0) { hintTimer--; }

        // Power-ups of type 1 to 5 come every 51 frames, types 10 or 11 every 528, bombers every
        // 251 and turrets every 326. The x position lies in 0..fieldWidth-31.
        if (powerUpTimer > 50 && !transitioning)
        {
            // Type 1..5, x in 0..fieldWidth-31, starting at the top of the field.
            addPowerUp(
                new Sprite(this, (short) (randomInt(5) + 1),
                           randomInt(fieldWidth - 30), 0,
                           0, fieldHeight)
            );
            powerUpTimer = 0;
        }
        if (specialPowerUpTimer > 527 && !transitioning)
        {
            // Type 10 or 11 on the same x range.
            addPowerUp(
                new Sprite(this, (short) (randomInt(2) + 10),
                           randomInt(fieldWidth - 30), 0,
                           0, fieldHeight)
            );
            specialPowerUpTimer = 0;
        }
        if (bomberTimer > 250 && !transitioning)
        {
            // Type 2 enemy at x 0..screenWidth-31, bounded by the used screen rather than the
            // field.
            addBomber(new Enemy2(this,
                randomInt(screenWidth - 30), 0,
                0, screenWidth, 0, screenHeight,
                /*speedX*/3, /*speedY*/2, /*bombersType*/(short) 2
            ));
            bomberTimer = 0;
        }
        // no turrets in stages 1 and 7; the start position depends on the stage
        if (turretTimer > 325 && !transitioning && stage > 1 && stage != 7)
        {
            int x = 0;

            // Turret x ranges are fixed and don't scale with the screen. Stage 2 uses
            // 30..screenWidth-21, stage 4 uses 0..16 or 147..158, stage 5 uses 57..76, and other
            // stages use 0..9 or 150..159.
            if (stage == 2)
            {
                x = randomInt(screenWidth - 50) + 30;
            }
            else if (stage == 3 || stage == 8)
            {
                // Stages 3 and 8 use 0..screenWidth-31, which is 0..177 on a 208-wide screen.
                x = randomInt(screenWidth - 30);
            }
            else if (stage == 4)
            {
                if (randomInt(2) == 1)
                {
                    x = randomInt(17);
                }
                else
                {
                    x = randomInt(12) + 147;
                }
            }
            else if (stage == 5)
            {
                x = randomInt(20) + 57;
            }
            else
            {
                if (randomInt(2) == 1)
                {
                    x = randomInt(10);
                }
                else
                {
                    x = randomInt(10) + 150;
                }
            }

            // Type 3 is spawned with the same speeds and bounds as the type 2 bombers.
            addBomber(new Enemy2(this,
                x, 0,
                0, screenWidth, 0, screenHeight,
                /*speedX*/3, /*speedY*/2, /*bombersType*/(short) 3
            ));

            turretTimer = 0;
        }

        // The player updates before shots move, so shots it fires this frame also move this frame.
        player.update();

        Bullet playerBullet = (Bullet) playerBullets.getFirst();
        Bullet cbb = null;
        while (playerBullet != null)
        {
            // Each shot moves before its liveness check; shots killed by the collision passes
            // below stay in the list until this pass on the next frame.
            playerBullet.move();
            cbb = playerBullet;
            playerBullet = (Bullet) playerBullets.getNext(playerBullet);
            if (!cbb.isAlive())
            {
                playerBullets.remove(cbb);
            }
        }

        Bullet enemyBullet = (Bullet) enemyBullets.getFirst();
        Bullet cb = null;
        while (enemyBullet != null)
        {
            enemyBullet.move();
            cb = enemyBullet;
            // The next node is read before a possible removal so the walk continues.
            enemyBullet = (Bullet) enemyBullets.getNext(enemyBullet);
            if (!cb.isAlive())
            {
                enemyBullets.remove(cb);
            }
        }

        Enemy2 bomber = (Enemy2) bombers.getFirst();
        Enemy2 b = null;
        while (bomber != null)
        {
            // Bombers update and those no longer alive are removed in one pass.
            bomber.update();
            b = bomber;
            bomber = (Enemy2) bombers.getNext(bomber);
            if (!b.isAlive())
            {
                bombers.remove(b);
            }
        }

        Explosion exp = (Explosion) explosions.getFirst();
        Explosion ce = null;
        while (exp != null)
        {
            // Explosions advance one animation step and finished ones are removed.
            exp.tick();
            ce = exp;
            exp = (Explosion) explosions.getNext(exp);
            if (!ce.isAlive())
            {
                explosions.remove(ce);
            }
        }

        // power-ups picked up by the player
        Sprite powerUp = (Sprite) powerUps.getFirst();
        Sprite m = null;
        while (powerUp != null)
        {
            // The pickup is tested before the power-up moves this frame.
            if (player.collidesWithTarget(powerUp))
            {
                powerUp.kill();
                if (soundEnabled)
                {
                    sound.onStart();
                }
                // The player applies the effect by the power-up's type number.
                player.applyPowerUp(powerUp.getType());
            }
            powerUp.update();
            m = powerUp;
            powerUp = (Sprite) powerUps.getNext(powerUp);
            if (!m.isAlive())
            {
                powerUps.remove(m);
            }
        }

        // enemy bullets hitting the player
        Bullet eb = (Bullet) enemyBullets.getFirst();
        while (eb != null)
        {
            if (player.collidesWithBullet(eb))
            {
                // A respawning player takes no damage, but the shot is still consumed below.
                if (!player.isRespawning())
                {
                    // The position is read before `damage()` so the explosion is centered on where
                    // the player was hit.
                    int px = player.getX();
                    int py = player.getY();
                    if (player.damage() == true)
                    {
                        if (soundEnabled)
                        {
                            sound.onHit();
                        }
                        if (this.vibrationEnabled)
                        {
                            sound.vibrate();
                        }
                        addExplosion(new Explosion(this, px + player.getWidth() / 2, py + player.getHeight() / 2));
                    }
                }

                eb.kill();
            }
            eb = (Bullet) enemyBullets.getNext(eb);
        }

        // bombers hit by the player's bullets or colliding with the player
        Enemy2 me = (Enemy2) bombers.getFirst();
        while (me != null)
        {
            // Every live player shot is tested against this bomber; a hit shot is killed, so later
            // bombers skip it through `isAlive()`.
            Bullet pb = (Bullet) playerBullets.getFirst();
            while (pb != null)
            {
                if (pb.isAlive() && me.hitByBullet(pb))
                {
                    if (me.checkDestroyed())
                    {
                        // A destroyed bomber is worth five times its `getScore()` value.
                        score += (me.getScore() * 5);
                        if (soundEnabled)
                        {
                            sound.onEnemyDestroyed(1);
                        }
                    }
                    pb.kill();
                }
                pb = (Bullet) playerBullets.getNext(pb);
            }

            // Ramming hurts the player and adds 10 to the bomber's damage; with `maxDamage` 15,
            // two rams (20) destroy it.
            if (me.collidesWithPlayer(player) && !player.isRespawning())
            {
                int px = player.getX();
                int py = player.getY();
                if (player.hurt() == true)
                {
                    if (soundEnabled)
                    {
                        sound.onHit();
                    }
                    if (this.vibrationEnabled)
                    {
                        sound.vibrate();
                    }
                    addExplosion(new Explosion(this, px + player.getWidth() / 2, py + player.getHeight() / 2));
                }
                me.damageTaken += 10;
                if (me.damageTaken > me.maxDamage)
                {
                    score += (me.getScore() * 5);
                    me.explode();
                }
            }
            me = (Enemy2) bombers.getNext(me);
        }

        // column enemies hit by the player's bullets or colliding with the player
        for (int i = 0; i < enemies.size(); i++)
        {
            Enemy ec = (Enemy) enemies.elementAt(i);
            // Each column enemy updates before its hit tests, so hits use the new positions.
            ec.update();

            Bullet tmp = (Bullet) playerBullets.getFirst();
            while (tmp != null)
            {
                if (tmp.isAlive() && ec.hitByBullet(tmp))
                {
                    if (ec.checkDestroyed())
                    {
                        // A destroyed column enemy is worth five times its tier.
                        score += (ec.getTier() * 5);
                        if (soundEnabled)
                        {
                            sound.onEnemyDestroyed(1);
                        }
                    }

                    tmp.kill();
                }
                tmp = (Bullet) playerBullets.getNext(tmp);
            }

            if (ec.hitByShip(player))
            {
                if (!player.isRespawning())
                {
                    int px = player.getX();
                    int py = player.getY();
                    if (player.hurt() == true)
                    {
                        if (soundEnabled)
                        {
                            sound.onHit();
                        }
                        if (this.vibrationEnabled)
                        {
                            sound.vibrate();
                        }

                        addExplosion(new Explosion(this, px + player.getWidth() / 2, py + player.getHeight() / 2));
                    }
                }
                // Checked again after `hurt()`: if that call leaves the player respawning, the
                // enemy takes no ram damage.
                if (!player.isRespawning())
                {
                    ec.damage += 10;
                    // Ramming adds 10; with tier 15 the second ram (20) destroys the enemy.
                    if (ec.damage > ec.tier)
                    {
                        score += (ec.getTier() * 5);
                        ec.explode();
                    }
                }
            }
        }
    }

    public void paint(Graphics g) {
        // Before a plane is chosen only the menu is drawn.
        if (!started) {
            drawMenu(g);
        } else {
            if (gameOver) {
                // For 25 frames after the game ends the field stays visible, then the win or loss
                // screen replaces it.
                if (gameOverTimer < 25) {
                    drawPlaying(g);
                } else {
                    drawMission(g);
                }
            } else {
                drawPlaying(g);
            }

            // the menu image is not needed any more
            if (chooseImage != null)
            {
                // Released once on the first frame after the game starts.
                chooseImage = null;
                System.gc();
            }
        }
    }

    // health bar and extra lives
    private void drawHud(Graphics g)
    {
        // The full bar is anchored one pixel from the bottom-left corner.
        g.drawImage(strengthImage, 1, screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
        // the lost health is covered with empty cells from the right
        int emptyCells = 10 - player.health / 2;
        int barWidth = strengthImage.getWidth();
        for (short i = 1; i < emptyCells + 1; i++)
        {
            // Cells are placed right to left: a 50-wide bar gives 5-pixel cells at x 46, 41, 36
            // and 31 for four empty cells.
            g.drawImage(emptyStrengthImage, barWidth + 1 - i * (barWidth / 10),
                        screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
        }

        // Icons run right to left from `screenWidth - 2`, each its width plus 2 pixels apart.
        for (short i = 0; i < player.getLives() - 1; i++)
        {
            g.drawImage(base2ScaleImage, screenWidth - 2 - (base2ScaleImage.getWidth() + 2) * i,
                        screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    // draws the scrolling background, wrapping it when it has scrolled a whole image
    private void drawBackground(Graphics g) {
        // With a 256-high image on a 208-high screen, `scrollY` runs from -48 to 208 and then
        // wraps back to -48, with a second copy above filling the top.
        if (scrollY >= screenHeight)
        {
            g.drawImage(backgroundImage, 0, (scrollY - backgroundHeight), Graphics.TOP | Graphics.LEFT);
            scrollY = scrollY - backgroundHeight;
        }
        else if (scrollY >= 0) { g.drawImage(backgroundImage, 0, (scrollY - backgroundHeight), Graphics.TOP | Graphics.LEFT); }
        // The main copy is drawn on every frame, after any copy above it.
        g.drawImage(backgroundImage, 0, scrollY, Graphics.TOP | Graphics.LEFT);
    }

    // airstrike: a line moving down the screen, damaging every enemy on its second-to-last frame
    private void drawAirstrike(Graphics g) {
        // The screen is split into five columns and five rows; the band's y is `rowH * (timer -
        // 1)`, so at 208 high it is 164, 123, 82, 41 and 0 for timer values 5 down to 1.
        int rowH = screenHeight / 5;
        int colW = screenWidth / 5;
        g.setColor(0xffffff);

        // White 2-pixel line above a 4-pixel blue band in each column.
        g.fillRect(0, rowH * (airstrikeTimer - 1), colW, 2);
        if (airstrikeTimer == 1)
        {
            // Columns 1 and 3 sit 8 pixels higher than the others except on the final frame,
            // giving a staggered edge.
            g.fillRect(colW, rowH * (airstrikeTimer - 1), colW, 2);
        }
        else
        {
            g.fillRect(colW, rowH * (airstrikeTimer - 1) - 8, colW, 2);
        }
        g.fillRect(colW * 2, rowH * (airstrikeTimer - 1), colW, 2);
        if (airstrikeTimer == 1)
        {
            g.fillRect(colW * 3, rowH * (airstrikeTimer - 1), colW, 2);
        }
        else
        {
            g.fillRect(colW * 3, rowH * (airstrikeTimer - 1) - 8, colW, 2);
        }
        g.fillRect(colW * 4, rowH * (airstrikeTimer - 1), colW, 2);

        g.setColor(0x2d92f0);

        g.fillRect(0, rowH * (airstrikeTimer - 1) + 2, colW, 4);
        if (airstrikeTimer == 1)
        {
            g.fillRect(colW, rowH * (airstrikeTimer - 1) + 2, colW, 4);
        }
        else
        {
            g.fillRect(colW, rowH * (airstrikeTimer - 1) - 6, colW, 4);
        }
        g.fillRect(colW * 2, rowH * (airstrikeTimer - 1) + 2, colW, 4);
        if (airstrikeTimer == 1)
        {
            g.fillRect(colW * 3, rowH * (airstrikeTimer - 1) + 2, colW, 4);
        }
        else
        {
            g.fillRect(colW * 3, rowH * (airstrikeTimer - 1) - 6, colW, 4);
        }
        g.fillRect(colW * 4, rowH * (airstrikeTimer - 1) + 2, colW, 4);

        // At timer 2 the airstrike removes all enemy shots and adds 5 damage to every bomber and
        // to each column enemy that is not respawning, scoring those destroyed.
        if (airstrikeTimer == 2)
        {
            clearEnemyBullets();
            Enemy2 bomber = (Enemy2) (bombers.getFirst());
            while (bomber != null)
            {
                bomber.damageTaken += 5;
                if (bomber.checkDestroyed())
                {
                    score += (bomber.getScore() * 5);
                    if (soundEnabled)
                    {
                        sound.onEnemyDestroyed(1);
                    }
                }
                bomber = (Enemy2) (bombers.getNext(bomber));
            }

            for (int i = 0; i < enemies.size(); i++)
            {
                Enemy ec = (Enemy) enemies.elementAt(i);

                if (!ec.isRespawning())
                {
                    ec.damage += 5;
                    if (ec.checkDestroyed())
                    {
                        score += (ec.getTier() * 5);
                        if (soundEnabled)
                        {
                            sound.onEnemyDestroyed(1);
                        }
                    }
                }
            }
        }
    }

    private void drawPlaying(Graphics g)
    {
        // Layers from back to front: background, airstrike, HUD, bombers, column enemies,
        // explosions, power-ups, shots, score, player, pause text, then the transition screen over
        // everything.
        frameCounter++;
        drawBackground(g);

        if (airstrikeTimer > 0) { drawAirstrike(g); }

        drawHud(g);

        Enemy2 bomber = (Enemy2) bombers.getFirst();
        while (bomber != null)
        {
            bomber.draw(g);
            bomber = (Enemy2) bombers.getNext(bomber);
        }
        g.setColor(0xffff00);
        for (int i = 0; i < enemies.size(); i++)
        {
            Enemy ec = (Enemy) enemies.elementAt(i);
            ec.draw(g);
        }

        Explosion exp = (Explosion) explosions.getFirst();
        while (exp != null)
        {
            exp.draw(g);
            exp = (Explosion) explosions.getNext(exp);
        }

        Sprite powerUp = (Sprite) powerUps.getFirst();
        while (powerUp != null)
        {
            powerUp.draw(g);
            powerUp = (Sprite) powerUps.getNext(powerUp);
        }

        Bullet playerBullet = (Bullet) playerBullets.getFirst();
        while (playerBullet != null)
        {
            playerBullet.draw(g);
            playerBullet = (Bullet) playerBullets.getNext(playerBullet);
        }

        Bullet enemyBullet = (Bullet) enemyBullets.getFirst();
        while (enemyBullet != null)
        {
            enemyBullet.draw(g);
            enemyBullet = (Bullet) enemyBullets.getNext(enemyBullet);
        }

        // score with leading zeros
        g.setFont(smallFont);
        g.setColor(0xffffff);
        StringBuffer scoreStr = new StringBuffer("");
        // Pads to five digits: 42 becomes "00042" and 12345 stays as is; a negative score gets no
        // padding.
        if (score > 9999) { scoreStr.append(""); }
        else if (score > 999) { scoreStr.append("0"); }
        else if (score > 99) { scoreStr.append("00"); }
        else if (score > 9) { scoreStr.append("000"); }
        else if (score >= 0) { scoreStr.append("0000"); }
        scoreStr.append(score);

        g.drawString(scoreStr.toString(), screenWidth - 2, 2, Graphics.TOP | Graphics.RIGHT);

        player.draw(g);

        // While paused, the "press any key" text is drawn centered near the bottom of the field.
        if (paused)
        {
            String press = textTable.getText(TextTable.TEXT_PRESS_ANY_KEY);
            g.setColor(0xffff00);
            g.drawString(press, fieldWidth / 2, fieldHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
        }

        // Stage progression runs from here, so it advances only on frames drawn during play.
        if (!gameOver) { drawTransition(g); }
    }

    // the mission screen of the current stage, or the result screen when the game is over
    private void drawMission(Graphics g) {
        // Collection is requested before a possible image load, on every call.
        System.gc();
        if (this.missionImage == null)
        {
            try
            {
                // After the game the result image depends on whether lives remain; stage 8 and any
                // other value fall through to `mis8.png`.
                if (gameOver)
                {
                    if (player.getLives() > 0) { missionImage = Image.createImage("/miswin.png"); }
                    else { missionImage = Image.createImage("/misloose.png"); }
                }
                else if (stage == 1)
                {
                    missionImage = Image.createImage("/mis1.png");
                }
                else if (stage == 2)
                {
                    missionImage = Image.createImage("/mis2.png");
                }
                else if (stage == 3)
                {
                    missionImage = Image.createImage("/mis3.png");
                }
                else if (stage == 4)
                {
                    missionImage = Image.createImage("/mis4.png");
                }
                else if (stage == 5)
                {
                    missionImage = Image.createImage("/mis5.png");
                }
                else if (stage == 6)
                {
                    missionImage = Image.createImage("/mis6.png");
                }
                else if (stage == 7)
                {
                    missionImage = Image.createImage("/mis7.png");
                }
                else
                {
                    missionImage = Image.createImage("/mis8.png");
                }
            }
            catch (IOException e) {
                // On failure nothing is drawn and the load is tried again on the next call.
                missionImage = null;
            }
        }

        if (missionImage != null)
        {
            g.drawImage(missionImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    void addPlayerBullet(Bullet aBullet)
    {
        // Each add method inserts the new object at the head of its list.
        playerBullets.addFirst(aBullet);
    }

    void addEnemyBullet(Bullet aBullet)
    {
        enemyBullets.addFirst(aBullet);
    }

    void addExplosion(Explosion anExplosion)
    {
        explosions.addFirst(anExplosion);
    }

    void addBomber(Enemy2 anEnemy)
    {
        bombers.addFirst(anEnemy);
    }

    void addPowerUp(Sprite aPowerUp)
    {
        powerUps.addFirst(aPowerUp);
    }

    void reportScore() {
        // A running game is paused before the midlet gets the game-over flag and score.
        if (!paused && !gameOver) { pause(); }
        midlet.showState(gameOver, score);
    }

    public void keyPressed(int keyCode)
    {
        // any key ends the pause
        if (paused && gameCanvas.isShown()) { resume(); }

        if (!started)
        {
            // plane selection
            switch (gameCanvas.getGameAction(keyCode))
            {
                case Canvas.UP:
                    if (selectedPlane > 1) { selectedPlane--; }
                    if (soundEnabled)
                    {
                        sound.onTick();
                    }
                    break;
                case Canvas.DOWN:
                    if (selectedPlane < 3) { selectedPlane++; }
                    if (soundEnabled)
                    {
                        sound.onTick();
                    }
                    break;
                case Canvas.FIRE:
                    startGame();
                    break;
                default:
                    break;
            }
        }
        // FIRE closes the mission screen
        else if (transitioning && transitionTimer <= 40)
        {
            // During this window only FIRE is handled, and it just sets `skipRequested`;
            // `drawTransition` closes the screen once the timer is 0 or below.
            switch (gameCanvas.getGameAction(keyCode))
            {
                case Canvas.FIRE:
                    skipRequested = true;
                    break;
                default:
                    break;
            }
        }
        else {
            // Otherwise the key's game action is passed to the player as pressed; the key that
            // ended a pause is also passed on.
            player.setControl(gameCanvas.getGameAction(keyCode), true);
        }
    }

    public void keyReleased(int keyMapId)
    {
        // Ignored on the menu, since `player` does not exist until the game starts.
        if (started)
            player.setControl(gameCanvas.getGameAction(keyMapId), false);
    }

    // the game loop: about 25 frames per second
    public void run() {
        Thread thisThread = Thread.currentThread();

        try {
            lastTime = System.currentTimeMillis();

            while (thisThread == gameThread) {
                long loopStart = System.currentTimeMillis();

                // Hiding a canvas that was once shown pauses the game; before the first showing,
                // nothing updates.
                if (!paused) {
                    if (gameCanvas.isShown()) {
                        if (!wasShown) { wasShown = true; }
                        if (started) { updateGame(); }
                    } else if (wasShown) {
                        pause();
                    }
                }

                if (gameCanvas.isShown()) {
                    // `serviceRepaints()` makes the paint finish before the frame time is
                    // measured.
                    gameCanvas.repaint(0, 0, screenWidth, screenHeight);
                    gameCanvas.serviceRepaints();
                }

                // A 40 ms budget gives about 25 frames per second: a 15 ms frame waits 25 ms, and
                // a frame of 40 ms or more only yields.
                long elapsed = System.currentTimeMillis() - loopStart;
                if (elapsed < 40)
                {
                    synchronized (this)
                    {
                        wait(40 - elapsed);
                    }
                }
                else { Thread.yield(); }
            }
        }
        catch (InterruptedException ie) {
        }
    }

    public synchronized void start()
    {
        // Replacing `gameThread` makes any earlier loop exit at its next check.
        gameThread = new Thread(this);
        gameThread.start();
        sound.onPause();
    }

    public synchronized void stop()
    {
        gameThread = null;
        sound.onStop();
    }

    public void pause() {
        // The flag is set under the engine's lock, and the sound is stopped whether or not sound
        // is enabled.
        synchronized (this) { paused = true; }
        sound.onStop();
    }

    public void resume() {
        // Clears the flag under the lock; the sound restarts only when enabled.
        synchronized (this) { paused = false; }
        if (soundEnabled) { sound.onStart(); }
    }

    public Canvas getCanvas() {
        return gameCanvas;
    }

}
