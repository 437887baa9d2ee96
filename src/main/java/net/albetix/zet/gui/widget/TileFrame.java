/*
 * Draws a 2ts-square framed cell showing one map tile, with an optional tomb over it. The tile
 * animates between two frames. act() adds elapsed time to a clock, and draw() turns that clock
 * into a frame number. It then draws the light border, a dark inset, the tile and, if set, the
 * tomb decoded from its packed int.
 */
package net.albetix.zet.gui.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;

import net.albetix.zet.gui.ZetApplication;

import static net.albetix.zet.engine.util.ZetUtility.tileIndex;
import static net.albetix.zet.engine.util.ZetUtility.tileTeam;
import static net.albetix.zet.gui.GuiGlobalConst.COLOR_BORDER_LIGHT;
import static net.albetix.zet.gui.ZetApplication.ts;

public class TileFrame extends Widget {

    private final ZetApplication context;

    private int index;
    private int team;
    /**
     * -1 means no tomb. With -1, tomb >> 12 is still -1 because the arithmetic shift keeps the
     * sign, so draw skips the tomb.
     */
    private int tomb = -1;
    private float time = 0;

    public TileFrame(ZetApplication context) {
        this.context = context;
    }

    public TileFrame(ZetApplication context, int tile) {
        this(context);
        this.setTile(tile);
    }

    public void setTile(int tile) {
        this.index = tileIndex(tile);
        this.team = tileTeam(tile);
    }

    public void setTile(int index, int team) {
        this.index = index;
        this.team = team;
    }

    public void setTomb(int tomb) {
        this.tomb = tomb;
    }

    private int frame() {
        // Switches frame every 0.3 seconds. For example, time 0.45 gives 1.5, then 1, and 1 % 2 is
        // 1; time 0.65 gives 2, then 0.
        return (int) (time / 0.3f) % 2;
    }

    @Override
    public float getPrefWidth() {
        return ts * 2;
    }

    @Override
    public float getPrefHeight() {
        return ts * 2;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        time += delta;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        float x = getX();
        float y = getY();
        float width = getWidth();
        float height = getHeight();
        context.renderer.drawRect(x, y, width, height, COLOR_BORDER_LIGHT);
        // The dark fill is inset by ts/12 on every side, so the border shows as a ts/12-wide rim.
        context.renderer.drawRect(x + ts / 12f, y + ts / 12f, width - ts / 6f, height - ts / 6f, Color.DARK_GRAY);
        // Offsetting by ts/2 centres the ts-sized tile in the 2ts preferred box.
        context.renderer.drawTile(index, team, true, x + ts / 2f, y + ts / 2f, ts, frame());
        // upper bits hold the tomb's team, the lower 12 bits its index
        int tomb_team = tomb >> 12;
        int tomb_index = (tomb & 0xFFF);
        if (tomb_team >= 0) {
            // The decoded team is passed on plus one. For example, tomb (2 << 12) | 5 decodes to
            // team 2 and index 5, and drawTomb receives 3 and 5.
            context.renderer.drawTomb(tomb_team + 1, tomb_index, x + ts / 2f, y + ts / 2f, ts);
        }
    }

}
