/*
 * Turns player and AI requests into queued game commands and carries those commands out against
 * the shared map, units and turn state held by the Zet instance. The event methods check the
 * current state code and the selected unit, throw ZetCoreException when a request is not allowed,
 * then submit an ordered sequence of ZetCommand objects to the control unit. Later the cmd methods
 * run as those commands: they change units and tiles, submit animations only when animation is
 * enabled, and notify the stage controller. Follow-up work such as experience gain is chained
 * through executeCommandNext, so it runs right after the current command.
 */
package net.albetix.zet.engine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.albetix.zet.engine.animation.AnimationController;
import net.albetix.zet.engine.animation.AttackAnimationPreset;
import net.albetix.zet.engine.animation.MapAnimationPreset;
import net.albetix.zet.engine.game.ZetGame;
import net.albetix.zet.engine.game.ZetMap;
import net.albetix.zet.engine.game.ZetState;
import net.albetix.zet.engine.game.ZetUnit;
import net.albetix.zet.engine.game.ZetUnitAbility;
import net.albetix.zet.engine.game.ZetUnitStatus;
import net.albetix.zet.engine.runtime.ZetTileDef;
import net.albetix.zet.engine.stage.DialogMessage;
import net.albetix.zet.engine.stage.ScriptableReinforcement;
import net.albetix.zet.engine.system.Position;
import net.albetix.zet.engine.system.PositionedValue;
import net.albetix.zet.engine.util.ZetFormatter;

/**
 * Keeps no game data of its own; every lookup goes through the Zet instance via the private
 * accessors at the bottom.
 */
class ZetLogicUnit {

    private final Zet zet;

    boolean executing;

    ZetLogicUnit(Zet zet) {
        this.executing = false;
        this.zet = zet;
    }

    /**
     * Resolves one attack on a unit or an empty cell. Damage is applied, the animation is
     * submitted, a dead defender is destroyed, and only then is the attacker's experience queued
     * as the next command.
     */
    void cmdAttack(int a_x, int a_y, int d_x, int d_y, int amount, AttackAnimationPreset animation) {
        ZetUnit attacker = system().getUnit(a_x, a_y);
        ZetUnit defender = system().getUnit(d_x, d_y);
        // Plain attack experience is the default; a kill replaces it below.
        int exp = game().rule.expAttack;
        if (attacker != null && defender != null) {
            // A negative amount means "compute it": eventAttack always passes -1, so damage comes
            // from calcAttackDamage. Scripted commands can pass a fixed non-negative amount.
            if (amount < 0) {
                amount = system().calcAttackDamage(attacker, defender);
            }
            // The change is sent as a negative value and the result is negated back, so amount
            // holds the damage as the change call reports it, and that value is shown in the
            // animation.
            amount = -system().changeUnitHitPoint(defender, -amount);
            system().calcAttackStatus(attacker, defender);
        }
        // The animation is submitted before any destruction below, so the clones show the defender
        // damaged but still on the map.
        if (isAnimationEnabled()) {
            if (defender == null) {
                animationController().submitAttackAnimation(ZetUnit.clone(attacker), d_x, d_y, animation);
            } else {
                animationController().submitAttackAnimation(ZetUnit.clone(attacker), ZetUnit.clone(defender), amount, animation);
            }
        }
        if (defender != null && !system().checkUnitAlive(defender)) {
            exp = getKillExp(attacker, defender);
            // With no attacker, -1 is credited as the destroying team; cmdDivineJudgement and
            // cmdPostTurnStart pass the same value.
            int team = attacker == null ? -1 : attacker.team;
            cmdDestroyUnits(Collections.singletonList(defender.position), team, true);
        }
        if (attacker != null) {
            // Queued to run right after this command, so the level-up animation follows the attack
            // and death animations.
            controlUnit().executeCommandNext(ZetCommand.changeExp(a_x, a_y, exp));
        }
    }

    /**
     * Purely visual; with animation off nothing is recorded.
     */
    void cmdBannerMessage(String message_key, float duration) {
        if (isAnimationEnabled()) {
            animationController().submitMessageAnimation(message_key, duration);
        }
    }

    /**
     * Walks from (x1, y1) toward (x2, y2), first along x and then along y, one cell per step,
     * placing flag units on each cell it enters but not on the start cell. For example, (0,0) to
     * (2,1) visits (1,0), (2,0), then (2,1).
     */
    void cmdCarryFlag(int x1, int y1, int x2, int y2, int flag_index, int carrier_index,
                      int carrier_team) {
        if (isAnimationEnabled()) {
            animationController().submitFlagCarryAnimation(x1, y1, x2, y2, flag_index, carrier_index, carrier_team);
        }
        int x = x1;
        int y = y1;
        while (x != x2) {
            if (x < x2) {
                x++;
            } else {
                x--;
            }
            addFlagCarryUnit(x, y, x2, y2, flag_index, carrier_index, carrier_team);
        }
        while (y != y2) {
            if (y < y2) {
                y++;
            } else {
                y--;
            }
            addFlagCarryUnit(x, y, x2, y2, flag_index, carrier_index, carrier_team);
        }
    }

    /**
     * Moves a unit to another cell, or removes it when the target lies off the map. The carrier
     * comes from createSampleUnit and is used here only for the animation.
     */
    void cmdCarryUnit(int from_x, int from_y, int index, int team, int to_x, int to_y) {
        ZetUnit original = assertUnitExistAndGet(from_x, from_y);
        ZetUnit carrier = system().createSampleUnit(index, team);
        if (map().boundsCheck(to_x, to_y)) {
            system().moveUnit(from_x, from_y, to_x, to_y);
        } else {
            system().removeUnit(from_x, from_y);
        }
        if (isAnimationEnabled()) {
            animationController().submitUnitCarryAnimation(ZetUnit.clone(original),
                    ZetUnit.clone(carrier), to_x, to_y);
        }
    }

    /**
     * Positive experience is dropped once the unit has reached capLevel, while negative experience
     * is still applied. The level-up animation plays only when changeUnitExperience returns a
     * positive value.
     */
    void cmdChangeExp(int x, int y, int exp) {
        ZetUnit tar = assertUnitExistAndGet(x, y);
        if (exp > 0 && tar._level >= game().rule.capLevel) return;
        if (system().changeUnitExperience(tar, exp) > 0 && isAnimationEnabled()) {
            animationController().submitUnitLevelUpAnimation(ZetUnit.clone(tar));
        }
    }

