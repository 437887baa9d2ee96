/*
 * Plays a slash on a target cell for 0.4 s. A looping spark animation, built in init from the
 * asset frames at 1/30 s each, is drawn over the target while the defender, if any, jitters and
 * the damage number stays visible throughout. The attacker is optional and drawn without moving.
 * init has to run before draw, which reads the spark it creates.
 */
package net.albetix.zet.gui.animation;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.Random;

import net.albetix.zet.engine.game.ZetUnit;
import net.albetix.zet.gui.ZetApplication;

public class AttackSlashAnimator extends UnitAnimator {

    private final ZetUnit attacker;
    private final ZetUnit defender;

    private final int targetX;
    private final int targetY;

    private final int damage;

    private final Random random = new Random();

    private Animation<TextureRegion> spark;

    private float targetOffsetX = 0, targetOffsetY = 0;

    private int currentStep = 0;

    AttackSlashAnimator(ZetApplication application, ZetUnit attacker, int targetX, int targetY) {
        super(application);
        this.attacker = attacker;
        this.defender = null;
        this.targetX = targetX;
        this.targetY = targetY;
        // -1 means no damage number is drawn.
        this.damage = -1;
    }

    AttackSlashAnimator(ZetApplication application, ZetUnit attacker, ZetUnit defender, int damage) {
        super(application);
        this.attacker = attacker;
        this.defender = defender;
        this.targetX = defender.position.x;
        this.targetY = defender.position.y;
        this.damage = damage;
    }

    @Override
    public void init() {
        this.spark = new Animation<TextureRegion>(0.033333335f, assets().animationSlash);
        // The attacker may be null here, since the position-only SLASH request passes it on
        // unchecked.
        if (attacker != null) {
            this.addPosition(getMap().positionGet(attacker));
        }
        this.addPosition(targetX, targetY);
    }

    @Override
    public void act(float dt) {
        // shake the target once per frame step
        int step = (int) (time / 0.033333335f);
        // currentStep starts at 0, so during the first 1/30 s the defender stays unshaken.
        if (step != currentStep) {
            currentStep = step;
            targetOffsetX = random.nextFloat() * ts() / 12 - ts() / 24;
            targetOffsetY = random.nextFloat() * ts() / 12 - ts() / 24;
        }
    }

    @Override
    public void draw(Batch batch) {
        final float tileSize = ts();
        final float targetX = getGameViewport().toStageX(this.targetX);
        final float targetY = getGameViewport().toStageY(this.targetY);
        // The target tile is repainted before the units, so they and the spark sit on top of it.
        int tileIndex = getMap().tileIndexGet(this.targetX, this.targetY);
        int tileTeam = getMap().tileTeamGet(this.targetX, this.targetY);
        renderer().drawTile(tileIndex, tileTeam, true, targetX, targetY, tileSize, 0);
        if (attacker != null) {
            final float attackerX = getGameViewport().toStageX(attacker.position.x);
            final float attackerY = getGameViewport().toStageY(attacker.position.y);
            renderer().drawUnitWithInformation(attacker, attackerX, attackerY, 0, tileSize, 0);
        }
        if (defender != null) {
            renderer().drawUnitWithInformation(defender, targetX + targetOffsetX, targetY + targetOffsetY, 0, tileSize, 0f);
        }
        // The spark covers 20/24 of a tile and is centered: with tileSize 24 it is 20 wide with a
        // 2-pixel margin.
        float sparkTileSize = 20 * tileSize / 24;
        float sparkOffset = (tileSize - sparkTileSize) / 2f;
        // Looping keeps the frames cycling if the slash frames run out before 0.4 s.
        TextureRegion sparkFrame = spark.getKeyFrame(time, true);
        batch.draw(sparkFrame, targetX + sparkOffset, targetY + sparkOffset, sparkTileSize, sparkTileSize);
        // Unlike the dash, the number is shown from the first frame.
        if (damage >= 0) {
            float offsetX = (tileSize - renderer().getLargeNumberWidth(-damage, false, tileSize)) / 2;
            renderer().drawLargeNumber(-damage, false, targetX + offsetX, targetY, tileSize);
        }
    }

    @Override
    public boolean finished() {
        return time >= 0.40000004f;
    }
}
