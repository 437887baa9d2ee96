package net.albetix.zet.gui.animation;

import com.badlogic.gdx.graphics.g2d.Batch;

import java.util.ArrayList;
import java.util.List;

import net.albetix.zet.engine.game.ZetUnit;
import net.albetix.zet.engine.system.Position;
import net.albetix.zet.gui.ZetApplication;

/**
 * A carrier, the flag and another carrier walk in a line from the start tile, along x first and
 * then y, until they stand on the last three tiles of the path, where the engine has put them.
 */
class FlagCarryAnimator extends UnitAnimator {

    private final List<Position> path = new ArrayList<>();
    private final ZetUnit[] units = new ZetUnit[3];
    private final int flagIndex;
    private final int carrierIndex;
    private final int team;

    /**
     * (sx, sy) and (ex, ey) are the start and end tiles; flagIndex and carrierIndex are unit
     * indices.
     */
    FlagCarryAnimator(ZetApplication context, int sx, int sy, int ex, int ey, int flagIndex, int carrierIndex, int team) {
        super(context);
        this.flagIndex = flagIndex;
        this.carrierIndex = carrierIndex;
        this.team = team;
        int x = sx, y = sy;
        path.add(new Position(x, y));
        while (x != ex) {
            x += Integer.signum(ex - x);
            path.add(new Position(x, y));
        }
        while (y != ey) {
            y += Integer.signum(ey - y);
            path.add(new Position(x, y));
        }
    }

    @Override
    public void init() {
        // units[0] leads, so it ends on the last tile.
        for (int k = 0; k < units.length; k++) {
            units[k] = context.zet.system.createSampleUnit(k == 1 ? flagIndex : carrierIndex, team);
            // The start tile never gets a unit.
            if (path.size() - 1 - k >= 1) {
                addPosition(path.get(path.size() - 1 - k));
            }
        }
    }

    @Override
    public void act(float dt) {
    }

    @Override
    public void draw(Batch batch) {
        int last = path.size() - 1;
        float walked = Math.min(time * TILES_PER_SECOND, last);
        for (int k = 0; k < units.length; k++) {
            float distance = walked - k;
            if (distance >= 0 && last - k >= 1) {
                int i = Math.min((int) distance, last - 1);
                Position from = path.get(i), to = path.get(i + 1);
                drawUnitOnWay(units[k], from.x, from.y, to.x, to.y, distance - i, 0f);
            }
        }
    }

    @Override
    public boolean finished() {
        return time * TILES_PER_SECOND >= path.size() - 1;
    }
}
