/*
 * Queues animations and plays them one at a time, in the order they were submitted. Subclasses
 * implement the submit methods for each game event. They can only enqueue through submitAnimation,
 * because the queue is private. Each update call first discards finished or null entries at the
 * head, then advances the first unfinished animation. Later animations wait until every earlier
 * one reports finished.
 */
package net.albetix.zet.engine.animation;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import net.albetix.zet.engine.game.ZetUnit;
import net.albetix.zet.engine.system.Position;

public abstract class AnimationController {

    /**
     * FIFO queue whose head is the animation now playing; a finished head stays in place until the
     * next update call removes it.
     */
    private final LinkedList<ZetAnimation> animations;

    public boolean enabled;

    public AnimationController() {
        this.animations = new LinkedList<>();
        this.enabled = true;
    }

    public ZetAnimation getCurrentAnimation() {
        // May return an animation that has already finished, because finished entries are only
        // removed inside update; null when the queue is empty.
        return animations.size() == 0 ? null : animations.getFirst();
    }

    public boolean isAnimating() {
        return animations.size() > 0;
    }

    public void reset() {
        animations.clear();
    }

    /**
     * Example: with a queue of [A finished, B running, C], A is polled, B is advanced by space and
     * C is untouched; if B had also finished, C would be advanced in this same call.
     */
    public void update(float space) {
        if (animations.size() > 0) {
            ZetAnimation animation = null;
            while (animations.size() > 0) {
                animation = animations.peek();
                if (animation == null || animation.finished()) {
                    animations.poll();
                    animation = null;
                } else {
                    break;
                }
            }
            if (animation != null) {
                animation.update(space);
            }
        }
    }

    protected final void submitAnimation(ZetAnimation animation) {
        animations.addLast(animation);
    }

    public abstract void submitMapUnitAnimation(Collection<ZetUnit> unitList, MapAnimationPreset preset);

    public abstract void submitMapTileAnimation(Collection<Position> tiles, MapAnimationPreset preset);

    public abstract void submitUnitLevelUpAnimation(ZetUnit unit);

    public abstract void submitDivineJudgementAnimation(ZetUnit unit);

    public abstract void submitFlagCarryAnimation(
        int startX, int startY, int endX, int endY, int flagIndex, int carrierIndex, int team
    );

    public abstract void submitDivineJudgementAnimation(Position target);

    public abstract void submitUnitHitPointChangeAnimation(ZetUnit[] units, int[] changes);

    public abstract void submitUnitMoveAnimation(ZetUnit unit, List<Position> path);

    public abstract void submitUnitCarryAnimation(ZetUnit unit, ZetUnit carrier, int x, int y);

    public abstract void submitMoveOverAnimation(ZetUnit unit, ZetUnit target, int fromX, int fromY);

    public abstract void submitAttackAnimation(
        ZetUnit attacker, ZetUnit defender, int damage, AttackAnimationPreset preset
    );

    public abstract void submitAttackAnimation(
        ZetUnit attacker, int targetX, int targetY, AttackAnimationPreset preset
    );

    public abstract void submitTurnStartAnimation(int turn, int income);

    public abstract void submitReinforcementAnimation(List<ZetUnit> units, int x, int y);

    public abstract void submitMessageAnimation(String message, float delay);

}
