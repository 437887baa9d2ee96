/*
 * Turns engine animation requests into GUI animators. Every submit method first checks the
 * inherited enabled flag. For all requests except messages and turn starts, it also checks whether
 * the current team's animations should be shown. It then builds the matching animator and hands it
 * to onSubmitAnimation, which initializes it and passes it to the inherited submitAnimation. When
 * a check fails nothing is built, so no animator is initialized or submitted.
 */
package net.albetix.zet.gui.animation;

import java.util.Collection;
import java.util.List;

import net.albetix.zet.engine.EngineGlobalConst;
import net.albetix.zet.engine.animation.AnimationController;
import net.albetix.zet.engine.animation.AttackAnimationPreset;
import net.albetix.zet.engine.animation.MapAnimationPreset;
import net.albetix.zet.engine.game.ZetUnit;
import net.albetix.zet.engine.system.Position;
import net.albetix.zet.gui.Lang;
import net.albetix.zet.gui.ZetApplication;

public class GuiAnimationController extends AnimationController {

    private final ZetApplication context;

    public GuiAnimationController(ZetApplication application) {
        this.context = application;
    }

    // team type 2 is a robot team, whose animations may be skipped
    private boolean checkShowAnimation() {
        // True unless the current team is a robot team and the preferences ask to skip robot
        // animations; a non-robot team always passes.
        return context.zet.system.getCurrentTeamType() != EngineGlobalConst.PLAYER_ROBOT || !context.preferences.isSkippingRobotAnimation();
    }

    /**
     * init runs here, at submission, so positions and viewport sizes are read then rather than at
     * the first update. A null animator is ignored.
     */
    private void onSubmitAnimation(Animator animator) {
        if (animator != null) {
            animator.init();
            submitAnimation(animator);
        }
    }

    @Override
    public void submitAttackAnimation(ZetUnit attacker, ZetUnit defender, int damage, AttackAnimationPreset preset) {
        if (enabled && checkShowAnimation()) {
            // Only SLASH and DASH produce an animator; other presets fall through with nothing
            // submitted, and a null preset makes the enum switch throw NullPointerException.
            switch (preset) {
                case SLASH:
                    // The defender must be non-null for both presets, since these constructors
                    // read defender.position.
                    onSubmitAnimation(new AttackSlashAnimator(context, attacker, defender, damage));
                    break;
                case DASH:
                    // DASH needs an attacker because AttackDashAnimator reads attacker.position in
                    // init and draw, whereas the slash animator checks for a null attacker.
                    if (attacker != null) {
                        onSubmitAnimation(new AttackDashAnimator(context, attacker, defender, damage));
                    }
                    break;
            }
        }
    }

    @Override
    public void submitAttackAnimation(ZetUnit attacker, int x, int y, AttackAnimationPreset preset) {
        if (enabled && checkShowAnimation()) {
            switch (preset) {
                case SLASH:
                    onSubmitAnimation(new AttackSlashAnimator(context, attacker, x, y));
                    break;
                case DASH:
                    if (attacker != null) {
                        onSubmitAnimation(new AttackDashAnimator(context, attacker, x, y));
                    }
                    break;
            }
        }
    }

    @Override
    public void submitDivineJudgementAnimation(Position position) {
        if (enabled && checkShowAnimation()) {
            onSubmitAnimation(new DivineJudgementAnimator(context, position));
        }
    }

    @Override
    public void submitDivineJudgementAnimation(ZetUnit unit) {
        if (enabled && checkShowAnimation()) {
            onSubmitAnimation(new DivineJudgementAnimator(context, unit));
        }
    }

    @Override
    public void submitFlagCarryAnimation(int sx, int sy, int ex, int ey, int flagIndex, int carrierIndex, int team) {
        if (enabled && checkShowAnimation()) {
            onSubmitAnimation(new FlagCarryAnimator(context, sx, sy, ex, ey, flagIndex, carrierIndex, team));
        }
    }

    @Override
    public void submitMapTileAnimation(Collection<Position> positions, MapAnimationPreset preset) {
        if (enabled && checkShowAnimation()) {
            // The tile variant passes null for units, and the unit variant below passes null for
            // positions.
            onSubmitAnimation(new MapSpecialAnimator(context, positions, null, preset));
        }
    }

    @Override
    public void submitMapUnitAnimation(Collection<ZetUnit> units, MapAnimationPreset preset) {
        if (enabled && checkShowAnimation()) {
            onSubmitAnimation(new MapSpecialAnimator(context, null, units, preset));
        }
    }

    @Override
    public void submitMessageAnimation(String key, float duration) {
        if (enabled) {
            // Messages skip the robot check, so they also show during robot turns. The key is
            // resolved to text now, at submit time.
            onSubmitAnimation(new MessageAnimator(context, Lang.getText(key), duration));
        }
    }

    @Override
    public void submitMoveOverAnimation(ZetUnit unit, ZetUnit target, int x, int y) {
        if (enabled && checkShowAnimation()) {
            onSubmitAnimation(new MoveOverAnimator(context, unit, target, x, y));
        }
    }

    @Override
    public void submitReinforcementAnimation(List<ZetUnit> units, int x, int y) {
        if (enabled && checkShowAnimation()) {
            onSubmitAnimation(new ReinforcementAnimator(context, units, x, y));
        }
    }

    @Override
    public void submitTurnStartAnimation(int turn, int income) {
        if (enabled) {
            String currentTurn = Lang.getText("M_INFO_CURRENT_TURN", turn);
            String incomeInfo = Lang.getText("M_INFO_INCOME", income);
            // The turn-start message carries two text lines, the turn and the income, with a
            // duration of 0.8.
            onSubmitAnimation(new MessageAnimator(context, currentTurn, incomeInfo, 0.8f));
        }
    }

    @Override
    public void submitUnitCarryAnimation(ZetUnit src, ZetUnit cargo, int x, int y) {
        if (enabled && checkShowAnimation()) {
            onSubmitAnimation(new UnitCarryAnimator(context, src, cargo, x, y));
        }
    }

    @Override
    public void submitUnitHitPointChangeAnimation(ZetUnit[] units, int[] changes) {
        if (enabled && checkShowAnimation()) {
            onSubmitAnimation(new HitPointChangeAnimator(context, units, changes));
        }
    }

    @Override
    public void submitUnitLevelUpAnimation(ZetUnit unit) {
        if (enabled && checkShowAnimation()) {
            onSubmitAnimation(new UnitLevelUpAnimator(context, unit));
        }
    }

    @Override
    public void submitUnitMoveAnimation(ZetUnit unit, List<Position> path) {
        if (enabled && checkShowAnimation()) {
            // The path list is handed over as given.
            onSubmitAnimation(new UnitMoveAnimator(context, unit, path));
        }
    }

}
