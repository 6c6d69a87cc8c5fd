/*
 * Runs the player's ship. Each update reads the direction and fire keys held through setControl,
 * moves the ship inside its bounds and spawns player bullets through the game according to the
 * current shot pattern and side-gun count. applyPowerUp changes the pattern, fire delays, side
 * guns or health. damage and hurt subtract health, and below 1 loseLife takes a life, resets the
 * weapons and starts a respawn timer. That timer freezes and hides the ship, and then draw makes
 * it blink; callers test hits through collidesWithTarget and collidesWithBullet.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main player vehicle. The ship moves around the bottom of the screen,
 * keeps the current shot pattern and power-up state, and can shoot,
 * collide with enemy targets or bullets, survive damage or respawn, and
 * draw itself.
 */
class Player2 {
    private final GameEngine game;
    private final int leftBound;
    private final int topBound;
    private final int rightBound;
    private final int bottomBound;
    /**
     * Pixels per tick sideways. Variants 1, 2 and 3 set it to 4, 8 and 6; any other variant leaves
     * it at 0.
     */
    private int moveSpeed;
    private int verticalSpeed;
    /**
     * Set once the matching power-up has been taken, so the next pickup of that weapon grants its
     * stronger pattern; reset clears all four.
     */
    boolean weapon1Upgraded;
    boolean weapon2Upgraded;
    boolean weapon4Upgraded;
    boolean weapon3Upgraded;
    /**
     * Starts at 20 and the health power-up caps it there; dropping below 1 costs a life.
     */
    public short health;
    /**
     * Selects one of ten firing layouts in update: 1 to 3 are normal shots, 4 and 5 kind 2 shots,
     * 6 and 7 homing rockets, and 8 to 10 kind 3 shots.
     */
    private short shotPattern;
    /**
     * Main-gun delay. A shot fires only when more than cooldown ticks have passed, so a value of 4
     * fires on every 5th active tick.
     */
    private int cooldown;
    /**
     * Separate delay for the side guns; only the first weapon power-up and reset change it.
     */
    private int altCooldown;
    public boolean dead;
    /**
     * 1 means no side guns, 2 adds the right gun, and 3 adds the left gun as well.
     */
    private short sideGuns;
    private int x;
    private int y;
    private int width;
    private int height;
    /**
     * loseLife sets it to 50 and update counts it down. At 37 or more the ship is frozen and
     * hidden; from 36 to 1 it blinks.
     */
    private int respawnTimer;
    /**
     * Rotor animation counter. update raises it every call and draw wraps it back to 0 after 5.
     */
    private int frame;
    private int lives;
    private boolean leftHeld;
    private boolean rightHeld;
    private boolean upHeld;
    private boolean downHeld;
    private boolean fireHeld;
    /**
     * Counts only ticks in which the ship is under control, so fire delays pause while the ship is
     * frozen or dead.
     */
    private int tick;
    private int lastShotTick;
    private int lastSideShotTick;
    private Image sprite;
    private Image rotorFrame1;
    private Image rotorFrame2;
    private Image rotorFrame3;
    private int variant;

    {
        // Defaults for every new ship: no weapon upgrades, full health of 20, a single shot, and a
        // delay of 4 for both guns.
        weapon1Upgraded = false;
        weapon2Upgraded = false;
        weapon4Upgraded = false;
        weapon3Upgraded = false;
        health = 20;
        shotPattern = 1;
        cooldown = 4;
        altCooldown = 4;
        respawnTimer = 0;
        leftHeld = false;
        rightHeld = false;
        upHeld = false;
        downHeld = false;
        fireHeld = false;
        tick = 0;
        lastShotTick = 0;
        lastSideShotTick = 0;
    }

