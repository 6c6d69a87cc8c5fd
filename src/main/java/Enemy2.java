/*
 * Runs one enemy that acts as a slowly falling mine, a bouncing plane that drops mines, or a
 * turret that fires aimed bullets at the player, chosen by a mode number. setMode fixes the hit
 * limit, sprite size, speed and firing delay for that mode. update moves the enemy, counts down
 * the delay and, when it reaches zero, hands a new mine or bullet to the game. Hits add to
 * damageTaken through hitByBullet, and checkDestroyed turns the enemy into an explosion once they
 * pass the mode's limit.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Enemy that acts as a mine, a mine-dropping plane or a turret,
 * depending on its mode. The current mode changes the visuals,
 * movement pattern, and firing behavior.
 */
class Enemy2 extends ListItem {
    protected final GameEngine game;
    protected final int leftBound;
    protected final int rightBound;
    protected final int groundY;
    protected final int stopY;
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected int vx;
    protected int vy;
    private int mode = 1;
    /**
     * Ticks left before the next shot or mine. -1 means the enemy never fires, as for mines.
     */
    protected int fireCooldown = -1;
    private long age = 0;
    protected int damageTaken = 0;
    /**
     * Hits tolerated. The enemy is destroyed only when damageTaken is strictly greater, so a mine
     * with 2 survives two 1-damage hits and falls to the third.
     */
    protected int maxDamage = 0;
    private boolean alive;

    Enemy2(
            GameEngine game,
            int x,
            int y,
            int leftBound,
            int rightBound,
            int groundY,
            int stopY,
            int vx,
            int vy,
            short initialMode) {

        this.game = game;
        this.leftBound = leftBound;
        this.rightBound = rightBound;
        this.groundY = groundY;
        this.stopY = stopY;
        this.x = x;
        this.y = y;
        this.vx = vx;
        this.vy = vy;
        // Provisional size. setMode replaces it with the size of the mode's own sprite, and only a
        // mode other than 1, 2 or 3 keeps it.
        this.width = game.enemy1Image.getWidth();
        this.height = game.enemy1Image.getHeight();
        this.damageTaken = 0;
        this.alive = true;

        setMode(initialMode);
    }

    public void setMode(int mode) {
        this.mode = mode;
        switch (this.mode) {
            case 1:
                maxDamage = 2;
                width = game.mine1Image.getWidth();
                height = game.mine1Image.getHeight();
                fireCooldown = -1;
                vx = 0;
                vy = 1;
                break;
            case 2:
                maxDamage = 10;
                vx = 3;
                vy = 2;
                width = game.minePlaneImage.getWidth();
                height = game.minePlaneImage.getHeight();
                fireCooldown = (450 - game.stage * 20) / 40;
                if (fireCooldown < 8) {
                    fireCooldown = 8;
                }
                // The plane's first mine therefore comes after 3 ticks; later delays come from the
                // stage formula in update.
                fireCooldown = 3;
                break;
            case 3:
                maxDamage = 6;
                vx = 0;
                vy = 1;
                width = game.turretImage.getWidth();
                height = game.turretImage.getHeight();
                // Turret delay: stage 1 gives 480 / 40 = 12 and stage 5 gives 400 / 40 = 10. From
                // stage 10 on, the result falls below 8 and is raised to 8.
                fireCooldown = (500 - game.stage * 20) / 40;
                if (fireCooldown < 8) {
                    fireCooldown = 8;
                }
                break;
        }
    }

    // Integer square root by subtracting successive odd numbers
    public long integerSqrt(long value) {
        long remaining = value;
        long root = 0;
        long odd = 1;
        // Subtracts 1, 3, 5, and so on while each still fits, counting the terms, which gives the
        // floor of the square root. For 10 it subtracts 1, 3 and 5, leaving 1 < 7, and returns 3.
        // Zero or negative input returns 0.
        while (remaining >= odd) {
            remaining -= odd;
            odd += 2;
            root += 1;
        }
        return root;
    }

    public boolean isAlive() {
        return alive;
    }

