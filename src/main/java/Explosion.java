/*
 * Shows a short explosion animation centered on a point. tick advances its age, and draw picks an
 * image by that age and marks the effect finished after the last one.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Short-lived explosion effect. The object advances its animation over a
 * few frames and marks itself as finished afterwards.
 */
class Explosion extends ListItem {
    private final GameEngine game;
    private int x;
    private int y;
    private int age;
    private boolean alive;

    Explosion(GameEngine game, int x, int y) {
        this.game = game;
        this.x = x;
        this.y = y;
        this.age = 0;
        this.alive = true;
    }

    public void tick() {
        age++;
    }

    boolean isAlive() {
        return alive;
    }

    public void draw(Graphics g) {
    	final int anchor = Graphics.HCENTER | Graphics.VCENTER;
        // Ages 0 to 2, 3 to 4 and 5 to 6 show the three images. On the first draw after age 6 it
        // draws nothing and reports not alive.
        if (age > 6) {
            alive = false;
        } else if (age > 4) {
            g.drawImage(game.expl4Image,x, y, anchor);
        } else if (age > 2) {
            g.drawImage(game.expl3Image,x, y, anchor);
        } else {
            g.drawImage(game.expl2Image,x, y, anchor);
        }
    }
}
