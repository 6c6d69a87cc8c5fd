/*
 * Models a falling bonus pickup. Each update moves it down by a fixed step until it would leave
 * its vertical band, and each draw shows a blinking two-image backdrop with an icon chosen by
 * type. Its images come from the engine, and alive is cleared either by kill or by leaving the
 * band.
 */
import javax.microedition.lcdui.Graphics;

class Sprite extends ListItem {
    private final GameEngine engine;
    private int x;
    private int y;
    private int width;
    private int height;
    private int minY;
    private int maxY;
    private short speed;
    private int frame;
    private boolean alive;
    private short type;

    Sprite(GameEngine gameEngine, short spriteType, int startX, int startY, int topLimit, int bottomLimit) {
        engine = gameEngine;
        x = startX;
        y = startY;
        frame = 0;
        alive = true;
        width = engine.bonusBg1Image.getWidth();
        // Sprites are square, sized to the width of the backdrop image.
        height = width;
        speed = 3;
        minY = topLimit;
        maxY = bottomLimit;
        type = spriteType;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public short getType() {
        return type;
    }

    public void kill() {
        alive = false;
    }

    public void update() {
        frame++;
        if (alive) {
            // Both bounds are exclusive, and a move is refused rather than clamped. With maxY 100
            // and speed 3, y 95 moves to 98; the next step would give 101, which fails, so the
            // sprite dies at 98.
            if (y + speed < maxY && y + speed > minY) {
                y += speed;
            } else {
                alive = false;
            }
        }
    }

    boolean isAlive() {
        return alive;
    }

    public void draw(Graphics g) {
        int anchor = Graphics.TOP | Graphics.LEFT;
        // frame advances in update and is reset here. Values 0 to 5 show bonusBg2, 6 to 10 show
        // bonusBg1, and past 10 it returns to 0 with nothing drawn on that call.
        if (frame > 10) {
            frame = 0;
        } else {
            if (frame > 5) {
                g.drawImage(engine.bonusBg1Image, x, y, anchor);
            } else {
                g.drawImage(engine.bonusBg2Image, x, y, anchor);
            }

            // Types 1 to 5, 10 and 11 add an overlay; any other type shows only the backdrop.
            if (type == 1) {
                g.drawImage(engine.bonGunImage, x + 4, y + 2, anchor);
            }

            if (type == 2) {
                g.drawImage(engine.bonLaserImage, x + 4, y + 2, anchor);
            }

            if (type == 3) {
                g.drawImage(engine.bonRocketImage, x + 5, y + 2, anchor);
            }

            if (type == 4) {
                g.drawImage(engine.bullet4Image, x + 2, y + 3, anchor);
                g.drawImage(engine.bullet4Image, x + 2, y + 8, anchor);
            }

            if (type == 5) {
                g.drawImage(engine.base2ScaleImage, x, y + 2, anchor);
            }

            if (type == 10) {
                g.drawImage(engine.bonMedkitImage, x + 2, y + 2, anchor);
            }

            if (type == 11) {
                g.drawImage(engine.bonPulseImage, x + 2, y + 4, anchor);
            }
        }
    }
}