    /**
     * Applies every hit point change first, then submits one animation for all of them, then
     * destroys the dead, crediting the given team. It returns copies of the killed units, which
     * callers use to count kill experience.
     */
    Set<ZetUnit> cmdChangeHp(Collection<PositionedValue> hp_list, int team) {
        Set<ZetUnit> killed = new HashSet<>();
        for (PositionedValue entry : hp_list) {
            ZetUnit unit = assertUnitExistAndGet(entry.x, entry.y);
            system().changeUnitHitPoint(unit, entry.value);
            if (unit.hitPoint <= 0) {
                // A copy is stored because the live unit is removed by cmdDestroyUnits below,
                // while the copy keeps its position and data for the caller.
                killed.add(new ZetUnit(unit));
            }
        }
        if (isAnimationEnabled()) {
            // This second pass walks hp_list in the same order as the first, so hp_change[i] lines
            // up with hp_affected[i]. The units are still on the map here because destruction
            // happens after this.
            int i = 0;
            int[] hp_change = new int[hp_list.size()];
            ZetUnit[] hp_affected = new ZetUnit[hp_list.size()];
            for (PositionedValue entry : hp_list) {
                hp_change[i] = entry.value;
                hp_affected[i] = ZetUnit.clone(system().getUnit(entry.x, entry.y));
                i++;
            }
            animationController().submitUnitHitPointChangeAnimation(hp_affected, hp_change);
        }
        if (killed.size() > 0) {
            Set<Position> positions = new HashSet<>();
            for (ZetUnit unit : killed) {
                positions.add(unit.position);
            }
            cmdDestroyUnits(positions, team, true);
        }
        return killed;
    }

    /**
     * Sets tile index and owning team, then lets the tile validator adjust the cell. The NONE
     * preset skips the animation, which cmdOccupy and cmdRepair use.
     */
    void cmdChangeTile(int tile, int team, int x, int y, MapAnimationPreset animation) {
        map().tileIndexSet(x, y, tile);
        map().tileTeamSet(x, y, team);
        system().tileValidator.validate(map(), x, y);
        if (isAnimationEnabled() && animation != MapAnimationPreset.NONE) {
            animationController().submitMapTileAnimation(Collections.singletonList(map().positionGet(x, y)), animation);
        }
    }

    /**
     * Does nothing, and plays no animation, when the unit already belongs to the target team. With
     * reset_status true, the unit is also reset after changing sides.
     */
    void cmdChangeUnitTeam(int x, int y, int team, boolean reset_status) {
        ZetUnit u = assertUnitExistAndGet(x, y);
        if (u.team != team) {
            system().changeUnitTeam(x, y, team);
            if (reset_status) {
                system().resetUnit(u);
            }
            if (isAnimationEnabled()) {
                animationController().submitMapUnitAnimation(Collections.singleton(ZetUnit.clone(u)),
                        MapAnimationPreset.SPARK);
            }
        }
    }

    /**
     * Roles swap here: the counterer at (c_x, c_y) deals damage to the original attacker at (a_x,
     * a_y), but only if checkCounter allows it.
     */
    void cmdCounterAttack(int a_x, int a_y, int c_x, int c_y) {
        ZetUnit original = assertUnitExistAndGet(a_x, a_y);
        ZetUnit counterer = system().getUnit(c_x, c_y);
        if (system().checkCounter(original, counterer)) {
            int amount = system().calcAttackDamage(counterer, original);
            amount = -system().changeUnitHitPoint(original, -amount);
            system().calcAttackStatus(counterer, original);
            if (isAnimationEnabled()) {
                animationController().submitAttackAnimation(ZetUnit.clone(counterer), ZetUnit.clone(original), amount,
                        system().getUnitAttackAnimation(counterer));
            }
            // The counterer earns expCounter when the attacker survives, or kill experience when
            // the counter destroyed it.
            int exp;
            if (system().checkUnitAlive(original)) {
                exp = game().rule.expCounter;
            } else {
                exp = getKillExp(counterer, original);
                cmdDestroyUnits(Collections.singleton(original.position), counterer.team, true);
            }
            controlUnit().executeCommandNext(ZetCommand.changeExp(c_x, c_y, exp));
        }
    }

    /**
     * Creates a unit from script data. The level is capped at MAX_LEVEL, and a headless unit type
     * forces head to -1 so the head override below is skipped. A commander index whose team has no
     * living commander restores that commander instead of adding a new unit.
     */
    ZetUnit cmdCreateUnit(int index, int team, int x, int y, int level, int head, String code) {
        if (level > EngineGlobalConst.MAX_LEVEL) level = EngineGlobalConst.MAX_LEVEL;
        if (system().runtime.units[index].headless) {
            head = -1;
        }
        ZetUnit unit;
        if (system().checkCommanderIndex(index)
                && !system().checkCommanderAlive(team)) {
            unit = system().restoreCommander(team, x, y);
        } else {
            unit = system().addUnit(index, team, 0, x, y);
        }
        if (head >= 0) {
            unit.head = head;
        }
        // A level of 0 or less keeps the level 0 that addUnit set.
        if (level > 0) {
            system().setUnitLevel(unit, level);
        }
        // A null code keeps whatever code the new unit already has.
        if (code != null) {
            unit.code = code;
        }
        return unit;
    }

    /**
     * Destroys units at the given positions, skipping empty cells, since destroyUnit returns null
     * there. Sparks and dust play on every cell where a unit was destroyed, and the controller is
     * told about each unit only after the animations are submitted.
     */
    void cmdDestroyUnits(Collection<Position> positions, int attacker_team, boolean create_tomb) {
        Set<ZetUnit> units = new HashSet<>();
        Set<Position> tombs = new HashSet<>();
        for (Position position : positions) {
            ZetUnit unit = system().destroyUnit(position.x, position.y, attacker_team);
            if (unit != null) {
                // Commanders and UNDEAD units leave no tomb. A tomb is stamped with the team whose
                // turn it is, not with attacker_team.
                if (create_tomb && !system().checkCommanderIndex(unit)
                        && !system().checkUnitAbility(unit, ZetUnitAbility.UNDEAD)) {
                    map().tombSet(position.x, position.y, 1, game().currentTeam);
                }
                units.add(unit);
                tombs.add(position);
            }
        }
        if (isAnimationEnabled()) {
            animationController().submitMapUnitAnimation(units, MapAnimationPreset.SPARK);
            animationController().submitMapTileAnimation(tombs, MapAnimationPreset.DUST);
        }
        // The units are kept in a HashSet, so controller callbacks come in no fixed order.
        for (ZetUnit unit : units) {
            controller().onUnitDestroyed(unit);
        }
    }

