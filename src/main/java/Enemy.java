/*
 * Drives one enemy slot: update moves it, fires aimed bullets at the player and resets it to its
 * home position once it leaves its bounds, and draw paints the sprite for its current mode. The
 * mode number (1 to 6), picked by chooseMode through setMode, fixes the image, sideways speed,
 * tier and reload time, and update branches on it for movement. Between lives respawnTimer counts
 * frames, and while it is above zero the enemy is not drawn, cannot be hit and does not move.
 * hitByBullet only adds damage; destruction happens when checkDestroyed is called and finds damage
 * above tier.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

class Enemy {
  protected Random rng;
  protected final GameEngine game;
  protected final int minX;
  protected final int maxX;
  protected final int homeY;
  protected final int floorY;
  /**
   * A third of floorY; a mode 5 enemy stops descending once posY passes it.
   */
  private final int dropLimit;
  protected int posX;
  protected final int homeX;
  protected int posY;
  protected int width;
  protected int height;
  protected int speedX;
  protected int speedY;
  private final int startDelay;
  /**
   * Extra downward pixels per frame: 0 or 1 for tiers below 4 and 0 otherwise, set by rollJitter.
   */
  private int jitter = 0;
  private int mode = 1;
  /**
   * Frames until the next aimed shot; -1 means this mode never fires on the timer, and 0 fires
   * during the current update.
   */
  protected int fireCountdown = -1;
  /**
   * Counts update calls; draw wraps it to 0..3 to animate the mode 5 rotors.
   */
  private long frameCount = 0L;
  /**
   * Mode 5 hover countdown: shots go out at 42, 25 and 7, and a climb step happens at 0.
   */
  private int dropCounter;
  /**
   * arcActive is true during the loop; arcDone blocks a second loop until a reset clears it.
   */
  private boolean arcActive = false;
  private boolean arcDone = false;
  private boolean arcLeft;
  private int arcBaseX;
  private int arcBaseY;
  private int arcStep;
  private int arcWidth = 10;
  private int arcHeight = 10;
  /**
   * Frames left before the enemy comes back; zero means it is live.
   */
  protected int respawnTimer;
  /**
   * Bullet damage taken so far; checkDestroyed destroys the enemy once this exceeds tier.
   */
  protected int damage = 0;
  protected int tier = 0;

  Enemy(GameEngine game, int startX, int startY, int minX, int maxX, int homeY, int floorY, int speedX, int speedY) {
    this.game = game;
    this.minX = minX;
    this.maxX = maxX;
    this.homeY = homeY;
    this.floorY = floorY;
    this.dropLimit = floorY / 3;
    this.posX = startX;
    this.homeX = startX;
    this.posY = startY;
    this.speedX = speedX;
    this.speedY = speedY;
    this.width = game.enemy1Image.getWidth();
    this.height = game.enemy1Image.getHeight();
    this.rng = new Random();
    this.damage = 0;
    this.startDelay = -randomInt(speedY);
    // Starts with a random tier from 0 to 6. No setMode runs here, so fireCountdown stays -1 and
    // the enemy cannot fire before its first mode is set.
    this.tier += randomInt(7);
    rollJitter();
    this.dropCounter = 50;
    // The first appearance is delayed: 500..3499 divided by 40 gives 12 to 87 frames.
    this.respawnTimer = (randomInt(3000) + 500) / 40;
    this.arcActive = false;
    this.arcDone = false;
  }

  /**
   * Drops the random generator, so any later call that reaches randomInt throws
   * NullPointerException.
   */
  public void release() {
    this.rng = null;
  }

  /**
   * Once the enemy crosses a third of the screen height, it flies one full elliptical loop over
   * steps 0 to 56 instead of falling. Each quarter walks the 15-entry tables forward or backward
   * with mirrored signs. The horizontal radius is arcWidth/2 because the percent is divided by
   * 200: with a screen width of 240, arcWidth is 80 and step 0 puts posX at arcBaseX + 100*80/200
   * = arcBaseX + 40, the starting position.
   */
  private void updateArc() {
    // Quarter-circle offsets in percent, traced four times to make a loop
    int[] curveX = {100, 99, 98, 96, 92, 87, 82, 76, 69, 61, 52, 43, 22, 11, 0};
    int[] curveY = {0, 10, 20, 30, 39, 48, 57, 65, 72, 79, 85, 90, 94, 98, 100};
    // arcDone stops a restart while posY is still past the threshold after the loop ends.
    if (this.posY >= this.game.screenHeight / 3 && !this.arcActive && !this.arcDone) {
      this.arcStep = -1;
      this.arcActive = true;
      this.arcDone = true;
      // The loop centre sits to the left when the enemy is right of the first third of the screen,
      // otherwise to the right.
      if (this.posX > this.game.screenWidth / 3) {
        this.arcLeft = true;
      } else {
        this.arcLeft = false;
      }
      this.arcWidth = this.game.screenWidth / 3;
      this.arcHeight = this.game.screenHeight / 3;
      this.arcBaseY = this.posY;
      if (this.arcLeft) {
        this.arcBaseX = this.posX - this.arcWidth / 2;
      } else {
        this.arcBaseX = this.posX + this.arcWidth / 2;
      }
    }
    if (this.arcActive) {
      this.arcStep++;
      // Left loop order: right edge, bottom, left edge, top, and back to the start at step 56; the
      // else branch is its mirror image.
      if (this.arcLeft) {
        if (this.arcStep >= 0 && this.arcStep <= 14) {
          this.posX = this.arcBaseX + curveX[this.arcStep] * this.arcWidth / 200;
          this.posY = this.arcBaseY + curveY[this.arcStep] * this.arcHeight / 200;
        } else if (this.arcStep > 14 && this.arcStep <= 28) {
          int idx = this.arcStep - 14;
          this.posX = this.arcBaseX - curveX[14 - idx] * this.arcWidth / 200;
          this.posY = this.arcBaseY + curveY[14 - idx] * this.arcHeight / 200;
        } else if (this.arcStep > 28 && this.arcStep <= 42) {
          int idx = this.arcStep - 28;
          this.posX = this.arcBaseX - curveX[idx] * this.arcWidth / 200;
          this.posY = this.arcBaseY - curveY[idx] * this.arcHeight / 200;
        } else if (this.arcStep > 42 && this.arcStep <= 56) {
          int idx = this.arcStep - 42;
          this.posX = this.arcBaseX + curveX[14 - idx] * this.arcWidth / 200;
          this.posY = this.arcBaseY - curveY[14 - idx] * this.arcHeight / 200;
        }
      } else if (this.arcStep >= 0 && this.arcStep <= 14) {
        this.posX = this.arcBaseX - curveX[this.arcStep] * this.arcWidth / 200;
        this.posY = this.arcBaseY + curveY[this.arcStep] * this.arcHeight / 200;
      } else if (this.arcStep > 14 && this.arcStep <= 28) {
        int idx = this.arcStep - 14;
        this.posX = this.arcBaseX + curveX[14 - idx] * this.arcWidth / 200;
        this.posY = this.arcBaseY + curveY[14 - idx] * this.arcHeight / 200;
      } else if (this.arcStep > 28 && this.arcStep <= 42) {
        int idx = this.arcStep - 28;
        this.posX = this.arcBaseX + curveX[idx] * this.arcWidth / 200;
        this.posY = this.arcBaseY - curveY[idx] * this.arcHeight / 200;
      } else if (this.arcStep > 42 && this.arcStep <= 56) {
        int idx = this.arcStep - 42;
        this.posX = this.arcBaseX - curveX[14 - idx] * this.arcWidth / 200;
        this.posY = this.arcBaseY - curveY[14 - idx] * this.arcHeight / 200;
      }
      if (this.arcStep >= 56) {
        this.arcActive = false;
      }
    }
    // This also runs on the call that ends the loop, so that frame both finishes the loop and
    // moves down.
    if (!this.arcActive) {
      this.posY += this.speedY + this.jitter;
    }
  }

  /**
   * Applies a mode's size, tier, sideways speed and first reload. Tier is set before rollJitter
   * because jitter depends on it.
   */
  public void setMode(int newMode) {
    this.mode = newMode;
    int countdown;

    switch (this.mode) {
      case 1: {
        this.tier = 3;
        this.width = this.game.enemy1Image.getWidth();
        this.height = this.game.enemy1Image.getHeight();
        // Example: stage 2 and a random 300 give (300 + 500 - 60) / 40 = 18 frames, raised to the
        // floor of 20.
        countdown = randomInt(1000) + 500 - this.game.stage * 30;
        this.fireCountdown = countdown / 40;
        if (this.fireCountdown < 20) {
          this.fireCountdown = 20;
        }
        this.speedX = randomInt(3);
        rollJitter();
        break;
      }
      case 2:
        this.tier = 2;
        this.speedX = randomInt(2);
        this.width = this.game.enemy2Image.getWidth();
        this.height = this.game.enemy2Image.getHeight();
        this.fireCountdown = -1;
        rollJitter();
        break;
      case 3:
        this.width = this.game.turretImage.getWidth();
        this.speedX = 0;
        // Mode 3 needs room for the turret left of maxX; otherwise it falls back to mode 1 or 2 at
        // random.
        if (this.posX + this.width < this.maxX) {
          this.tier = 6;
          this.width = this.game.turretImage.getWidth();
          this.height = this.game.turretImage.getHeight();
          // Example: stage 4 gives (1000 - 200) / 40 = 20 frames; from stage 15 on the result
          // drops below 7 and is clamped.
          countdown = 1000 - this.game.stage * 50;
          this.fireCountdown = countdown / 40;
          if (this.fireCountdown < 7) {
            this.fireCountdown = 7;
          }
          rollJitter();
        } else if (randomInt(2) == 1) {
          setMode(1);
        } else {
          setMode(2);
        }
        break;
      case 4:
        this.width = this.game.turretImage.getWidth();
        this.speedX = randomInt(2);
        // The room check uses the turret width, while the size then comes from the bomber image.
        if (this.posX + this.width < this.maxX) {
          this.tier = 7;
          this.width = this.game.bomber1Image.getWidth();
          this.height = this.game.bomber1Image.getHeight();
          countdown = 900 - this.game.stage * 50;
          this.fireCountdown = countdown / 40;
          if (this.fireCountdown < 7) {
            this.fireCountdown = 7;
          }
          rollJitter();
        } else if (randomInt(2) == 1) {
          setMode(1);
        } else {
          setMode(2);
        }
        break;
      case 5:
        this.speedX = 0;
        this.tier = 3;
        this.width = this.game.chopperImage.getWidth();
        this.height = this.game.chopperImage.getHeight();
        this.dropCounter = 50;
        this.fireCountdown = -1;
        rollJitter();
        break;
      case 6:
        // Mode 6 does not roll jitter, so it keeps the jitter of its previous mode.
        this.speedX = 2;
        this.tier = 3;
        this.width = this.game.enemy3Image.getWidth();
        this.height = this.game.enemy3Image.getHeight();
        this.fireCountdown = -1;
    }
  }

  private void rollJitter() {
    if (this.tier < 4) {
      this.jitter = randomInt(2);
    } else {
      this.jitter = 0;
    }
  }

  public boolean isRespawning() {
    return this.respawnTimer > 0;
  }

  // Integer square root by subtracting successive odd numbers
  public long sqrt(long value) {
    long result = 0L;
    long odd = 1L;
    // Example: 10 loses 1, 3 and 5, leaving 1, which is below 7, so the result is 3, the floor of
    // the root.
    while (value >= odd) {
      value -= odd;
      odd += 2L;
      result += 1L;
    }
    return result;
  }

  /**
   * Runs one frame. While respawning it only counts down. Otherwise it fires when fireCountdown
   * reaches 0, moves according to its mode, and resets to home with a new mode once the enemy
   * leaves its bounds.
   */
  public void update() {
    Bullet bullet;
    int move;
    int delay;
    int dx;
    int dy;
    int dist;
    this.frameCount++;
    if (this.respawnTimer > 0) {
      // The countdown pauses while the engine's nextStageDelay is 0 or the game is over.
      if (this.game.nextStageDelay > 0 && !this.game.isGameOver()) {
        this.respawnTimer--;
      }
      // Only on the frame its countdown reaches 0 does this enemy take one off the shared
      // nextStageDelay.
      if (this.respawnTimer == 0) {
        this.game.nextStageDelay--;
      }
    } else {
      if (this.fireCountdown > 0) {
        this.fireCountdown--;
      } else if (this.fireCountdown == 0) {
        // Aims from the enemy centre to the player centre and divides by a third of the distance,
        // so the bullet covers about 3 pixels per frame. Example: dx 90 and dy 120 give distance
        // 150, divisor 50 and velocity (1, 2) after integer division.
        dx = this.game.player.getX() + this.game.player.getWidth() / 2 - this.posX - this.width / 2;
        dy = this.game.player.getY() + this.game.player.getHeight() / 2 - this.posY - this.height / 2;
        int dist2 = dx * dx + dy * dy;
        dist = (int)sqrt(dist2) / 3;
        // Within 3 pixels the divisor would be 0; using 1 avoids division by zero.
        if (dist == 0) {
          dist = 1;
        }
        bullet = new Bullet(this.game, this.posX + this.width / 2, this.posY + this.height, this.minX, this.maxX, this.homeY, this.floorY, dx / dist, dy / dist, (short)1);
        this.game.addEnemyBullet(bullet);
        if (this.mode == 1) {
          delay = randomInt(1000) + 500 - this.game.stage * 30;
          this.fireCountdown = delay / 40;
          if (this.fireCountdown < 20) {
            this.fireCountdown = 20;
          }
        } else {
          // Every mode other than 1 reloads with 1000 - stage*50, including mode 4, whose first
          // countdown used 900.
          delay = 1000 - this.game.stage * 50;
          this.fireCountdown = delay / 40;
          if (this.fireCountdown < 7) {
            this.fireCountdown = 7;
          }
        }
      }
      // Mode 5 descends to dropLimit, hovers while dropCounter runs down, fires at counts 42, 25
      // and 7, and ends its life by going above homeY instead of reaching the floor.
      if (this.mode == 5) {
        move = this.speedY;
        if (this.posY > this.dropLimit) {
          move = 0;
          this.dropCounter--;
        }
        if (this.dropCounter == 7 || this.dropCounter == 25 || this.dropCounter == 42) {
          dx = this.game.player.getX() + this.game.player.getWidth() / 2 - this.posX - this.width / 2;
          dy = this.game.player.getY() + this.game.player.getHeight() / 2 - this.posY - this.height / 2;
          dist = (int)sqrt(dx * dx + dy * dy) / 3;
          if (dist == 0) {
            dist = 1;
          }
          bullet = new Bullet(this.game, this.posX + this.width / 2, this.posY + this.height, this.minX, this.maxX, this.homeY, this.floorY, dx / dist, dy / dist, (short)1);
          this.game.addEnemyBullet(bullet);
        }
        // On the frame the counter reaches 0 it moves up by speedY instead of holding.
        if (this.dropCounter == 0) {
          move = -this.speedY;
        }
        // Going above homeY ends this life: a respawn delay is drawn, posY returns to homeY and a
        // new mode is chosen, while posX is kept.
        if (this.posY < this.homeY) {
          // The bound shrinks by 300 per stage. Example: stage 5 gives randomInt(1500), so 1 to 37
          // frames. From stage 10 the bound is 0 or less, randomInt returns 0, and the 40 floor
          // gives a 1-frame delay.
          delay = randomInt(3000 - this.game.stage * 300);
          if (delay < 40) {
            delay = 40;
          }
          this.respawnTimer = delay / 40;
          this.posY = this.homeY;
          chooseMode();
        } else {
          this.posY += move;
        }
      } else {
        // Bouncing modes turn back 10 pixels before maxX or 4 pixels after minX; a speedX of 0
        // never moves.
        if (this.mode == 1 || this.mode == 2 || this.mode == 4) {
          if (this.speedX > 0) {
            if (this.posX > this.maxX - 10) {
              this.speedX = -this.speedX;
            }
          } else if (this.posX < this.minX + 4) {
            this.speedX = -this.speedX;
          }
          this.posX += this.speedX;
        }
        if (this.mode == 6) {
          move = 0;
          // Mode 6 follows the player sideways at speedX with a dead zone. It moves right when the
          // player's x minus 10 is right of posX, and left when the player's right edge minus 5 is
          // left of posX.
          if (this.game.player.getX() - 10 > this.posX) {
            move = this.speedX;
          } else if (this.game.player.getX() + this.game.player.getWidth() - 5 < this.posX) {
            move = -this.speedX;
          }
          this.posX += move;
        }
        // Reaching floorY resets before this frame's step, and clears the arc flags so the next
        // life can loop again.
        if (this.posY >= this.floorY) {
          delay = randomInt(3000 - this.game.stage * 300);
          if (delay < 40) {
            delay = 40;
          }
          this.respawnTimer = delay / 40;
          this.posY = this.homeY;
          this.posX = this.homeX;
          this.arcActive = false;
          this.arcDone = false;
          chooseMode();
        } else if (this.mode == 1 || this.mode == 2 || this.mode == 4) {
          updateArc();
        } else {
          this.posY += this.speedY + this.jitter;
        }
        // A sideways exit gets the same reset as reaching the floor.
        if (this.posX >= this.maxX || this.posX <= this.minX) {
          delay = randomInt(3000 - this.game.stage * 300);
          if (delay < 40) {
            delay = 40;
          }
          this.respawnTimer = delay / 40;
          this.posY = this.homeY;
          this.posX = this.homeX;
          this.arcDone = false;
          this.arcActive = false;
          chooseMode();
        }
      }
    }
  }

  /**
   * Draws nothing while respawning; otherwise draws the image for the current mode.
   */
  public void draw(Graphics graphics) {
    if (this.respawnTimer == 0) {
      // posX and posY are the top-left corner.
      int anchor = Graphics.TOP | Graphics.LEFT;
      switch (this.mode) {
        case 1:
          graphics.drawImage(this.game.enemy1Image, this.posX, this.posY, anchor);
          break;
        case 2:
          graphics.drawImage(this.game.enemy2Image, this.posX, this.posY, anchor);
          break;
        case 3:
          graphics.drawImage(this.game.turretImage, this.posX, this.posY, anchor);
          break;
        case 4:
          graphics.drawImage(this.game.bomber1Image, this.posX, this.posY, anchor);
          break;
        case 5:
          graphics.drawImage(this.game.chopperImage, this.posX, this.posY, anchor);
          // frameCount is advanced in update and wrapped here, so each rotor image shows for two
          // frames of a four-frame cycle, drawn at four corners around the body.
          if (this.frameCount > 3L) {
            this.frameCount = 0L;
          }
          if (this.frameCount == 0L || this.frameCount == 1L) {
            graphics.drawImage(this.game.chopWiek1Image, this.posX - 6, this.posY - 6, anchor);
            graphics.drawImage(this.game.chopWiek1Image, this.posX - 6, this.posY + 24, anchor);
            graphics.drawImage(this.game.chopWiek1Image, this.posX + 17, this.posY - 6, anchor);
            graphics.drawImage(this.game.chopWiek1Image, this.posX + 17, this.posY + 24, anchor);
          } else if (this.frameCount == 2L || this.frameCount == 3L) {
            graphics.drawImage(this.game.chopWiek2Image, this.posX - 6, this.posY - 6, anchor);
            graphics.drawImage(this.game.chopWiek2Image, this.posX - 6, this.posY + 24, anchor);
            graphics.drawImage(this.game.chopWiek2Image, this.posX + 17, this.posY - 6, anchor);
            graphics.drawImage(this.game.chopWiek2Image, this.posX + 17, this.posY + 24, anchor);
          }
          break;
        case 6:
          graphics.drawImage(this.game.enemy3Image, this.posX, this.posY, anchor);
      }
    }
  }

  /**
   * One more than tier, which equals the bullet damage checkDestroyed needs to destroy the enemy;
   * mode 2 (tier 2) needs 3.
   */
  int getTier() {
    return this.tier + 1;
  }

  /**
   * Only adds the bullet's damage; the caller must call checkDestroyed to act on it.
   */
  boolean hitByBullet(Bullet bullet) {
    if (this.respawnTimer == 0) {
      if (overlaps(this.posX, this.posY, this.width, this.height, bullet.getX(), bullet.getY(), bullet.getWidth(), bullet.getHeight())) {
        this.damage += bullet.getDamage();
        return true;
      }
      return false;
    }
    return false;
  }

  boolean hitByShip(Player2 ship) {
    if (!ship.dead && this.respawnTimer == 0) {
      // Both boxes are shrunk by 2 pixels on every side, so grazing contact does not count.
      return overlaps(this.posX + 2, this.posY + 2, this.width - 4, this.height - 4, ship.getX() + 2, ship.getY() + 2, ship.getWidth() - 4, ship.getHeight() - 4);
    }
    return false;
  }

  boolean checkDestroyed() {
    if (this.damage > this.tier) {
      explode();
      return true;
    }
    return false;
  }

  /**
   * The bound grows with stage and unlocks modes in order. Stage 1 picks among modes 1, 2 and 6,
   * stage 2 adds 5, stage 3 adds 4 and stage 4 adds 3. From stage 5 the extra choices pick any
   * mode from 1 to 6 at random.
   */
  public void chooseMode() {
    int choice = randomInt(3 + this.game.stage - 1);
    if (choice == 0) {
      setMode(1);
    } else if (choice == 1) {
      setMode(2);
    } else if (choice == 2) {
      setMode(6);
    } else if (choice == 3) {
      setMode(5);
    } else if (choice == 4) {
      setMode(4);
    } else if (choice == 5) {
      setMode(3);
    } else {
      setMode(randomInt(6) + 1);
    }
  }

  /**
   * Same reset as leaving the bounds, plus an explosion at the sprite centre 4 pixels lower and
   * cleared damage.
   */
  void explode() {
    int delay = randomInt(3000 - this.game.stage * 300);
    if (delay < 40) {
      delay = 40;
    }
    this.respawnTimer = delay / 40;
    Explosion explosion = new Explosion(this.game, this.posX + this.width / 2, this.posY + this.height / 2 + 4);
    this.game.addExplosion(explosion);
    this.damage = 0;
    this.posY = this.homeY;
    this.posX = this.homeX;
    this.arcDone = false;
    this.arcActive = false;
    chooseMode();
  }

  private static boolean overlaps(int x, int y, int width, int height, int otherX, int otherY, int otherWidth, int otherHeight) {
    return overlapsRange(x, width, otherX, otherWidth) && overlapsRange(y, height, otherY, otherHeight);
  }

  /**
   * Tests the range that starts first against the other's start, and touching edges count.
   * Example: 10 with size 5 against 15 gives 15 >= 15, an overlap.
   */
  private static boolean overlapsRange(int pos, int size, int otherPos, int otherSize) {
    return pos <= otherPos ? pos + size >= otherPos : pos <= otherPos + otherSize;
  }

  // Non-negative random value below bound (bound of zero or less counts as 1)
  private int randomInt(int bound) {
    if (bound <= 0) {
      bound = 1;
    }
    return (rng.nextInt() << 1 >>> 1) % bound;
  }

  public int getX() {
    return this.posX;
  }

  public int getY() {
    return this.posY;
  }

  /**
   * Reads the width from the current mode's image rather than the width field; mode 6 has no case
   * and returns 0.
   */
  public int getWidth() {
    int result = 0;
    switch (this.mode) {
      case 1:
        result = this.game.enemy1Image.getWidth();
        break;
      case 2:
        result = this.game.enemy2Image.getWidth();
        break;
      case 3:
        result = this.game.turretImage.getWidth();
        break;
      case 4:
        result = this.game.bomber1Image.getWidth();
        break;
      case 5:
        result = this.game.chopperImage.getWidth();
    }
    return result;
  }
}
