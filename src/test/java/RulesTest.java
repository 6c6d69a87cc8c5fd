/*
 * Checks the game's rules one object at a time, on a GameEngine built directly on a CommandCanvas
 * with a NoOpHandler and the midlet's own text table. That engine's loop never starts, so nothing
 * moves unless a test calls update or paint, and each paint runs one frame. Tests build ships,
 * enemies and shots, call their hit, damage and power-up methods, and read private fields through
 * Phone.field. The high-score table and name entry tests work on the record store that the test's
 * phone provides.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

public class RulesTest {
    private final Phone phone = new Phone();
    /**
     * Off-screen graphics of a 176 by 208 screen, used for every paint call that steps a frame.
     */
    private final Graphics screen = Image.createImage(176, 208).getGraphics();

    @After
    public void quit() {
        phone.quit();
    }

    /** An engine with plane 1 chosen whose loop is not started: each paint runs one frame. */
    private GameEngine engine() {
        return engine(new CommandCanvas(""));
    }

    private GameEngine engine(Canvas canvas) {
        GameEngine engine = new GameEngine(phone.guardian, (TextTable) Phone.field(phone.guardian, "strings"),
                new NoOpHandler(), canvas);
        // This FIRE takes the engine past the plane selection.
        engine.keyPressed(Phone.FIRE);
        return engine;
    }

    private static Bullet shot(GameEngine engine, int x, int y, int kind) {
        // Every shot gets the same fixed motion arguments; only its position and kind change
        // between tests.
        return new Bullet(engine, x, y, 0, 500, 0, 500, 0, 0, (short) kind);
    }

    private static Object state(Object owner, String name) {
        return Phone.field(owner, name);
    }

    @Test
    public void listItemsAreLinkedAndUnlinked() {
        DoublyLinkedList list = new DoublyLinkedList();
        ListItem a = new ListItem();
        ListItem b = new ListItem();
        ListItem c = new ListItem();
        // Adding at the front three times gives the order c, b, a; removing b joins c and a and
        // clears both of b's links.
        list.addFirst(a);
        list.addFirst(b);
        list.addFirst(c);
        assertSame(c, list.getFirst());
        list.remove(b);
        assertSame(a, list.getNext(c));
        assertSame(c, a.prev);
        assertNull(b.next);
        assertNull(b.prev);
        try {
            list.getNext(b);
            throw new AssertionError("an unlisted item has no next");
        } catch (IllegalArgumentException expected) {
        }
        try {
            list.addFirst(a);
            throw new AssertionError("an item is in one list at a time");
        } catch (IllegalArgumentException expected) {
        }
        list.remove(c);
        list.remove(a);
        assertNull(list.getFirst());
    }

    @Test
    public void theShipIsHitInsideItsEdgesAndPlaneTwoTakesMoreDamage() {
        GameEngine engine = engine();
        Player2 ship = new Player2(engine, 2, 0, 0, 176, 190, 2);
        int right = ship.getX() + ship.getWidth();
        // The hit box is narrower than the ship: a shot at right - 1 misses and one at right - 2
        // hits.
        assertFalse(ship.collidesWithBullet(shot(engine, right - 1, ship.getY(), 1)));
        assertTrue(ship.collidesWithBullet(shot(engine, right - 2, ship.getY(), 1)));

        // damage takes 3 of the starting 20 and hurt takes 4 more, leaving 13.
        assertFalse(ship.damage());
        assertEquals(17, ship.health);
        assertFalse(ship.hurt());
        assertEquals(13, ship.health);
        ship.health = 3;
        // A hit on 3 health costs a life, refills health to 20 and starts a respawn.
        assertTrue(ship.damage());
        assertEquals(1, ship.getLives());
        assertEquals(20, ship.health);
        assertTrue(ship.isRespawning());

        // A dead ship is neither hit by shots nor hurt.
        ship.dead = true;
        assertFalse(ship.collidesWithBullet(shot(engine, right - 4, ship.getY(), 1)));
        assertFalse(ship.hurt());
    }

    @Test
    public void aColumnEnemyDiesWhenItsDamagePassesItsTierAndThenCannotBeHit() {
        GameEngine engine = engine();
        Enemy enemy = (Enemy) engine.enemies.elementAt(0);
        enemy.setMode(2);
        enemy.respawnTimer = 0;
        enemy.damage = 0;
        // A light shot, kind 0, counts as a hit but leaves the enemy alive; a kind 3 shot then
        // destroys it.
        Bullet light = shot(engine, enemy.getX(), enemy.getY(), 0);
        assertTrue(enemy.hitByBullet(light));
        assertFalse(enemy.checkDestroyed());
        assertTrue(enemy.hitByBullet(shot(engine, enemy.getX(), enemy.getY(), 3)));
        assertTrue(enemy.checkDestroyed());
        assertTrue(enemy.isRespawning());
        // Destruction resets damage to 0, and a respawning enemy is not hit.
        assertEquals(0, enemy.damage);
        assertFalse(enemy.hitByBullet(light));

        enemy.respawnTimer = 0;
        enemy.posX = engine.player.getX();
        enemy.posY = engine.player.getY();
        // Ramming counts only while the ship is alive.
        assertTrue(enemy.hitByShip(engine.player));
        engine.player.dead = true;
        assertFalse(enemy.hitByShip(engine.player));
    }

    @Test
    public void aMinePlaneDropsMinesThatTheThirdLightHitDestroys() {
        GameEngine engine = engine();
        engine.stage = 1;
        // Kind 2 makes the mine plane, and four updates are enough for it to drop a mine into the
        // bombers list.
        Enemy2 plane = new Enemy2(engine, 50, 0, 0, 176, 0, 208, 3, 2, (short) 2);
        for (int i = 0; i < 4; i++) {
            plane.update();
        }
        Enemy2 mine = (Enemy2) ((DoublyLinkedList) state(engine, "bombers")).getFirst();
        assertEquals(1, state(mine, "mode"));
        Bullet light = shot(engine, mine.x, mine.y, 0);
        // The first two light hits leave the mine alive; the third destroys it and it is no longer
        // hit.
        for (int hit = 1; hit <= 2; hit++) {
            assertTrue(mine.hitByBullet(light));
            assertFalse(mine.checkDestroyed());
        }
        assertTrue(mine.hitByBullet(light));
        assertTrue(mine.checkDestroyed());
        assertFalse(mine.isAlive());
        assertFalse(mine.hitByBullet(light));
    }

    @Test
    public void aTurretAimsAtTheShipAndNeverRamsIt() {
        GameEngine engine = engine();
        engine.stage = 1;
        Player2 ship = engine.player;
        // Kind 3 makes a turret placed high on the right, so the ship is below and to its left and
        // the aimed shot moves left and down.
        Enemy2 turret = new Enemy2(engine, 150, 20, 0, 176, 0, 208, 0, 1, (short) 3);
        for (int i = 0; i < 13; i++) {
            turret.update();
        }
        Bullet aimed = (Bullet) ((DoublyLinkedList) state(engine, "enemyBullets")).getFirst();
        assertTrue(aimed.dx < 0);
        assertTrue(aimed.dy > 0);

        // straight above the ship's centre, and near it, the shot falls straight down
        turret.x = ship.getX() + ship.getWidth() / 2 - turret.width / 2;
        turret.y = ship.getY() - 41;
        for (int i = 0; i < 13; i++) {
            turret.update();
        }
        aimed = (Bullet) ((DoublyLinkedList) state(engine, "enemyBullets")).getFirst();
        assertEquals(0, aimed.dx);
        assertTrue(aimed.dy > 0);

        turret.x = ship.getX();
        turret.y = ship.getY();
        // Even placed on the ship, a turret does not collide with it.
        assertFalse(turret.collidesWithPlayer(ship));
    }

    @Test
    public void powerUpsUpgradeEachWeaponAndDependOnThePlane() {
        GameEngine engine = engine();
        engine.stage = 1;
        // Same start but planes 1 and 3, so each upgrade can be compared between them.
        Player2 fast = new Player2(engine, 4, 0, 0, 176, 190, 1);
        Player2 heavy = new Player2(engine, 4, 0, 0, 176, 190, 3);
        // Kind 1 gives pattern 2, with cooldown 3 on plane 1 and 4 on plane 3; a second kind 1
        // gives pattern 3.
        fast.applyPowerUp((short) 1);
        heavy.applyPowerUp((short) 1);
        assertEquals((short) 2, state(fast, "shotPattern"));
        assertEquals(3, state(fast, "cooldown"));
        assertEquals(4, state(heavy, "cooldown"));
        fast.applyPowerUp((short) 1);
        assertEquals((short) 3, state(fast, "shotPattern"));

        // Kind 3 moves to pattern 6, with cooldown 10 on plane 1 and 12 on plane 3.
        fast.applyPowerUp((short) 3);
        heavy.applyPowerUp((short) 3);
        assertEquals((short) 6, state(fast, "shotPattern"));
        assertEquals(10, state(fast, "cooldown"));
        assertEquals(12, state(heavy, "cooldown"));

        // Each kind 4 steps the pattern to 8, 9 and 10, and a fourth kind 4 keeps it at 10.
        for (int pattern : new int[] {8, 9, 10, 10}) {
            heavy.applyPowerUp((short) 4);
            assertEquals((short) pattern, state(heavy, "shotPattern"));
        }
        // Side guns go to 2 and then 3, and stay at 3.
        for (int guns : new int[] {2, 3, 3}) {
            heavy.applyPowerUp((short) 5);
            assertEquals((short) guns, state(heavy, "sideGuns"));
        }
        heavy.health = 15;
        // Kind 10 restores health to 20 and kind 11 starts an airstrike with its timer at 5.
        heavy.applyPowerUp((short) 10);
        assertEquals(20, heavy.health);
        heavy.applyPowerUp((short) 11);
        assertEquals(5, state(engine, "airstrikeTimer"));
    }

    @Test
    public void theMissionScreenTakesFireOnlyOnceItsTimerIsDown() {
        GameEngine engine = engine();
        engine.paint(screen);
        assertEquals(1, engine.stage);
        // FIRE while transitionTimer is above 40 is not taken.
        engine.keyPressed(Phone.FIRE);
        assertFalse((Boolean) state(engine, "skipRequested"));
        while ((Integer) state(engine, "transitionTimer") > 40) {
            engine.paint(screen);
        }
        engine.keyPressed(Phone.FIRE);
        int frames = 0;
        while ((Boolean) state(engine, "transitioning")) {
            engine.paint(screen);
            frames++;
        }
        // Once FIRE is taken, the transition ends after 40 more frames and stage 1 starts with
        // nextStageDelay 140.
        assertEquals(40, frames);
        assertEquals(140, engine.nextStageDelay);

        // from stage 2 on the ship is taken off at 180 and the next background built at 40
        engine.nextStageDelay = 0;
        // With the delay at 0, 80 frames reach the stage 2 mission screen, with the ship dead and
        // the bomber image not yet built.
        for (int frame = 0; frame < 80; frame++) {
            engine.paint(screen);
        }
        assertEquals(2, engine.stage);
        assertTrue(engine.player.dead);
        assertNull(engine.bomber1Image);
        // By the time transitionTimer is down to 1, the ship is back and the image is built.
        while ((Integer) state(engine, "transitionTimer") > 1) {
            engine.paint(screen);
        }
        assertFalse(engine.player.dead);
        assertNotNull(engine.bomber1Image);
    }

    @Test
    public void theBackgroundFillsAScreenAWholeNumberOfStripsHigh() throws Exception {
        // A screen 128 pixels high, so the background height can be checked against it.
        GameEngine engine = engine(new CommandCanvas("") {
            public int getHeight() {
                return 128;
            }
        });
        engine.stage = 3;
        Method build = GameEngine.class.getDeclaredMethod("buildBackground", boolean.class);
        build.setAccessible(true);
        build.invoke(engine, false);
        Image background = (Image) state(engine, "backgroundImage");
        // The background is 192 pixels high for the 128 pixel screen.
        assertEquals(192, background.getHeight());
        int[] top = new int[1];
        int[] bottom = new int[1];
        background.getRGB(top, 0, 1, 0, 0, 1, 1);
        background.getRGB(bottom, 0, 1, 0, 191, 1, 1);
        // The top and bottom rows match at their first pixel, so the strips repeat without a seam.
        assertEquals(top[0], bottom[0]);
    }

    @Test
    public void theHighScoreTableKeepsTheFiveBestHighestFirst() throws Exception {
        assertEquals(0, Settings.getHighScore());
        // Trace: the first five scores give 70, 60, 50, 30, 10; 40 enters and pushes out 10; the
        // last 30 is not higher than the lowest row's 30, so GGG is not entered.
        int[] scores = {50, 70, 60, 10, 30, 40, 30};
        String[] names = {"AAA", "BBB", "CCC", "DDD", "EEE", "FFF", "GGG"};
        for (int i = 0; i < scores.length; i++) {
            Settings.insertScore(scores[i], names[i]);
        }
        String table = "";
        for (int row = 1; row <= Settings.getCount(); row++) {
            table += Settings.getName(row) + Settings.getScore(row) + " ";
        }
        assertEquals("BBB70 CCC60 AAA50 FFF40 EEE30 ", table);
        assertEquals(30, Settings.getHighScore());
    }

    @Test
    public void theNameEntryCursorWrapsAndClearTakesBackTheLastInitial() throws Exception {
        MenuCanvas menu = phone.menu();
        // Opens name entry directly with a score of 90, without playing a game.
        menu.newScore = 90;
        menu.screen = 13;
        // FIRE takes A as the first initial, and DOWN then FIRE takes J as the second.
        phone.press(Phone.FIRE, Phone.DOWN, Phone.FIRE);
        assertEquals("J", menu.initial2);
        phone.press(Phone.DOWN, Phone.DOWN);
        assertEquals(29, menu.cursor);
        // LEFT then FIRE clears the last initial again, leaving the second empty.
        phone.press(Phone.LEFT, Phone.FIRE);
        assertEquals("", menu.initial2);
        phone.press(Phone.LEFT, Phone.FIRE, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
        // Three RIGHTs end at 0, so the cursor wraps past its highest position.
        assertEquals(0, menu.cursor);
        phone.press(Phone.FIRE);
        assertEquals(29, menu.cursor);
        phone.press(Phone.FIRE);
        // The last FIRE saves and leaves for screen 11, with AZA and 90 in the top row.
        assertEquals(11, menu.screen);
        assertEquals("AZA", Settings.getName(1));
        assertEquals(90, Settings.getScore(1));
    }

    @Test
    public void aTextIdOutsideTheTableIsRefused() {
        TextTable texts = (TextTable) Phone.field(phone.guardian, "strings");
        // The last valid id gives an empty string, while -1 and TEXT_COUNT throw
        // IllegalArgumentException.
        assertEquals("", texts.getText(TextTable.TEXT_COUNT - 1));
        for (int id : new int[] {-1, TextTable.TEXT_COUNT}) {
            try {
                texts.getText(id);
                throw new AssertionError("id " + id);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