    /**
     * Forwards the message to the app unchanged; it does not depend on the animation switch.
     */
    void cmdDialogMessage(DialogMessage message) {
        app().submitDialogMessage(message);
    }

    /**
     * Strikes one unit. An in-bounds (x, y) targets whatever unit stands there, which may be none.
     * Off-map coordinates with team >= 0 select the most valuable unit of that team instead.
     */
    void cmdDivineJudgement(int team, int x, int y, int damage, boolean reduce_level) {
        ZetUnit target = system().getUnit(x, y);
        if (!map().boundsCheck(x, y) && team >= 0) {
            target = null;
            // Starts at Integer.MIN_VALUE so the first unit found always becomes the target. The
            // strict > keeps the first of tied units in a scan that runs column by column.
            int score_target = Integer.MIN_VALUE;
            for (int i = 0; i < map().width; i++) {
                for (int j = 0; j < map().height; j++) {
                    ZetUnit unit = system().getUnit(i, j);
                    if (unit != null && unit.team == team) {
                        int unit_price = system().getUnitPrice(unit.index, team);
                        int score;
                        // Commanders get a fixed score of -100, so one is picked only when no
                        // other unit of the team scores higher.
                        if (system().checkCommanderIndex(unit)) {
                            score = -100;
                        } else {
                            // Value grows with price, current hit points and level. For example,
                            // price 200, 50 HP at level 0 gives 200*50*3/3 = 10000, while the same
                            // unit at level 3 gives 200*50*6/3 = 20000.
                            score = unit_price * unit.hitPoint * (unit._level + 3) / 3;
                        }
                        if (score > score_target) {
                            target = unit;
                            score_target = score;
                        }
                    }
                }
            }
        }
        if (isAnimationEnabled()) {
            // With no target, the strike animation plays on the cell only if it is on the map;
            // off-map with nothing found, nothing is shown.
            if (target == null) {
                if (map().boundsCheck(x, y)) {
                    app().fireMapFocusEvent(x, y, true);
                    animationController().submitDivineJudgementAnimation(map().positionGet(x, y));
                }
            } else {
                app().fireMapFocusEvent(target.position.x, target.position.y, true);
                animationController().submitDivineJudgementAnimation(ZetUnit.clone(target));
            }
        }
        if (target != null) {
            int level = target._level;
            // The level loss is applied at once, but the damage is queued as a changeHp command
            // credited to team -1, so any death is handled by cmdChangeHp.
            if (reduce_level && level > 0) {
                system().setUnitLevel(target, level - 1);
            }
            if (damage > 0) {
                // validateHitPointChange turns the requested -damage into the change that is
                // actually applied, and that is what gets queued.
                int hit_point = system().validateHitPointChange(target, -damage);
                controlUnit().executeCommandNext(ZetCommand.changeHp(target.position.x,
                        target.position.y, hit_point, -1));
            }
        }
    }

    void cmdFocus(int x, int y) {
        app().fireMapFocusEvent(x, y, true);
    }

    /**
     * Healing goes through cmdChangeHp credited to the healer's team. If the target is not alive
     * after the change, the healer gets kill experience instead of expHeal.
     */
    void cmdHeal(int healer_x, int healer_y, int target_x, int target_y) {
        ZetUnit healer = assertUnitExistAndGet(healer_x, healer_y);
        ZetUnit target = assertUnitExistAndGet(target_x, target_y);
        int heal = system().calcHealerHeal(healer, target);
        cmdChangeHp(Collections.singleton(new PositionedValue(target_x, target_y, heal)), healer.team);
        int exp = system().checkUnitAlive(target) ? game().rule.expHeal
                : getKillExp(healer, target);
        controlUnit().executeCommandNext(ZetCommand.changeExp(healer_x, healer_y, exp));
    }

    /**
     * Only the animation depends on force_move and the path; the unit is always moved by moveUnit
     * at the end. The clone is taken before the move, so the animation starts from the old cell.
     */
    void cmdMove(int x1, int y1, int x2, int y2, boolean force_move) {
        ZetUnit u = assertUnitExistAndGet(x1, y1);
        if (isAnimationEnabled()) {
            List<Position> path;
            // A forced move builds a straight path with the x leg first, then the y leg, including
            // the start cell. For example, (1,1) to (3,0) gives (1,1), (2,1), (3,1), (3,0).
            if (force_move) {
                path = new ArrayList<>();
                int x = x1;
                int y = y1;
                path.add(map().positionGet(x, y));
                while (x != x2) {
                    if (x < x2) {
                        x++;
                    }
                    if (x > x2) {
                        x--;
                    }
                    path.add(map().positionGet(x, y));
                }
                while (y != y2) {
                    if (y < y2) {
                        y++;
                    }
                    if (y > y2) {
                        y--;
                    }
                    path.add(map().positionGet(x, y));
                }
            } else {
                // A normal move animates along the path stored in state().OPA.positionsMovePath.
                path = state().OPA.positionsMovePath;
                if (path.size() == 0 && (x1 != x2 || y1 != y2)) {
                    system().calcMovePath(x2, y2);
                }
            }
            // An empty path plays no move animation.
            if (path.size() > 0) {
                animationController().submitUnitMoveAnimation(ZetUnit.clone(u), path);
            }
        }
        system().moveUnit(x1, y1, x2, y2);
    }

    /**
     * Replaces the unit at the destination with a new unit of the given index, team and level. If
     * the destination is empty, nothing happens.
     */
    void cmdMoveOver(int index, int team, int level, int from_x, int from_y, int to_x, int to_y) {
        ZetUnit unit = system().getUnit(to_x, to_y);
        if (unit != null) {
            system().removeUnit(to_x, to_y);
            ZetUnit copy = system().addUnit(index, team, level, to_x, to_y);
            if (isAnimationEnabled()) {
                animationController().submitMoveOverAnimation(ZetUnit.clone(copy),
                        ZetUnit.clone(unit), from_x, from_y);
            }
        }
    }

