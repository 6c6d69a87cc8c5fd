/*
 * Moves a single shot by a fixed step per tick inside a bounding box, kills it when a step would
 * leave that box, and draws it with an image chosen by its kind. The kind is fixed at construction
 * and sets both the sprite size used for hit tests and the damage. kill marks the shot for a
 * one-frame impact image, which draw shows and then clears. Callers move and draw it each tick and
 * read its position, size and damage for collisions.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Generic projectile used by the player and enemies. Holds
 * position, velocity, damage level, bullet kind, and simple movement
 * and explosion-erasing behavior. Variations of the bullet,
 * such as homing shots, build on this class.
 */
class Bullet extends ListItem {
    protected final GameEngine game;
    protected final int minY;
    protected final int maxY;
    protected final int minX;
    protected final int maxX;
    protected int x;
    protected int y;
    protected final int dx;
    protected final int dy;
    protected int width;
    protected int height;
    protected short damage;
    protected boolean alive;
    protected boolean pendingErase;
    protected short kind;

    {
        // Runs before every constructor body, so kinds 0 and 1 keep damage 1 and a subclass can
        // overwrite it after calling super.
        damage = 1;
    }

    Bullet(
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

        this.game = game;
        this.minY = minY;
        this.maxY = maxY;
        this.minX = minX;
        this.maxX = maxX;
        this.kind = kind;

        // Kinds 2 and 3 deal 2 damage. Kind 1 keeps 1, and any other value uses the default image
        // size and damage.
        if (this.kind == 2) {
            width = game.laserBulletImage.getWidth();
            height = game.laserBulletImage.getHeight();
            damage = 2;
        } else if (this.kind == 3) {
            width = game.bullet4Image.getWidth();
            height = game.bullet4Image.getHeight();
            damage = 2;
        } else if (this.kind == 1) {
            width = game.bullet2Image.getWidth();
            height = game.bullet2Image.getHeight();
        } else {
            width = game.bulletImage.getWidth();
            height = game.bulletImage.getHeight();
        }
        this.x = x;
        this.y = y;
        this.dx = dx;
        this.dy = dy;
        this.alive = true;
        this.pendingErase = false;
    }

    void move() {
        if (alive) {
            // Bounds are exclusive: a step that would land on or past minX or maxX kills the shot
            // and leaves x where it was. The y check still runs, so y can advance in the same
            // call.
            if (x + dx < maxX && x + dx > minX) {
                x = x + dx;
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

    void draw(Graphics g) {
        if (alive) {
        	final int anchor = Graphics.TOP | Graphics.LEFT;
            if (kind == 2) {
            	g.drawImage(game.laserBulletImage,x, y, anchor);
            } else if (kind == 3){
                g.drawImage(game.bullet4Image,x, y, anchor);
            } else if (kind == 1) {
                g.drawImage(game.bullet2Image,x, y, anchor);
            } else {
                g.drawImage(game.bulletImage,x, y, anchor);
            }
        } else if (pendingErase) {
            g.drawImage(game.bulletExplImage,x, y, Graphics.TOP | Graphics.LEFT);
            pendingErase = false;
        }
    }

    void kill() {
        alive = false;
        pendingErase = true;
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

    short getDamage() {
        return damage;
    }

    boolean isAlive() {
        return alive;
    }
}
