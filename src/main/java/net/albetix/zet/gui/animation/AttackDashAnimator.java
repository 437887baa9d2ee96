/*
 * Animates a dash attack: for the first 0.1 s the attacker slides toward the target, for the next
 * 0.1 s it slides back, and from then until 0.35 s the defender, if any, jitters in place. init
 * works out the dash vector in stage coordinates and passes both cells to addPosition. act turns
 * the accumulated time into pixel offsets, and draw paints the defender, the attacker and, from
 * 0.1 s, the damage number.
 */
package net.albetix.zet.gui.animation;

import com.badlogic.gdx.graphics.g2d.Batch;

import java.util.Random;

import net.albetix.zet.engine.game.ZetUnit;
import net.albetix.zet.gui.ZetApplication;

public class AttackDashAnimator extends UnitAnimator {

    private final ZetUnit attacker;
    private final ZetUnit defender;

    private final int targetX;
    private final int targetY;

    private final int damage;

    private final Random random = new Random();

    private int attackerOffsetX = 0, attackerOffsetY = 0;
    private float targetOffsetX = 0, targetOffsetY = 0;

    private float attackOffsetX;
    private float attackOffsetY;

    private int currentStep = 0;

    AttackDashAnimator(ZetApplication application, ZetUnit attacker, int targetX, int targetY) {
        super(application);
        this.attacker = attacker;
        this.defender = null;
        this.targetX = targetX;
        this.targetY = targetY;
        // A damage of -1 keeps draw from printing a number, since it only prints when damage is
        // zero or more.
        this.damage = -1;
    }

    AttackDashAnimator(ZetApplication application, ZetUnit attacker, ZetUnit defender, int damage) {
        super(application);
        this.attacker = attacker;
        this.defender = defender;
        this.targetX = defender.position.x;
        this.targetY = defender.position.y;
        this.damage = damage;
    }

    @Override
    public void init() {
        final float tileSize = getGameViewport().ts();
        final float attackerX = getGameViewport().toStageX(attacker.position.x) + tileSize / 2;
        final float attackerY = getGameViewport().toStageY(attacker.position.y) + tileSize / 2;
        final float targetX = getGameViewport().toStageX(this.targetX) + tileSize / 2;
        final float targetY = getGameViewport().toStageY(this.targetY) + tileSize / 2;
        final float dx = targetX - attackerX;
        final float dy = targetY - attackerY;
        // xp and yp are the direction sign on each axis, -1, 0 or 1. Example with tileSize 24:
        // attacker center x 12 and target center x 36 give dx 24, xp 1 and attackOffsetX (36 - 12)
        // - 12 = 12, half a tile.
        final float xp = dx == 0 ? 0 : dx / Math.abs(dx);
        final float yp = dy == 0 ? 0 : dy / Math.abs(dy);
        // dash distance: stop half a tile before the target's center
        this.attackOffsetX = (targetX - xp * tileSize / 2) - attackerX;
        this.attackOffsetY = (targetY - yp * tileSize / 2) - attackerY;
        this.addPosition(getMap().positionGet(attacker));
        this.addPosition(this.targetX, this.targetY);
    }

    @Override
    public void act(float dt) {
        // Three phases by elapsed time: dash out up to 0.1 s, back up to 0.2 s, then shake. At
        // time 0.05 with attackOffsetX 12 the offset is 6; the int cast truncates toward zero.
        if (time <= 0.1f) {
            // dash forward
            attackerOffsetX = (int) (time / 0.1f * attackOffsetX);
            attackerOffsetY = (int) (time / 0.1f * attackOffsetY);
        } else if (0.1f < time && time <= 0.2f) {
            // return to the original position
            attackerOffsetX = (int) ((0.1f - (time - 0.1f)) / 0.1f * attackOffsetX);
            // The return mirrors the dash: at time 0.15 the factor is (0.1 - 0.05) / 0.1 = 0.5, so
            // the attacker is halfway back.
            attackerOffsetY = (int) ((0.1f - (time - 0.1f)) / 0.1f * attackOffsetY);
        } else {
            this.attackerOffsetX = 0;
            this.attackerOffsetY = 0;
            // shake the target once per frame step
            int step = (int) (time / 0.033333335f);
            // step counts 1/30 s intervals, so a new random offset is picked at most 30 times a
            // second whatever the frame rate. Each offset lies in [-ts()/24, ts()/24).
            if (step != currentStep) {
                currentStep = step;
                targetOffsetX = random.nextFloat() * ts() / 12 - ts() / 24;
                targetOffsetY = random.nextFloat() * ts() / 12 - ts() / 24;
            }
        }
    }

    @Override
    public void draw(Batch batch) {
        final float tileSize = ts();
        final float targetX = getGameViewport().toStageX(this.targetX);
        final float targetY = getGameViewport().toStageY(this.targetY);
        final float attackerX = getGameViewport().toStageX(attacker.position.x);
        final float attackerY = getGameViewport().toStageY(attacker.position.y);
        // The defender is drawn first so the attacker is painted over it.
        if (defender != null) {
            renderer().drawUnitWithInformation(defender, targetX + targetOffsetX, targetY + targetOffsetY, 0, tileSize, 0f);
        }
        renderer().drawUnitWithInformation(attacker, attackerX + attackerOffsetX, attackerY + attackerOffsetY, 0, tileSize, 0f);
        // The number appears once the dash reaches the target at 0.1 s. It is centered in the tile
        // by half the leftover width and passed negated.
        if (time >= 0.1f && damage >= 0) {
            float offsetX = (tileSize - renderer().getLargeNumberWidth(-damage, false, tileSize)) / 2;
            renderer().drawLargeNumber(-damage, false, targetX + offsetX, targetY, tileSize);
        }
    }

    @Override
    public boolean finished() {
        // 0.2 s of dash and return plus 0.15 s of shaking.
        return time >= 0.35f;
    }
}