    /**
     * Keeps the tile index and only changes its owner. The old owner is read first so the
     * controller learns who lost the tile.
     */
    void cmdOccupy(int x, int y, int team) {
        int team_old = map().tileTeamGet(x, y);
        cmdChangeTile(map().tileIndexGet(x, y), team, x, y, MapAnimationPreset.NONE);
        controller().onTileOccupied(x, y, team_old);
    }

    /**
     * Runs after an action. A surviving ASSAULT_FORCE unit with movement left gets a second move;
     * any other surviving unit ends its turn through standby plus post-standby. When the unit did
     * not survive, only the selection is cleared.
     */
    void cmdPostAction(int x, int y) {
        ZetUnit u = system().getUnit(x, y);
        if (system().checkUnitAlive(u)) {
            if (u.movPoint > 0 && system().checkUnitAbility(u, ZetUnitAbility.ASSAULT_FORCE)) {
                //begin a second move
                app().beginSecondMoveState();
            } else {
                cmdStandby(x, y);
                cmdPostStandby(x, y);
            }
        } else {
            //unit destroyed
            system().setSelectedUnit(null);
            app().setStateCode(ZetState.STATE_SELECT);
        }
    }

    void cmdPostMove(int x, int y) {
        // The unit's remaining movement becomes the MOV_MAP value of the cell it reached.
        assertUnitExistAndGet(x, y).movPoint = state().OPA.MOV_MAP[x][y];
        switch (state().code) {
            default:
                //do nothing
                break;
            // A second move ends the unit's activity right away.
            case ZetState.STATE_2ND_MOVE:
                cmdStandby(x, y);
                cmdPostStandby(x, y);
                break;
            // After a first move the unit may still act, so the state moves to STATE_ACTION.
            case ZetState.STATE_1ST_MOVE:
                app().setStateCode(ZetState.STATE_ACTION);
                break;
        }
    }

    /**
     * Applies the unit's aura effects on every unit within range 0 to 2, plus tomb damage on the
     * unit's own cell. All resulting hit point changes go through one cmdChangeHp call, and the
     * unit earns kill experience for any deaths only if it survives itself.
     */
    void cmdPostStandby(int x, int y) {
        ZetUnit unit = assertUnitExistAndGet(x, y);
        Set<PositionedValue> auras = new HashSet<>();
        PositionedValue self_change = null;
        int exp_total = 0;
        // The minimum range of 0 includes the unit's own cell, so the unit can be one of its own
        // aura targets.
        Set<Position> positions_nearby = system().calcPositionsWithinRange(x, y, 0, 2);
        boolean attack_inspire = system().checkUnitAbility(unit, ZetUnitAbility.ATTACK_AURA);
        boolean self_cleanse = system().checkUnitAbility(unit, ZetUnitAbility.CLEANSING_AURA);
        boolean self_weaken = system().checkUnitAbility(unit, ZetUnitAbility.WEAKENING_AURA);
        int hp_total = 0;
        for (Position position : positions_nearby) {
            ZetUnit nearby = system().getUnit(position);
            if (nearby != null) {
                if (attack_inspire) {
                    if (!system().checkEnemy(unit, nearby)) {
                        system().setUnitStatus(nearby, ZetUnitStatus.INSPIRED, game().rule.roundsInspire, false);
                    }
                }
                // Cleansing clears the status of cleanable units, refills movement for those not
                // yet on standby, and heals refreshable units.
                if (self_cleanse) {
                    if (system().checkCleanable(unit, nearby)) {
                        system().setUnitStatus(nearby, ZetUnitStatus.NONE, 0, true);
                        if (!nearby.standby) {
                            system().resetUnitMovPoint(nearby);
                        }
                    }
                    if (system().checkRefreshable(unit, nearby)) {
                        int heal = system().calcRefresherHeal(unit, nearby);
                        // The unit's own heal is collected in hp_total and merged with tomb damage
                        // later, so one net change is validated. For example, heal 10 with tomb
                        // damage 15 gives -5.
                        if (unit.position.equals(position)) {
                            hp_total += heal;
                        } else {
                            // Heals for other units are validated one by one, and zero results are
                            // dropped.
                            int real_heal = system().validateHitPointChange(nearby, heal);
                            if (real_heal != 0) {
                                auras.add(new PositionedValue(position.x, position.y, real_heal));
                            }
                        }
                    }
                }
                if (self_weaken) {
                    // Units that have WEAKENING_AURA themselves cannot be weakened. Weakened units
                    // also get their movement points reset.
                    if (system().checkEnemy(unit, nearby) && !system().checkUnitAbility(nearby, ZetUnitAbility.WEAKENING_AURA)) {
                        system().setUnitStatus(nearby, ZetUnitStatus.WEAKENED, game().rule.roundsWeaken, false);
                        system().resetUnitMovPoint(nearby);
                    }
                }
            }
        }

        //tomb effect
        if (map().tombCheck(x, y)) {
            // Entering a tomb removes it and hurts the unit by calcTombDamage.
            map().tombSet(x, y, -1, EngineGlobalConst.TEAM_NULL);
            hp_total -= system().calcTombDamage(unit);
        }
        int real_heal = system().validateHitPointChange(unit, hp_total);
        if (real_heal != 0) {
            self_change = new PositionedValue(x, y, real_heal);
        }
        boolean unit_alive = true;
        if (self_change != null) {
            auras.add(self_change);
        }
        if (auras.size() > 0) {
            Set<ZetUnit> killed = cmdChangeHp(auras, unit.team);
            unit_alive = system().checkUnitAlive(unit);
            // Kill experience is added up over every unit killed in this batch and queued as one
            // changeExp command.
            if (killed.size() > 0 && unit_alive) {
                for (ZetUnit dead_unit : killed) {
                    exp_total += getKillExp(unit, dead_unit);
                }
                controlUnit().executeCommandNext(ZetCommand.changeExp(x, y, exp_total));
            }
        }
        // Dead units trigger no standby callback.
        if (unit_alive) {
            controller().onUnitStandby(unit);
        }
    }