    Player2(
            GameEngine game,
            int lives,
            int leftBound,
            int topBound,
            int rightBound,
            int bottomBound,
            int variant) {

        this.variant = variant;
        this.game = game;
        this.lives = lives;
        this.leftBound = leftBound;
        this.topBound = topBound;
        this.rightBound = rightBound;
        this.bottomBound = bottomBound;

        rotorFrame1 = null;
        rotorFrame2 = null;
        rotorFrame3 = null;

        frame = 0;
        dead = false;
        sideGuns = 1;

        // Only variant 1 loads the three rotor images, and draw uses them only for that variant.
        try {
            if (this.variant == 1) {
                sprite = Image.createImage("/base21.png");
                rotorFrame1 = Image.createImage("/wieken1.png");
                rotorFrame2 = Image.createImage("/wieken2.png");
                rotorFrame3 = Image.createImage("/wieken3.png");
            } else if (this.variant == 2) {
                sprite = Image.createImage("/base22.png");
            } else {
                sprite = Image.createImage("/base2.png");
            }
        } catch (IOException e) {
            sprite = null;
        }

        height = sprite.getHeight();
        width = sprite.getWidth();
        // The ship starts horizontally at (rightBound - width) / 2 with its bottom edge on
        // bottomBound.
        x = (rightBound - width) / 2;
        y = bottomBound - height;

        if (this.variant == 1) moveSpeed = 4;
        if (this.variant == 2) moveSpeed = 8;
        if (this.variant == 3) moveSpeed = 6;

        // Vertical moves use the same speed as horizontal ones.
        verticalSpeed = moveSpeed;
    }

    /**
     * Drops the image references and sets side guns back to one. draw reads sprite, so it should
     * not run on this ship afterwards.
     */
    void releaseImages() {
        sprite = null;
        rotorFrame1 = null;
        rotorFrame2 = null;
        rotorFrame3 = null;
        sideGuns = 1;
    }



