/*
 * Animates a unit walking along a list of grid positions, one tile at a time. init registers the
 * path's last position and resets progress, and act then moves a pixel offset towards the next
 * tile on each frame. draw renders the unit at the current path entry shifted by that offset, and
 * finished reports true once the index reaches the final entry.
 */
package net.albetix.zet.gui.animation;

import com.badlogic.gdx.graphics.g2d.Batch;

import java.util.List;

import net.albetix.zet.engine.game.ZetUnit;
import net.albetix.zet.engine.system.Position;
import net.albetix.zet.gui.ZetApplication;

public class UnitMoveAnimator extends UnitAnimator {

    private final ZetUnit unit;
    private final List<Position> path;

    /**
     * Index into path of the tile the unit is currently leaving.
     */
    private int current_location;
    /**
     * Pixel displacement from the current tile, reset to zero whenever a tile boundary is crossed.
     */
    private float x_offset, y_offset;

    UnitMoveAnimator(ZetApplication context, ZetUnit unit, List<Position> path) {
        super(context);
        this.unit = unit;
        this.path = path;
    }

    @Override
    public void init() {
        addPosition(path.get(path.size() - 1));
        current_location = 0;
        x_offset = 0;
        y_offset = 0;
    }

    @Override
    public void draw(Batch batch) {
        if (path.size() > 0) {
            Position position = path.get(current_location);
            drawUnitWithInformation(unit, position.x, position.y, x_offset, y_offset, frame(2), 0F);
        }
    }

    @Override
    public void act(float delta) {
        if (current_location < path.size() - 1) {
            // Equivalent to ts() * delta * 7.5; at delta = 1/30 this gives ts()/4 per frame, so
            // one tile takes four frames.
            float speed = ts() / ((1F / delta) * 4F / 30F);
            Position pos_start = path.get(current_location);
            Position pos_end = path.get(current_location + 1);
            if (pos_start.x > pos_end.x) {
                this.x_offset -= speed;
            }
            if (pos_start.x < pos_end.x) {
                this.x_offset += speed;
            }
            // The y offset moves opposite to the grid y direction, so a higher grid y is drawn
            // with a negative offset.
            if (pos_start.y > pos_end.y) {
                this.y_offset += speed;
            }
            if (pos_start.y < pos_end.y) {
                this.y_offset -= speed;
            }
            // Once a full tile is covered, the offset snaps back to zero and the index advances,
            // so draw continues from the next tile and any overshoot is dropped.
            if (Math.abs(x_offset) >= ts() || Math.abs(y_offset) >= ts()) {
                x_offset = 0;
                y_offset = 0;
                current_location++;
            }
        }
    }

    @Override
    public boolean finished() {
        return current_location >= path.size() - 1;
    }
}