    /**
     * Does the start-of-turn upkeep for each unit on the map. The changes are collected first and
     * applied in one cmdChangeHp after the loop, so no unit is destroyed while _positionsUnit is
     * being walked.
     */
    void cmdPostTurnStart() {
        int turn_team = game().currentTeam;
        Set<PositionedValue> hp_change = new HashSet<>();
        for (Position position : map()._positionsUnit) {
            ZetUnit u = system().getUnit(position);
            int u_team = u.team;
            int hp_amount = 0;
            if (u_team == turn_team) {
                // A unit of the current team with a negative status standing on a temple has its
                // status cleared; otherwise the status is advanced by updateUnitStatus.
                if (system().getUnitStatus(u).negative && system().getTileDef(u.position).type == EngineGlobalConst.TILE_TYPE_TEMPLE) {
                    system().setUnitStatus(u, ZetUnitStatus.NONE, 0, true);
                } else {
                    system().updateUnitStatus(u);
                }
                system().resetUnit(u);
                hp_amount += system().calcTileHeal(u);
                // Poison heals UNDEAD units. Other units instead take the poison damage, which
                // replaces the tile heal added above.
                if (system().getUnitStatus(u) == ZetUnitStatus.POISONED) {
                    if (system().checkUnitAbility(u, ZetUnitAbility.UNDEAD)) {
                        hp_amount += game().rule.damagePoison;
                    } else {
                        hp_amount = -game().rule.damagePoison;
                    }
                }
                int total = system().getUnitTotalHitPoint(u);
                if (system().checkUnitAbility(u, ZetUnitAbility.SELF_REPAIR)) {
                    // Self repair adds a fraction of total hit points, truncated by the cast. For
                    // example, a rate of 0.1 with total 55 adds 5.
                    hp_amount += (int) (total * game().rule.healPercentSelfRepair);
                }
                // Hit points above the total are trimmed back. For example, 120 against a total of
                // 100 subtracts 20.
                if (u.hitPoint > total) {
                    hp_amount -= (u.hitPoint - total);
                }
                hp_amount = system().validateHitPointChange(u, hp_amount);
            } else {
                ZetTileDef tile_def = system().getTileDef(u.position);
                int tile_team = map().tileTeamGet(u.position);
                // A unit from another team standing on a castle owned by the current team takes
                // castle damage, but only if it is an enemy of that castle's owner.
                if (tile_def.type == EngineGlobalConst.TILE_TYPE_CASTLE
                        && turn_team == tile_team
                        && system().checkEnemy(u.team, tile_team)) {
                    hp_amount = system().validateHitPointChange(u, -game().rule.damageCastle);
                }
            }
            if (hp_amount != 0) {
                hp_change.add(new PositionedValue(position.x, position.y, hp_amount));
            }
        }
        if (hp_change.size() > 0) {
            // Team -1 is credited for deaths from upkeep.
            cmdChangeHp(hp_change, -1);
        }
        controller().onTurnStart(game().turn);
    }

    void cmdReinforce(int x, int y, ScriptableReinforcement[] reinforcements) {
        List<ZetUnit> added = new ArrayList<>(reinforcements.length);
        for (ScriptableReinforcement reinforcement : reinforcements) {
            // Occupied spots are skipped. Each unit uses its own position, while the animation
            // starts from the x and y arguments.
            if (system().getUnit(reinforcement.mapX, reinforcement.mapY) == null) {
                added.add(cmdCreateUnit(
                        reinforcement.index, reinforcement.team, reinforcement.mapX, reinforcement.mapY,
                        reinforcement.level, reinforcement.head, reinforcement.code));
            }
        }
        if (added.size() > 0 && isAnimationEnabled()) {
            // Focus goes to the first unit actually created. The animation is skipped when every
            // spot was occupied.
            Position pos = added.iterator().next().position;
            app().fireMapFocusEvent(pos.x, pos.y, true);
            animationController().submitReinforcementAnimation(added, x, y);
        }
    }

    void cmdRemoveUnit(int x, int y) {
        system().removeUnit(x, y);
    }

    /**
     * Swaps the tile for its repaired tile. The result is owned by the neutral team if that tile
     * is capturable, and by nobody otherwise.
     */
    void cmdRepair(int x, int y) {
        ZetTileDef tile_def = system().getTileDef(x, y);
        int team;
        if (system().runtime.tiles[tile_def.repaired_tile].capturable) {
            team = EngineGlobalConst.TEAM_NEUTRAL;
        } else {
            team = EngineGlobalConst.TEAM_NULL;
        }
        cmdChangeTile(tile_def.repaired_tile, team, x, y, MapAnimationPreset.NONE);
        controller().onTileRepaired(x, y);
    }

    /**
     * Ends the unit's activity and returns to selection. CASTLE_CAPTOR and ASSAULT_FORCE units are
     * also marked supported at this point.
     */
    void cmdStandby(int x, int y) {
        ZetUnit unit = assertUnitExistAndGet(x, y);
        unit.standby = true;
        if (system().checkUnitAbility(unit, ZetUnitAbility.CASTLE_CAPTOR) ||
                system().checkUnitAbility(unit, ZetUnitAbility.ASSAULT_FORCE)) {
            unit.supported = true;
        }
        system().setSelectedUnit(null);
        app().setStateCode(ZetState.STATE_SELECT);
        app().fireUnitOperationFinishEvent();
    }

    /**
     * Summoning consumes the tomb at (x, y) before placing the new unit there.
     */
    void cmdSummon(int x, int y, int index, int team, int level) {
        map().tombSet(x, y, -1, EngineGlobalConst.TEAM_NULL);
        system().addUnit(index, team, level, x, y);
        if (isAnimationEnabled()) {
            animationController().submitMapTileAnimation(
                    Collections.singleton(map().positionGet(x, y)), MapAnimationPreset.SUMMON);
        }
    }

    /**
     * Clears the target's standby flag and refills its movement points, while marking it as
     * supported.
     */
    void cmdSupport(int x, int y) {
        ZetUnit unit = assertUnitExistAndGet(x, y);
        unit.standby = false;
        unit.supported = true;
        system().resetUnitMovPoint(unit);
        if (isAnimationEnabled()) {
            animationController().submitMapTileAnimation(
                    Collections.singleton(unit.position), MapAnimationPreset.SPARK);
        }
    }

    /**
     * Resets every unit of the team whose turn is ending; only after that does nextTurn run.
     */
    void cmdTurnEnd() {
        for (Position position : map()._positionsUnit) {
            ZetUnit unit = map().unitGet(position);
            if (unit.team == game().currentTeam) {
                system().resetUnit(unit);
            }
        }
        system().nextTurn();
    }

