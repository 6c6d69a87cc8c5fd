/*
 * Steers a player rocket sideways toward the nearest enemy above it while it climbs at a fixed
 * vertical step, drawing it with two alternating images. Each move looks up a target through
 * findTarget and adds a randomized sideways step toward it. It then applies the same exclusive
 * bounds as a plain shot. Its damage is set to 4 whatever its kind.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Specialized projectile that tracks the nearest enemy ahead of it
 * instead of traveling in a perfectly straight line. Uses the same basic
 * movement mechanics as a regular shot, with randomized steering toward
 * the current target.
 */
class HomingShot extends Bullet {

    private int frameCounter = 0;

    private static final Random random = new Random();

    HomingShot(
            GameEngine game,
            int x,
            int y,
            int minX,
            int maxX,
            int minY,
            int maxY,
            int dx,
            int dy,
            short kind) {

        super(game, x, y, minX, maxX, minY, maxY, dx, dy, kind);
        damage = 4;
    }

    /**
     * Returns a non-negative random number below upperLimit.
     */
    private static int rand(int upperLimit) {
        if (upperLimit <= 0) upperLimit = 1;
        // Shifting left and then unsigned right clears the sign bit, so the remainder lies in 0 to
        // upperLimit - 1. A limit of 0 or less gives 0.
        return 
        	((random.nextInt() << 1)
        	>>> 
        	1)
        	% upperLimit;
    }

    @Override
    void draw(Graphics g) {
        if (alive) {
        	final int anchor = Graphics.TOP | Graphics.LEFT;
            if (frameCounter % 2 == 0) {
                g.drawImage(game.rocket1Image,
                		x, y, anchor);
            } else {
                g.drawImage(game.rocket2Image,
                		x, y, anchor);
            }
        } else if (pendingErase) {
            g.drawImage(game.bulletExplImage,
            		x, y, Graphics.TOP | Graphics.LEFT);
            pendingErase = false;
        }
    }

    int findTarget() {
        int targetX = -1;
        // Only enemies with a y above the shot's qualify, and a distance of 400000 or more is
        // never chosen. Returns the chosen enemy's horizontal center, or -1 when none qualifies.
        long closestDist = 400000;

        for (int i = 0; i < game.enemies.size(); i++) {
            Enemy enemy = (Enemy) game.enemies.elementAt(i);
            if (enemy.isRespawning()) {
                continue;
            }

            int enemyX = enemy.getX();
            int enemyY = enemy.getY();

            long dist = enemy.sqrt(
            		(enemyX - x) * (enemyX - x)
            		+ 
            		(enemyY - y) * (enemyY - y));

            if (dist < closestDist && enemyY < y) {
                targetX = enemyX + (enemy.getWidth() / 2);
                closestDist = dist;
            }
        }

        return targetX;
    }

    @Override
    void move() {
        // Counted even after the shot dies; draw uses its parity to alternate the rocket images.
        frameCounter++;
        if (alive) {
            int targetX = findTarget();

            int moveX = 0;

            if (targetX == -1) {
                // without a target the shot wobbles by one pixel
                x += rand(3) - 1;
            } else if (targetX > getX() + dx) {
                // With dx 3, as the player fires it, a target to the right gives 1 plus -2 to 2,
                // so -1 to 3. A target to the left gives 1 minus 0 to 4, so -3 to 1. A target
                // within dx of x leaves moveX at 0.
                moveX = dx - 2 + (rand(5) - 2);
            } else if (targetX < getX() - dx) {
                moveX = -dx + 2 - (rand(5)) + 2;
            }

            if (x + moveX < maxX && x + moveX > minX) {
                x = x + moveX;
            } else {
                alive = false;
            }

            if (y + dy < maxY && y + dy > minY) {
                y = y + dy;
            } else {
                alive = false;
            }
        }
    }

}