    public void update() {
        // Advanced even with no lives left, so the rotor animation keeps counting.
        frame++;
        if (lives <= 0) {
            return;
        }

        if (respawnTimer > 0) {
            respawnTimer--;
        }

        // While dead, the ship drifts toward the screen's horizontal center in 2-pixel steps,
        // stopping within 4 pixels of it. It also climbs by verticalSpeed each tick with no bound
        // check.
        if (dead) {
            if (x < game.screenWidth / 2 - width / 2 - 4) {
                x += 2;
            } else if (x > game.screenWidth / 2 - width / 2 + 4) {
                x -= 2;
            }

            y -= verticalSpeed;
        } else if (respawnTimer < 37) {
            // Up wins over down. A full step is taken if it stays in bounds, otherwise a quarter
            // step, otherwise none. With speed 8 and topBound 0, y 5 goes to 3, then 1, and then
            // stops.
            if (upHeld) {
                if (y - verticalSpeed >= topBound) {
                    y -= verticalSpeed;
                } else if (y - verticalSpeed / 4 >= topBound) {
                    y -= verticalSpeed / 4;
                }
            } else if (downHeld) {
                if (y + verticalSpeed <= bottomBound - height) {
                    y += verticalSpeed;
                } else if (y + verticalSpeed / 4 <= bottomBound - height) {
                    y += verticalSpeed / 4;
                }
            }

            // Left and right are checked separately, so holding both cancels out. There is no
            // partial step, so the ship can stop up to moveSpeed - 1 pixels short of a side.
            if (leftHeld && x - moveSpeed >= leftBound) {
                x -= moveSpeed;
            }

            if (rightHeld && x + moveSpeed <= rightBound - width) {
                x += moveSpeed;
            }

            tick++;

            // Side guns keep their own timer, altCooldown, so they can fire on ticks when the main
            // gun cannot. Firing runs while fire is held or while game.autofireEnabled is set.
            if ((fireHeld || game.autofireEnabled)
                    && lastSideShotTick + altCooldown < tick) {
                // The right gun spawns 3 pixels past the ship's right edge and the left one 6
                // pixels left of x. Both fly straight up at 8 pixels per tick.
                if (sideGuns > 1) {
                    Bullet bullet = new Bullet(
                            game,
                            x + width + 3,
                            y,
                            leftBound,
                            rightBound,
                            topBound,
                            bottomBound,
                            0,
                            -8,
                            (short) 0);
                    game.addPlayerBullet(bullet);
                }

                if (sideGuns > 2) {
                    Bullet bullet = new Bullet(
                            game,
                            x - 6,
                            y,
                            leftBound,
                            rightBound,
                            topBound,
                            bottomBound,
                            0,
                            -8,
                            (short) 0);
                    game.addPlayerBullet(bullet);
                }

                // The side timer restarts even when sideGuns is 1 and nothing was spawned.
                lastSideShotTick = tick;
            }

            // Every main pattern spawns at the ship's top edge, offset from its horizontal center,
            // and restarts the main timer. With cooldown 4 and lastShotTick 0, the first shot
            // comes at tick 5.
            if ((fireHeld || game.autofireEnabled)
                    && lastShotTick + cooldown < tick) {

                if (shotPattern == 1) {
                    Bullet bullet = new Bullet(
                            game,
                            x + width / 2 - 1,
                            y,
                            leftBound,
                            rightBound,
                            topBound,
                            bottomBound,
                            0,
                            -8,
                            (short) 0);

                    game.addPlayerBullet(bullet);
                    lastShotTick = tick;
                }

                if (shotPattern == 2) {
                    Bullet bullet = new Bullet(
                            game,
                            x + width / 2 - 7,
                            y,
                            leftBound,
                            rightBound,
                            topBound,
                            bottomBound,
                            0,
                            -8,
                            (short) 0);

                    game.addPlayerBullet(bullet);

                    bullet = new Bullet(
                            game,
                            x + width / 2 + 4,
                            y,
                            leftBound,
                            rightBound,
                            topBound,
                            bottomBound,
                            0,
                            -8,
                            (short) 0);

                    game.addPlayerBullet(bullet);
                    lastShotTick = tick;
                }

                // Spread shot: the two outer bullets drift 2 pixels sideways per tick in opposite
                // directions.
                if (shotPattern == 3) {
                    Bullet bullet = new Bullet(
                            game,
                            x + width / 2 - 3,
                            y,
                            leftBound,
                            rightBound,
                            topBound,
                            bottomBound,
                            -2,
                            -8,
                            (short) 0);

                    game.addPlayerBullet(bullet);

                    bullet = new Bullet(
                            game,
                            x + width / 2 - 1,
                            y,
                            leftBound,
                            rightBound,
                            topBound,
                            bottomBound,
                            0,
                            -8,
                            (short) 0);

                    game.addPlayerBullet(bullet);

                    bullet = new Bullet(
                            game,
                            x + width / 2 + 1,
                            y,
                            leftBound,
                            rightBound,
                            topBound,
                            bottomBound,
                            2,
                            -8,
                            (short) 0);

                    game.addPlayerBullet(bullet);

                    lastShotTick = tick;
                }

                // Kind 2 shots rise 12 pixels per tick and, through Bullet, deal 2 damage.
                if (shotPattern == 4) {
                    Bullet bullet = new Bullet(
                            game,
                            x + width / 2 - 2,
                            y,
                            leftBound,
                            rightBound,
                            topBound,
                            bottomBound,
                            0,
                            -12,
                            (short) 2);

                    game.addPlayerBullet(bullet);
                    lastShotTick = tick;
                }

                if (shotPattern == 5) {
                    Bullet bullet = new Bullet(
                            game,
                            x + width / 2 - 7,
                            y,
                            leftBound,
                            rightBound,
                            topBound,
                            bottomBound,
                            0,
                            -12,
                            (short) 2);

                    game.addPlayerBullet(bullet);

                    bullet = new Bullet(
                            game,
                            x + width / 2 + 4,
                            y,
                            leftBound,
                            rightBound,
                            topBound,
                            bottomBound,
                            0,
                            -12,
                            (short) 2);

                    game.addPlayerBullet(bullet);
                    lastShotTick = tick;
                }

                if (shotPattern == 6) {
                    // HomingShot sets its damage to 4 and steers using dx 3; kind 2 still sets its
                    // hit-box size.
                    HomingShot homing = new HomingShot(
                            game,
                            x + width / 2 - 2,
                            y,
                            leftBound,
                            rightBound,
                            topBound,
                            bottomBound,
                            3,
                            -4,
                            (short) 2);
                    game.addPlayerBullet(homing);
                    lastShotTick = tick;
                }

                if (shotPattern == 7) {
                    HomingShot homing = new HomingShot(
                            game,
                            x + width / 2 - 8,
                            y,
                            leftBound,
                            rightBound,
                            topBound,
                            bottomBound,
                            3,
                            -4,
                            (short) 2);

                    game.addPlayerBullet(homing);

                    homing = new HomingShot(
                            game,
                            x + width / 2 + 5,
                            y,
                            leftBound,
                            rightBound,
                            topBound,
                            bottomBound,
                            3,
                            -4,
                            (short) 2);

                    game.addPlayerBullet(homing);
                    lastShotTick = tick;
                }

                if (shotPattern == 8) {
                    Bullet bullet = new Bullet(
                            game,
                            x + width / 2 - 6,
                            y,
                            leftBound,
                            rightBound,
                            topBound,
                            bottomBound,
                            0,
                            -12,
                            (short) 3);

                    game.addPlayerBullet(bullet);
                    lastShotTick = tick;
                }

                // Both bullets share one x and are stacked 6 pixels apart, so they travel in the
                // same column.
                if (shotPattern == 9) {
                    Bullet bullet = new Bullet(
                            game,
                            x + width / 2 - 6,
                            y + 2,
                            leftBound,
                            rightBound,
                            topBound,
                            bottomBound,
                            0,
                            -12,
                            (short) 3);

                    game.addPlayerBullet(bullet);

                    bullet = new Bullet(
                            game,
                            x + width / 2 - 6,
                            y - 4,
                            leftBound,
                            rightBound,
                            topBound,
                            bottomBound,
                            0,
                            -12,
                            (short) 3);

                    game.addPlayerBullet(bullet);
                    lastShotTick = tick;
                }

                // Three kind 3 shots: a middle one raised 3 pixels, and two lower ones 9 pixels to
                // its left and right.
                if (shotPattern == 10) {
                    Bullet bullet = new Bullet(
                            game,
                            x + width / 2 - 6,
                            y - 3,
                            leftBound,
                            rightBound,
                            topBound,
                            bottomBound,
                            0,
                            -12,
                            (short) 3);

                    game.addPlayerBullet(bullet);

                    bullet = new Bullet(
                            game,
                            x + width / 2 - 15,
                            y + 2,
                            leftBound,
                            rightBound,
                            topBound,
                            bottomBound,
                            0,
                            -12,
                            (short) 3);

                    game.addPlayerBullet(bullet);
                    lastShotTick = tick;

                    bullet = new Bullet(
                            game,
                            x + width / 2 + 3,
                            y + 2,
                            leftBound,
                            rightBound,
                            topBound,
                            bottomBound,
                            0,
                            -12,
                            (short) 3);

                    game.addPlayerBullet(bullet);
                    lastShotTick = tick;
                }
            }
        }
    }

