/*
 * Drives the whole game through Phone, as a player would, from the menu to plane selection, play,
 * stage changes, pausing, the menu's settings and high-score entry. Each test starts its own
 * headless phone with empty record stores, and the After method ends the midlet. Changes to the
 * running game go through Phone.whilePaused, so the game loop does not run during the change.
 * Private engine state is read and set by reflection through Phone.field and Phone.set.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class GameTest {
    private final Phone phone = new Phone();

    /**
     * Phone.quit only acts while Guardian is still the current midlet, so tests that end the game
     * themselves still finish cleanly.
     */
    @After
    public void quit() {
        phone.quit();
    }

    /**
     * paused and score are private fields of the engine, read through reflection.
     */
    private static boolean paused(GameEngine engine) {
        return (Boolean) Phone.field(engine, "paused");
    }

    private static int score(GameEngine engine) {
        return (Integer) Phone.field(engine, "score");
    }

    // every column enemy is hidden, and nothing is left to come before the next stage
    private static void spendTheEnemies(GameEngine engine) {
        // Done while the loop is paused so that no frame sees the enemy vector half changed.
        Phone.whilePaused(engine, () -> {
            engine.nextStageDelay = 0;
            for (int i = 0; i < engine.enemies.size(); i++) {
                ((Enemy) engine.enemies.elementAt(i)).respawnTimer = 5;
            }
        });
    }

    /**
     * The first FIRE picks New Game and shows the plane selection; the second FIRE starts play
     * with the plane that the keys left selected.
     */
    @Test
    public void upAndDownChooseThePlaneThatFireStarts() {
        phone.press(Phone.FIRE);
        GameEngine engine = phone.engine();
        assertSame(engine.getCanvas(), phone.current());
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN);
        assertEquals(3, engine.selectedPlane);
        phone.press(Phone.UP);
        assertEquals(2, engine.selectedPlane);
        phone.press(Phone.FIRE);
        assertTrue(engine.started);
        assertEquals(2, Phone.field(engine.player, "variant"));
    }

    @Test
    public void theShipMovesFiresAndScoresWhileTheBackgroundScrolls() {
        GameEngine engine = phone.play();
        Player2 ship = engine.player;
        int x = ship.getX();
        int scroll = engine.scrollY;
        // LEFT is held until the ship has moved, and then released so that the ship stops before
        // the scroll is checked.
        phone.hold(Phone.LEFT, true);
        Phone.waitFor(() -> ship.getX() < x);
        phone.hold(Phone.LEFT, false);
        Phone.waitFor(() -> engine.scrollY != scroll);

        // an enemy in the line of fire, and an enemy shot on the ship
        Phone.whilePaused(engine, () -> {
            Enemy enemy = (Enemy) engine.enemies.elementAt(0);
            // With speedX 0 the enemy stays in the ship's column, 50 pixels above it, so the
            // ship's shots reach it and the score rises.
            enemy.setMode(6);
            enemy.speedX = 0;
            enemy.respawnTimer = 0;
            enemy.posX = ship.getX();
            enemy.posY = ship.getY() - 50;
            engine.addEnemyBullet(new Bullet(engine, ship.getX() + 5, ship.getY() + 5, 0, 500, 0, 500, 0, 0, (short) 1));
        });
        Phone.waitFor(() -> score(engine) > 0);
        // The ship starts with health 20, so any lower value shows that the enemy shot hit.
        assertTrue(ship.health < 20);
    }

    @Test
    public void aPowerUpTouchedByTheShipChangesIt() {
        GameEngine engine = phone.play();
        Player2 ship = engine.player;
        // A kind 5 power-up placed 6 pixels above the ship is touched at once; the first kind 5
        // raises sideGuns to 2.
        Phone.whilePaused(engine, () -> engine.addPowerUp(
                new Sprite(engine, (short) 5, ship.getX(), ship.getY() - 6, 0, 500)));
        Phone.waitFor(() -> (Short) Phone.field(ship, "sideGuns") == 2);
    }

    @Test
    public void spentEnemiesLeadToTheNextStageAndAfterTheLastToTheWinScreen() {
        GameEngine engine = phone.play();
        spendTheEnemies(engine);
        // Waiting until transitionTimer is down to 1 lets the mission screen for stage 2 finish
        // building before FIRE is pressed.
        Phone.waitFor(() -> engine.stage == 2 && (Integer) Phone.field(engine, "transitionTimer") <= 1);
        assertNotNull(Phone.field(engine, "missionImage"));
        phone.press(Phone.FIRE);
        Phone.waitFor(() -> !(Boolean) Phone.field(engine, "transitioning"));
        // After stage 2 begins, nextStageDelay is 150, against 140 after stage 1.
        assertEquals(150, engine.nextStageDelay);
        assertNotNull(engine.bomber1Image);

        // Jumping to stage 8 and spending its enemies ends the game with lives left, which is the
        // winning end.
        engine.stage = 8;
        spendTheEnemies(engine);
        Phone.waitFor(engine::isGameOver);
        assertTrue(engine.player.getLives() > 0);
        // Setting gameOverTimer to 740 skips the wait on the end screen; the game thread is then
        // cleared.
        Phone.set(engine, "gameOverTimer", 740);
        Phone.waitFor(() -> Phone.field(engine, "gameThread") == null);
    }

    @Test
    public void aHiddenGamePausesAndAnyKeyResumesIt() {
        GameEngine engine = phone.play();
        phone.guardian.pauseApp();
        assertTrue(paused(engine));
        // The first sleep lets any frame that was running finish, so the scroll read after it
        // stays the same if the loop has truly stopped.
        Phone.sleep(100);
        int scroll = engine.scrollY;
        Phone.sleep(200);
        assertEquals(scroll, engine.scrollY);
        phone.press(Phone.UP);
        assertFalse(paused(engine));
        Phone.waitFor(() -> engine.scrollY != scroll);
    }

    @Test
    public void aSoftKeyGoesToTheMenuAndContinueBringsTheGameBackWithTheNewSettings() {
        GameEngine engine = phone.play();
        assertTrue(engine.autofireEnabled);
        // The left soft key calls reportScore, which opens the menu on screen 0, Continue.
        phone.press(Phone.SOFT_LEFT);
        assertSame(phone.menu(), phone.current());
        assertEquals(0, phone.menu().screen);

        // From Continue, three RIGHTs reach Autofire and FIRE turns it off; three LEFTs return to
        // Continue and FIRE resumes the same engine.
        phone.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.FIRE, Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.FIRE);
        assertSame(engine, phone.engine());
        assertSame(engine.getCanvas(), phone.current());
        assertFalse(engine.autofireEnabled);
    }

    @Test
    public void newGameAfterLeavingThePlaneSelectionShowsANewPlaneSelection() {
        phone.press(Phone.FIRE);
        GameEngine first = phone.engine();
        // The soft key leaves the plane selection before any game has started, and the menu still
        // shows Continue.
        phone.press(Phone.SOFT_LEFT);
        assertSame(phone.menu(), phone.current());
        assertEquals(0, phone.menu().screen);

        // RIGHT moves from Continue to New Game, and FIRE makes a second engine that is back on
        // the plane selection.
        phone.press(Phone.RIGHT, Phone.FIRE);
        GameEngine second = phone.engine();
        assertNotSame(first, second);
        assertSame(second.getCanvas(), phone.current());
        assertFalse(second.started);
    }

    @Test
    public void aLostGameWithAHighScoreTakesANameThatTheTableKeeps() throws Exception {
        GameEngine engine = phone.play();
        Phone.whilePaused(engine, () -> {
            Phone.set(engine, "score", 120);
            // Four lost lives leave none, so the game ends with the score of 120 set above.
            for (int life = 0; life < 4; life++) {
                engine.player.loseLife();
            }
        });
        Phone.waitFor(engine::isGameOver);
        assertEquals(0, engine.player.getLives());
        phone.press(Phone.SOFT_LEFT);
        assertSame(phone.menu(), phone.current());
        // A game lost with a score that beats the table opens the name entry screen, 13, and not
        // the plain menu.
        assertEquals(13, phone.menu().screen);

        // A, B, then C and Save
        phone.press(Phone.FIRE, Phone.RIGHT, Phone.FIRE, Phone.RIGHT, Phone.FIRE, Phone.FIRE);
        assertEquals(11, phone.menu().screen);

        // restart starts a new Guardian on the same in-memory store, so the row read back shows
        // what was saved to the store.
        phone.restart();
        assertEquals("ABC", Settings.getName(1));
        assertEquals(120, Settings.getScore(1));
    }
}