    /**
     * Income is computed before tombs are updated and before it is added to the team. The
     * turn-start animation plays only for stage numbers below 0 or once the game has started.
     */
    void cmdTurnStart() {
        int turn = game().turn;
        int team = game().currentTeam;
        int income = system().calcTeamIncome(team);
        map().tombUpdate(team);
        system().addTeamIncome(team, income);
        system().setSelectedUnit(null);
        app().setStateCode(ZetState.STATE_SELECT);
        Position position = system().calcTeamFocus(team);
        app().fireMapFocusEvent(position.x, position.y, true);
        if (system().getStageNumber() < 0 || system().checkGameStarted()) {
            if (isAnimationEnabled()) {
                animationController().submitTurnStartAnimation(turn, income);
            }
        }
    }

    /**
     * Checks are done in order and a later failure overwrites an earlier message, so only the last
     * failing check is reported. A missing or inaccessible selected unit, however, throws right
     * away.
     */
    void eventAttack(int tar_x, int tar_y) {
        String error_message = null;
        if (state().code != ZetState.STATE_SELECT && state().code != ZetState.STATE_ACTION) {
            error_message = "Cannot attack in state [" + state().code + "]!";
        }
        ZetUnit unit = assertSelectedUnitAccessibleAndGet();
        int unit_x = unit.position.x;
        int unit_y = unit.position.y;

        if (!system().checkAttack(unit, tar_x, tar_y)) {
            error_message = "Cannot attack from (" + unit_x + ", " + unit_y + ") to (" + tar_x + ", " + tar_y + ")!";
        }

        if (error_message != null) {
            throw new ZetCoreException(ZetCoreCode.EVENT, error_message);
        }

        AttackAnimationPreset animation = system().getUnitAttackAnimation(unit);
        // -1 asks cmdAttack to compute the damage itself.
        controlUnit().submitCommand(ZetCommand.attack(unit_x, unit_y, tar_x, tar_y, -1, animation));
        // Decided when the commands are queued: an empty target cell gets its tile replaced by the
        // destroyed tile, and an occupied one gets a counterattack.
        if (system().getUnit(tar_x, tar_y) == null) {
            ZetTileDef tile_def = system().getTileDef(tar_x, tar_y);
            controlUnit().submitCommand(ZetCommand.changeTile(tile_def.destroyed_tile, EngineGlobalConst.TEAM_NULL, tar_x, tar_y, MapAnimationPreset.DUST));
        } else {
            controlUnit().submitCommand(ZetCommand.counterAttack(unit_x, unit_y, tar_x, tar_y));
        }
        controlUnit().submitCommand(ZetCommand.postAction(unit_x, unit_y));
        // Passes false for focus, while command-driven focus events pass true.
        app().fireMapFocusEvent(tar_x, tar_y, false);
    }

    /**
     * Does nothing once the game has started, so calling it more than once does not queue turn
     * start twice. Stage chapters >= 0 show the stage name and later queue the objectives.
     */
    void eventGameStart() {
        if (!system().checkGameStarted()) {
            String stage_code = system().getStageCode();
            int stage_chapter = system().getStageNumber();
            if (isAnimationEnabled() && stage_chapter >= 0) {
                animationController().submitMessageAnimation(ZetFormatter.stageNameKey(stage_code, stage_chapter), 1f);
            }
            controller().onGameStart();
            controlUnit().submitCommand(ZetCommand.turnStart());
            controlUnit().submitCommand(ZetCommand.postTurnStart());
            if (stage_chapter >= 0) {
                controlUnit().submitCommand(ZetCommand.showObjectives());
            }
            system().setGameStarted();
        }
    }

    /**
     * Same checking pattern as eventAttack; the heal result and any experience are handled by
     * cmdHeal when the queued command runs.
     */
    void eventHeal(int tar_x, int tar_y) {
        String error_message = null;
        if (state().code != ZetState.STATE_SELECT && state().code != ZetState.STATE_ACTION) {
            error_message = "Cannot heal in state [" + state().code + "]!";
        }
        ZetUnit healer = assertSelectedUnitAccessibleAndGet();
        int unit_x = healer.position.x;
        int unit_y = healer.position.y;

        if (!system().checkHeal(healer, tar_x, tar_y)) {
            error_message = "Cannot heal from (" + unit_x + ", " + unit_y + ") to (" + tar_x + ", " + tar_y + ")!";
        }

        if (error_message != null) {
            throw new ZetCoreException(ZetCoreCode.EVENT, error_message);
        }

        controlUnit().submitCommand(ZetCommand.heal(unit_x, unit_y, tar_x, tar_y));
        controlUnit().submitCommand(ZetCommand.postAction(unit_x, unit_y));
        app().fireMapFocusEvent(tar_x, tar_y, false);
    }

    /**
     * A move is allowed from the select state or from either move state. A request from the select
     * state enters the first-move state first, even if the move is then rejected.
     */
    void eventMove(int dest_x, int dest_y) {
        String error_message = null;
        if (state().code != ZetState.STATE_SELECT && state().code != ZetState.STATE_1ST_MOVE &&
                state().code != ZetState.STATE_2ND_MOVE) {
            error_message = "Cannot move in state [" + state().code + "]!";
        }
        ZetUnit selected = assertSelectedUnitAccessibleAndGet();
        int unit_x = selected.position.x;
        int unit_y = selected.position.y;

        if (state().code == ZetState.STATE_SELECT) {
            app().beginFirstMoveState();
        }
        if (!system().checkMovable(selected, dest_x, dest_y)
                || state().OPA.MOV_MAP[dest_x][dest_y] == Integer.MIN_VALUE) {
            error_message = "Cannot move unit from (" + unit_x + ", " + unit_y + ") to (" + dest_x + ", " + dest_y + ")!";
        }
        // A robot-controlled unit flagged static through its code may only "move" onto its own
        // cell.
        if (system().getCurrentTeamType() == EngineGlobalConst.PLAYER_ROBOT
                && game().variables.getBoolean(ZetFormatter.sysUnitStaticKey(selected.code), false)
                && (unit_x != dest_x || unit_y != dest_y)) {
            error_message = "Unit at (" + unit_x + ", " + unit_y + ") is static!";
        }

        if (error_message != null) {
            throw new ZetCoreException(ZetCoreCode.EVENT, error_message);
        }

        controlUnit().submitCommand(ZetCommand.move(unit_x, unit_y, dest_x, dest_y, false));
        controlUnit().submitCommand(ZetCommand.postMove(dest_x, dest_y));
        app().fireMapFocusEvent(dest_x, dest_y, false);
    }