    /**
     * Uses the full sprite box, unlike collidesWithBullet, and is false while dead.
     */
    boolean collidesWithTarget(Sprite target) {
        if (dead) {
            return false;
        }

        return overlaps(x, y, width, height,
                target.getX(),
                target.getY(),
                target.getWidth(),
                target.getHeight());
    }

    boolean collidesWithBullet(Bullet bullet) {
        if (dead) {
            return false;
        }

        // Only the ship's box shrinks, by 2 pixels per side, so bullets can pass close to its
        // edges without hitting.
        return overlaps(x + 2, y + 2, width - 4, height - 4,
                bullet.getX(),
                bullet.getY(),
                bullet.getWidth(),
                bullet.getHeight());
    }

    private static boolean overlaps(
            int leftA, int topA, int widthA, int heightA,
            int leftB, int topB, int widthB, int heightB) {
        return overlapsAxis(leftA, widthA, leftB, widthB)
                && overlapsAxis(topA, heightA, topB, heightB);
    }

    /**
     * Inclusive edges: boxes that only touch, such as start 0 with length 10 against start 10,
     * count as colliding.
     */
    private static boolean overlapsAxis(int startA, int lengthA, int startB, int lengthB) {
        if (startA <= startB) {
            return startA + lengthA >= startB;
        }
        return startA <= startB + lengthB;
    }