    public void update() {
        age += 1;

        // A rightward enemy turns once x passes rightBound - 10. Any other enemy turns once x
        // drops below leftBound + 4, and for vx 0 negating changes nothing.
        if (vx > 0) {
            if (x > rightBound - 10) {
                vx = -vx;
            }
        } else if (x < leftBound + 4) {
            vx = -vx;
        }

        x += vx;

        // Reaching stopY ends the enemy instead of moving it further.
        if (y >= stopY) {
            alive = false;
        } else {
            y += vy;
        }

        if (fireCooldown > 0) {
            fireCooldown--;
        } else if (fireCooldown == 0) {
            if (mode == 2) {
                // The mine starts at the plane's horizontal center. setMode(1) replaces the zero
                // speeds passed here, so the mine falls 1 pixel per tick.
                Enemy2 mine = new Enemy2(
                        game,
                        x + width / 2,
                        y,
                        leftBound,
                        rightBound,
                        groundY,
                        stopY,
                        0,
                        0,
                        (short) 1);

                game.addBomber(mine);
                // Mine delay: stage 1 gives 430 / 40 = 10 and stage 5 gives 350 / 40 = 8, with a
                // floor of 8.
                fireCooldown = (450 - game.stage * 20) / 40;
                if (fireCooldown < 8) {
                    fireCooldown = 8;
                }
            } else {
                // tx and ty run from this enemy's center to the player's center.
                int tx = game.player.getX()
                        + game.player.getWidth() / 2 - x
                        - (width / 2);

                int ty = game.player.getY()
                        + game.player.getHeight() / 2 - y
                        - height / 2;

                // Dividing by a third of the distance scales the offset to about 3 pixels per
                // tick. A player 90 pixels straight below gives nor = 30 and a step of (0, 3).
                // Distances under 3 give nor 0, which is raised to 1 so the division cannot fail.
                int nor = (int) integerSqrt(tx * tx + ty * ty) / 3;
                if (nor == 0) {
                    nor = 1;
                }

                // Enemy bullets are bounded horizontally by this enemy's side limits and
                // vertically between groundY and stopY.
                Bullet bullet = new Bullet(
                        game,
                        x + width / 2,
                        y + height,
                        leftBound,
                        rightBound,
                        groundY,
                        stopY,
                        tx / nor,
                        ty / nor,
                        (short) 1);

                game.addEnemyBullet(bullet);
                fireCooldown = (500 - game.stage * 20) / 40;
                if (fireCooldown < 8) {
                    fireCooldown = 8;
                }
            }
        }
    }

    public void draw(Graphics g) {
        // age rises in update and wraps here, so it runs from 0 to 5. A mine shows its first image
        // for ages 0 to 2 and its second for 3 to 5.
        if (age > 5) {
            age = 0;
        }

        if (alive) {
        	final int anchor = Graphics.TOP | Graphics.LEFT;
            switch (mode) {
                case 1:
                    if (age == 0 || age == 1 || age == 2) {
                        g.drawImage(game.mine1Image,
                        		x, y, anchor);
                    } else {
                        g.drawImage(game.mine2Image,
                        		x, y, anchor);
                    }
                    break;
                case 2:
                    g.drawImage(game.minePlaneImage,
                    		x, y, anchor);
                    break;
                case 3:
                    g.drawImage(game.turretImage,
                    		x, y, anchor);
                    break;
            }
        }
    }

    /**
     * Score is the hit limit plus one: 3 for a mine, 11 for a plane, 7 for a turret.
     */
    int getScore() {
        return maxDamage + 1;
    }

    boolean hitByBullet(Bullet bullet) {
        if (!alive) {
            return false;
        }

        if (overlaps(x, y, width, height,
                bullet.getX(),
                bullet.getY(),
                bullet.getWidth(),
                bullet.getHeight())) {

            // Only adds the damage; the caller must still call checkDestroyed to remove the enemy.
            damageTaken += bullet.getDamage();
            return true;
        }

        return false;
    }

    boolean collidesWithPlayer(Player2 player) {
        // False for turrets. For the other modes both boxes shrink by 2 pixels on each side, so
        // grazing edges do not count.
        if (player.dead || !alive || mode == 3) {
            return false;
        }

        return overlaps(x + 2, y + 2, width - 4, height - 4,
                player.getX() + 2,
                player.getY() + 2,
                player.getWidth() - 4,
                player.getHeight() - 4);
    }

    boolean checkDestroyed() {
        if (damageTaken > maxDamage) {
            explode();
            return true;
        }
        return false;
    }

    void explode() {
        Explosion explosion = new Explosion(
                game,
                x + width / 2,
                y + height / 2 + 4);

        game.addExplosion(explosion);
        alive = false;
    }

    private static boolean overlaps(
            int leftA, int topA, int widthA, int heightA,
            int leftB, int topB, int widthB, int heightB) {
        return overlapsAxis(leftA, widthA, leftB, widthB)
                && overlapsAxis(topA, heightA, topB, heightB);
    }

    /**
     * Edges are inclusive, so start 10 with length 5 touches start 15 and counts as overlapping.
     */
    private static boolean overlapsAxis(int startA, int lengthA, int startB, int lengthB) {
        if (startA <= startB) {
            return startA + lengthA >= startB;
        }
        return startA <= startB + lengthB;
    }
}