    /**
     * Ending a turn is refused while a unit is stacked. Otherwise turn end, turn start and
     * post-turn-start are queued in that order.
     */
    void eventNextTurn() {
        String error_message = null;
        if (state().code != ZetState.STATE_SELECT && state().code != ZetState.STATE_1ST_MOVE) {
            error_message = "Cannot end turn in state [" + state().code + "]!";
        }
        if (game().stackedUnit != null) {
            error_message = "Cannot end turn when stacked!";
        }

        if (error_message != null) {
            throw new ZetCoreException(ZetCoreCode.EVENT, error_message);
        }

        controlUnit().submitCommand(ZetCommand.turnEnd());
        controlUnit().submitCommand(ZetCommand.turnStart());
        controlUnit().submitCommand(ZetCommand.postTurnStart());
    }

    /**
     * Occupies the cell the selected unit stands on, shows the occupied banner, then runs the
     * usual post-action step.
     */
    void eventOccupy() {
        String error_message = null;
        if (state().code != ZetState.STATE_SELECT && state().code != ZetState.STATE_ACTION) {
            error_message = "Cannot occupy in state [" + state().code + "]!";
        }
        ZetUnit unit = assertSelectedUnitAccessibleAndGet();
        int x = unit.position.x;
        int y = unit.position.y;
        if (!system().checkOccupy(unit, x, y)) {
            error_message = "Cannot occupy at (" + x + ", " + y + ")!";
        }

        if (error_message != null) {
            throw new ZetCoreException(ZetCoreCode.EVENT, error_message);
        }

        controlUnit().submitCommand(ZetCommand.occupy(x, y, unit.team));
        controlUnit().submitCommand(ZetCommand.bannerMessage(EngineGlobalConst.SYS_KEY_MSG_OCCUPIED, 0.5f));
        controlUnit().submitCommand(ZetCommand.postAction(x, y));
        app().fireMapFocusEvent(x, y, false);
    }

    /**
     * Recruiting acts at once instead of through commands. It adds the unit or restores the
     * commander, charges its price, selects it and enters the first-move state.
     */
    void eventRecruit(int index, int recruit_x, int recruit_y) {
        String error_message = null;
        if (game().stackedUnit != null) {
            error_message = "Cannot recruit when stacked!";
        }
        if (state().code != ZetState.STATE_SELECT && state().code != ZetState.STATE_1ST_MOVE) {
            error_message = "Cannot recruit in state [" + state().code + "]!";
        }
        if (!system().checkRecruit(index, recruit_x, recruit_y)) {
            error_message = "Cannot recruit #" + index + " at (" + recruit_x + ", " + recruit_y + ")!";
        }

        if (error_message != null) {
            throw new ZetCoreException(ZetCoreCode.EVENT, error_message);
        }

        int team = game().currentTeam;
        ZetUnit unit;
        if (system().checkCommanderIndex(index)) {
            unit = system().restoreCommander(team, recruit_x, recruit_y);
        } else {
            unit = system().addUnit(index, team, 0, recruit_x, recruit_y);
        }
        int price = system().getUnitPrice(index, team);
        system().changeTeamGold(team, -price);
        system().setSelectedUnit(unit);
        app().beginFirstMoveState();
        controller().onUnitRecruited(unit);
        app().fireMapFocusEvent(recruit_x, recruit_y, false);
    }

    /**
     * Same flow as eventOccupy, using repair commands and the repaired banner.
     */
    void eventRepair() {
        String error_message = null;
        if (state().code != ZetState.STATE_SELECT && state().code != ZetState.STATE_ACTION) {
            error_message = "Cannot repair in state [" + state().code + "]!";
        }
        ZetUnit unit = assertSelectedUnitAccessibleAndGet();
        int x = unit.position.x;
        int y = unit.position.y;
        if (!system().checkRepair(unit, x, y)) {
            error_message = "Cannot repair at (" + x + ", " + y + ")!";
        }

        if (error_message != null) {
            throw new ZetCoreException(ZetCoreCode.EVENT, error_message);
        }

        controlUnit().submitCommand(ZetCommand.repair(x, y));
        controlUnit().submitCommand(ZetCommand.bannerMessage(EngineGlobalConst.SYS_KEY_MSG_REPAIRED, 0.5f));
        controlUnit().submitCommand(ZetCommand.postAction(x, y));
        app().fireMapFocusEvent(x, y, false);
    }

    /**
     * Undoes a move while in the action state. The unit goes straight back to positionStarting
     * with full movement and can move again.
     */
    void eventReverse() {
        String error_message = null;
        if (state().code != ZetState.STATE_ACTION) {
            error_message = "Cannot reverse in state [" + state().code + "]!";
        }
        if (state().positionStarting == null) {
            error_message = "Cannot reverse, no starting position found!";
        }

        if (error_message != null) {
            throw new ZetCoreException(ZetCoreCode.EVENT, error_message);
        }

        ZetUnit unit = assertSelectedUnitAccessibleAndGet();
        int x = state().positionStarting.x;
        int y = state().positionStarting.y;
        system().moveUnit(unit.position.x, unit.position.y, x, y);
        system().resetUnitMovPoint(unit);
        app().beginFirstMoveState();
        app().fireMapFocusEvent(x, y, false);
    }

    /**
     * While a unit is stacked, only the stacked unit's cell may be selected.
     */
    void eventSelect(int x, int y, boolean show_movable) {
        String error_message = null;
        if (state().code != ZetState.STATE_SELECT && state().code != ZetState.STATE_1ST_MOVE) {
            error_message = "Cannot select in state [" + state().code + "]!";
        }
        if (game().stackedUnit != null && !game().stackedUnit.position.equals(x, y)) {
            error_message = "Cannot select when stacked!";
        }

        if (error_message != null) {
            throw new ZetCoreException(ZetCoreCode.EVENT, error_message);
        }

        ZetUnit unit = assertUnitAccessibleAndGet(x, y);
        app().setStateCode(ZetState.STATE_SELECT);
        system().setSelectedUnit(unit);
        // Only human players in show_movable mode enter the first-move state on selection.
        if (system().getCurrentTeamType() == EngineGlobalConst.PLAYER_HUMAN
                && show_movable) {
            app().beginFirstMoveState();
        }
        app().fireMapFocusEvent(x, y, false);
    }