    /**
     * Types 1 to 4 choose a weapon and its level, 5 adds a side gun, 10 heals and 11 calls an
     * airstrike; any other type does nothing.
     */
    void applyPowerUp(short type) {
        switch (type) {
            case 1:
                // The first pickup gives the twin shot and any later one the spread. The flag
                // stays set after switching to another weapon, so coming back to this one goes
                // straight to the spread until reset clears it.
                if (weapon1Upgraded) {
                    shotPattern = 3;
                } else {
                    shotPattern = 2;
                }
                weapon1Upgraded = true;

                if (variant == 1) {
                    cooldown = 3;
                    altCooldown = 3;
                } else {
                    cooldown = 4;
                    altCooldown = 4;
                }
                break;

            case 2:
                if (weapon2Upgraded) {
                    shotPattern = 5;
                } else {
                    shotPattern = 4;
                }
                weapon2Upgraded = true;

                // The laser delay depends on the variant and leaves the side-gun delay as it was.
                if (variant == 1) {
                    cooldown = 4;
                } else {
                    cooldown = 6;
                }
                break;

            case 3:
                if (weapon3Upgraded) {
                    shotPattern = 7;
                } else {
                    shotPattern = 6;
                }
                weapon3Upgraded = true;

                // The homing delay shrinks with the stage: stage 1 gives 12, stage 2 gives 11, and
                // stage 3 on hits the floor of 10. For variant 1, 12 becomes 60 / 8 = 7 and is
                // raised to 10, so that variant gets 10 at every stage.
                cooldown = 13 - game.stage;

                if (variant == 1) {
                    cooldown = (cooldown * 5) / 8;
                }

                if (cooldown < 10) {
                    cooldown = 10;
                }
                break;

            case 4:
                if (weapon4Upgraded) {
                    // Repeated pickups go 8, then 9, then 10, which then stays.
                    if (shotPattern == 9 || shotPattern == 10) {
                        shotPattern = 10;
                    } else {
                        shotPattern = 9;
                    }
                } else {
                    shotPattern = 8;
                }
                weapon4Upgraded = true;

                if (variant == 1) {
                    cooldown = 4;
                } else {
                    cooldown = 6;
                }
                break;

            case 5:
                // Side guns stop at 3.
                if (sideGuns < 3) {
                    sideGuns++;
                }
                break;

            case 10:
                // Heals 10, capped at 20, so health 15 becomes 20.
                health = (short) (health + 10);
                if (health > 20) {
                    health = 20;
                }
                break;

            case 11:
                game.triggerAirstrike();
                break;
        }
    }

    /**
     * Codes are the MIDP Canvas game actions. Any other code is ignored.
     */
    void setControl(int control, boolean pressed) {
        switch (control) {
            case Canvas.UP:
                upHeld = pressed;
                break;

            case Canvas.LEFT:
                leftHeld = pressed;
                break;

            case Canvas.RIGHT:
                rightHeld = pressed;
                break;

            case Canvas.DOWN:
                downHeld = pressed;
                break;

            case Canvas.FIRE:
                fireHeld = pressed;
                break;

            default:
                break;
        }
    }

    /**
     * Draws nothing while the respawn timer is 37 or more. From 36 down to 1 the ship blinks,
     * drawn only on even values and without side guns.
     */
    void draw(Graphics g) {
        if (lives <= 0) {
            return;
        }

        if (respawnTimer > 0 && respawnTimer < 37) {
            if (respawnTimer % 2 == 0) {
                g.drawImage(sprite, x, y, Graphics.TOP | Graphics.LEFT);

                if (variant == 1) {
                    // frame wraps here after 5, so each rotor image is held for two frames of a
                    // six-frame cycle.
                    if (frame > 5) {
                        frame = 0;
                    }
                    if (frame == 0 || frame == 1) {
                        g.drawImage(rotorFrame1, x + 7, y + 9, Graphics.HCENTER | Graphics.VCENTER);
                    } else if (frame == 2 || frame == 3) {
                        g.drawImage(rotorFrame2, x + 7, y + 9, Graphics.HCENTER | Graphics.VCENTER);
                    } else if (frame == 4 || frame == 5) {
                        g.drawImage(rotorFrame3, x + 7, y + 9, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
            }
        } else if (respawnTimer == 0) {
            g.drawImage(sprite, x, y, Graphics.TOP | Graphics.LEFT);

            if (variant == 1) {
                if (frame > 5) {
                    frame = 0;
                }
                if (frame == 0 || frame == 1) {
                    g.drawImage(rotorFrame1, x + 7, y + 9, Graphics.HCENTER | Graphics.VCENTER);
                } else if (frame == 2 || frame == 3) {
                    g.drawImage(rotorFrame2, x + 7, y + 9, Graphics.HCENTER | Graphics.VCENTER);
                } else if (frame == 4 || frame == 5) {
                    g.drawImage(rotorFrame3, x + 7, y + 9, Graphics.HCENTER | Graphics.VCENTER);
                }
            }

            // Only the fully active ship shows side-gun images. The left one sits 12 pixels left
            // of x. Variant 2 draws both 17 pixels above the bottom edge instead of 10.
            if (sideGuns > 1) {
                if (variant == 2) {
                    g.drawImage(game.base2ScaleImage,
                            x + width - 3,
                            y + height - 17,
                            Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(game.base2ScaleImage,
                            x + width - 3,
                            y + height - 10,
                            Graphics.TOP | Graphics.LEFT);
                }
            }

            if (sideGuns > 2) {
                if (variant == 2) {
                    g.drawImage(game.base2ScaleImage,
                            x + 3 - 15,
                            y + height - 17,
                            Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(game.base2ScaleImage,
                            x + 3 - 15,
                            y + height - 10,
                            Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    int getX() {
        return x;
    }

    int getY() {
        return y;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    int getLives() {
        // loseLife can take lives below 0, so the stored value is clamped here on read.
        if (lives < 0) {
            lives = 0;
        }
        return lives;
    }

    /**
     * Costs 3 health for variant 2 and 2 for the others. From 20, variant 2 loses a life on the
     * 7th call (20 - 21 < 1) and the others on the 10th. Returns true only when a life was lost.
     */
    public boolean damage() {
        if (dead) {
            return false;
        }

        if (variant == 2) {
            health -= 3;
        } else {
            health -= 2;
        }

        if (health < 1) {
            loseLife();
            return true;
        }

        return false;
    }

    /**
     * Restores the starting weapon, delays, health and position, but leaves lives and the respawn
     * timer untouched.
     */
    public void reset() {
        shotPattern = 1;
        sideGuns = 1;

        if (variant == 1) {
            cooldown = 3;
            altCooldown = 3;
        } else {
            cooldown = 4;
            altCooldown = 4;
        }

        health = 20;
        weapon1Upgraded = false;
        weapon2Upgraded = false;
        weapon4Upgraded = false;
        weapon3Upgraded = false;
        x = (rightBound - width) / 2;
        y = bottomBound - height;
        dead = false;
    }

    /**
     * Taking a life also wipes every weapon upgrade through reset and starts the 50-tick respawn
     * period.
     */
    void loseLife() {
        lives--;
        reset();
        respawnTimer = 50;
    }

    /**
     * Heavier than damage: 4 for variant 2 and 3 for the others. From 20 health, variant 2 loses a
     * life on the 5th call and the others on the 7th (20 - 21 < 1).
     */
    boolean hurt() {
        if (dead) {
            return false;
        }

        if (variant == 2) {
            health -= 4;
        } else {
            health -= 3;
        }

        if (health < 1) {
            loseLife();
            return true;
        }

        return false;
    }

    /**
     * True for the whole 50-tick period, including the frozen part when the ship is not drawn.
     */
    boolean isRespawning() {
        return respawnTimer > 0;
    }
}