    /**
     * Has no state check: it queues standby and post-standby for the selected unit wherever it
     * stands.
     */
    void eventStandby() {
        ZetUnit unit = assertSelectedUnitAccessibleAndGet();
        controlUnit().submitCommand(ZetCommand.standby(unit.position.x, unit.position.y));
        controlUnit().submitCommand(ZetCommand.postStandby(unit.position.x, unit.position.y));
        app().fireMapFocusEvent(unit.position.x, unit.position.y, false);
    }

    void eventSummon(int x, int y) {
        String error_message = null;
        if (state().code != ZetState.STATE_SELECT && state().code != ZetState.STATE_ACTION) {
            error_message = "Cannot summon in state [" + state().code + "]!";
        }
        ZetUnit summoner = assertSelectedUnitAccessibleAndGet();
        int unit_x = summoner.position.x;
        int unit_y = summoner.position.y;

        if (!system().checkSummon(summoner, x, y)) {
            error_message = "Cannot summon from (" + unit_x + ", " + unit_y + ") at (" + x + ", " + y + ")!";
        }

        if (error_message != null) {
            throw new ZetCoreException(ZetCoreCode.EVENT, error_message);
        }

        // The summoned unit type comes from the rules; it takes the summoner's team and level, and
        // the summoner earns expSummon.
        controlUnit().submitCommand(ZetCommand.summon(x, y, game().rule.indexSummoned, summoner.team, summoner._level));
        controlUnit().submitCommand(ZetCommand.changeExp(unit_x, unit_y, game().rule.expSummon));
        controlUnit().submitCommand(ZetCommand.postAction(unit_x, unit_y));
        app().fireMapFocusEvent(x, y, false);
    }

    /**
     * Queues support on the target, expSupport for the supporting unit, then that unit's
     * post-action step.
     */
    void eventSupport(int x, int y) {
        String error_message = null;
        if (state().code != ZetState.STATE_SELECT && state().code != ZetState.STATE_ACTION) {
            error_message = "Cannot support in state [" + state().code + "]!";
        }
        ZetUnit unit = assertSelectedUnitAccessibleAndGet();
        int unit_x = unit.position.x;
        int unit_y = unit.position.y;

        if (!system().checkSupport(unit, x, y)) {
            error_message = "Cannot support from (" + unit_x + ", " + unit_y + ") at (" + x + ", " + y + ")!";
        }

        if (error_message != null) {
            throw new ZetCoreException(ZetCoreCode.EVENT, error_message);
        }

        controlUnit().submitCommand(ZetCommand.support(x, y));
        controlUnit().submitCommand(ZetCommand.changeExp(unit_x, unit_y, game().rule.expSupport));
        controlUnit().submitCommand(ZetCommand.postAction(unit_x, unit_y));
        app().fireMapFocusEvent(x, y, false);
    }

    /**
     * Destroys the surrendering team outright. If no winner is set afterwards, eventNextTurn is
     * called, which checks state and stacking again before queuing the turn change.
     */
    void eventSurrender() {
        String error_message = null;
        if (state().code != ZetState.STATE_SELECT && state().code != ZetState.STATE_1ST_MOVE) {
            error_message = "Cannot surrender in state [" + state().code + "]!";
        }
        if (game().stackedUnit != null) {
            error_message = "Cannot surrender when stacked!";
        }

        if (error_message != null) {
            throw new ZetCoreException(ZetCoreCode.EVENT, error_message);
        }

        int team = game().currentTeam;
        system().destroyTeam(team);
        controller().onTeamDestroyed(team);
        if (game().winner < 0) {
            eventNextTurn();
        }
    }

    private AnimationController animationController() {
        return zet.app.AC;
    }

    /**
     * Cells off the map get nothing. A cell at range 0 or 2 from the destination gets the f_side
     * unit, and range 1 gets f_center; any other range adds nothing.
     */
    private void addFlagCarryUnit(int x, int y, int x_dest, int y_dest, int f_center, int f_side, int f_team) {
        if (map().boundsCheck(x, y)) {
            if (system().getRange(x, y, x_dest, y_dest) == 0) {
                system().addUnit(f_side, f_team, 0, x, y);
            }
            if (system().getRange(x, y, x_dest, y_dest) == 1) {
                system().addUnit(f_center, f_team, 0, x, y);
            }
            if (system().getRange(x, y, x_dest, y_dest) == 2) {
                system().addUnit(f_side, f_team, 0, x, y);
            }
        }
    }

    private ZetAppInterface app() {
        return zet.app;
    }

    /**
     * Throws ASSERT when nothing is selected; otherwise the selected unit must also pass the
     * accessibility check.
     */
    private ZetUnit assertSelectedUnitAccessibleAndGet() {
        Position selected = system().state.positionSelected;
        if (selected == null) {
            throw new ZetCoreException(ZetCoreCode.ASSERT, "No unit is selected!");
        }
        return assertUnitAccessibleAndGet(selected.x, selected.y);
    }

    /**
     * Throws ASSERT when checkUnitAccessible rejects the unit at (x, y), which may be none.
     */
    private ZetUnit assertUnitAccessibleAndGet(int x, int y) {
        ZetUnit unit = zet.system.getUnit(x, y);
        if (!zet.system.checkUnitAccessible(unit)) {
            throw new ZetCoreException(ZetCoreCode.ASSERT, "Unit at (" + x + ", " + y + ") not accessible!");
        }
        return unit;
    }

    /**
     * Checks only that a unit exists, not whether the current team may use it.
     */
    private ZetUnit assertUnitExistAndGet(int x, int y) {
        ZetUnit unit = zet.system.getUnit(x, y);
        if (unit == null) {
            throw new ZetCoreException(ZetCoreCode.ASSERT, "No unit at (" + x + ", " + y + ")!");
        }
        return unit;
    }

    private ZetStageController controller() {
        return zet.controller;
    }

    private ZetControlUnit controlUnit() {
        return zet.CU;
    }

    private ZetGame game() {
        return zet.system.game;
    }

    /**
     * The stage controller may override kill experience. A result of 0 or less falls back to
     * rule.expKill, so an override of 0 gives expKill and 25 gives 25.
     */
    private int getKillExp(ZetUnit u1, ZetUnit u2) {
        int score = zet.controller.overrideKillExp(u1, u2);
        return score <= 0 ? game().rule.expKill : score;
    }

    private boolean isAnimationEnabled() {
        return zet.app.isAnimationEnabled();
    }

    private ZetMap map() {
        return zet.system.map;
    }

    private ZetState state() {
        return zet.system.state;
    }

    private ZetSystem system() {
        return zet.system;
    }
}
