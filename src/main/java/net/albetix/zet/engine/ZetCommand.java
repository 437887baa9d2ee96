/*
 * Describes one deferred engine action as an operation tag plus a positional argument array, so
 * that ZetControlUnit can queue actions and run them later against the logic unit. Each static
 * factory fixes the order in which its values are stored, and ZetControlUnit.executeCommand reads
 * them back by the same indices through arg, so a factory and its switch case must change
 * together. Primitive values are boxed on the way in, and collections are flattened to typed
 * arrays that the dispatcher turns back into lists.
 */
package net.albetix.zet.engine;

import java.util.Collection;

import net.albetix.zet.engine.animation.AttackAnimationPreset;
import net.albetix.zet.engine.animation.MapAnimationPreset;
import net.albetix.zet.engine.stage.DialogMessage;
import net.albetix.zet.engine.stage.ScriptableReinforcement;
import net.albetix.zet.engine.system.Position;
import net.albetix.zet.engine.system.PositionedValue;

/**
 * Instances come only from the static factories because the constructor is private, and the op and
 * the array reference cannot be reassigned after construction.
 */
class ZetCommand {

    /**
     * Every constant has a case in ZetControlUnit.executeCommand, where NONE is accepted and does
     * nothing.
     */
    public enum Op {
        ATTACK, BANNER_MESSAGE, CARRY_FLAG, CARRY_UNIT, CHANGE_EXP, CHANGE_HP,
        CHANGE_TILE, CHANGE_UNIT_TEAM, COUNTER_ATTACK, CREATE_UNIT, DESTROY_UNITS,
        DIALOG_MESSAGE, DIVINE_JUDGEMENT, FOCUS, HEAL, MOVE, MOVE_OVER, NONE, OCCUPY,
        POST_ACTION, POST_MOVE, POST_STANDBY, POST_TURN_START,
        REINFORCE, REMOVE_UNIT, REPAIR, SHOW_OBJECTIVES, STANDBY, SUMMON,
        SUPPORT, TURN_END, TURN_START
    }

    /**
     * Package-visible so the dispatcher can switch on it without going through arg.
     */
    final Op op;
    /**
     * Holds the factory arguments in call order, with int, float and boolean values boxed as
     * Integer, Float and Boolean.
     */
    private final Object[] args;

    private ZetCommand(Op op, Object... args) {
        this.op = op;
        this.args = args;
    }

    <T> T arg(int i) {
        // The cast to T is unchecked, so the caller picks T, as in command.<Integer>arg(0), and it
        // must match the boxed type stored at that index.
        try {
            return (T) args[i];
        } catch (IndexOutOfBoundsException | NullPointerException e) {
            // An index past the stored count, or a missing array, becomes a ZetCoreException with
            // the COMMAND code and the message "BAI-" plus the index, with the original exception
            // as its cause. For example, arg(2) on a FOCUS command, which stores only x and y,
            // gives "BAI-2".
            throw new ZetCoreException(ZetCoreCode.COMMAND, "BAI-" + i, e);
        } catch (ClassCastException e) {
            throw new ZetCoreException(ZetCoreCode.COMMAND, "BAT-" + i, e);
        }
    }

    /**
     * Stored at indices 0 to 5 as attacker x, attacker y, defender x, defender y, damage and
     * animation preset.
     */
    static ZetCommand attack(int attacker_x, int attacker_y, int defender_x, int defender_y, int damage,
                             AttackAnimationPreset animation) {
        return new ZetCommand(Op.ATTACK, attacker_x, attacker_y, defender_x, defender_y, damage, animation);
    }

    /**
     * The float delay is boxed to Float, which is the type the BANNER_MESSAGE case reads at index
     * 1.
     */
    static ZetCommand bannerMessage(String text, float delay) {
        return new ZetCommand(Op.BANNER_MESSAGE, text, delay);
    }

    static ZetCommand carryFlag(int start_x, int start_y,
                                int end_x, int end_y,
                                int flag_index, int carrier_index, int carrier_team) {
        return new ZetCommand(Op.CARRY_FLAG, start_x, start_y, end_x, end_y,
                flag_index, carrier_index, carrier_team);
    }


    static ZetCommand carryUnit(int from_x, int from_y,
                                int carrier_index, int carrier_team,
                                int destination_x, int destination_y) {
        return new ZetCommand(Op.CARRY_UNIT, from_x, from_y, carrier_index,
                carrier_team, destination_x, destination_y);
    }

    static ZetCommand changeExp(int x, int y, int exp) {
        return new ZetCommand(Op.CHANGE_EXP, x, y, exp);
    }

    static ZetCommand changeHp(int x, int y, int hp, int team) {
        // A single change is wrapped in a one-element array so both changeHp overloads store the
        // same layout: PositionedValue[] at 0 and team at 1.
        PositionedValue value = new PositionedValue(x, y, hp);
        return new ZetCommand(Op.CHANGE_HP, new PositionedValue[]{value}, team);
    }

    static ZetCommand changeHp(Collection<PositionedValue> changes, int team) {
        // The elements are copied into a new array here, so adding to or removing from the
        // caller's collection later does not change the queued command.
        PositionedValue[] value_list = changes.toArray(new PositionedValue[changes.size()]);
        return new ZetCommand(Op.CHANGE_HP, value_list, team);
    }

    static ZetCommand changeTile(int index, int team, int x, int y,
                                 MapAnimationPreset animation) {
        return new ZetCommand(Op.CHANGE_TILE, index, team, x, y,
                animation);
    }

    static ZetCommand changeUnitTeam(int x, int y, int team, boolean reset_status) {
        return new ZetCommand(Op.CHANGE_UNIT_TEAM, x, y, team, reset_status);
    }

    static ZetCommand counterAttack(int attacker_x, int attacker_y,
                                    int defender_x, int defender_y) {
        return new ZetCommand(Op.COUNTER_ATTACK, attacker_x, attacker_y,
                defender_x, defender_y);
    }

    static ZetCommand createUnit(int index, int team, int x, int y, int level,
                                 int head, String code) {
        return new ZetCommand(Op.CREATE_UNIT, index, team, x, y, level, head, code);
    }

    static ZetCommand destroyUnits(Collection<Position> positions, int attacker_team,
                                   boolean create_tomb) {
        // The positions are copied into an array in the same way as in changeHp. Index 0 holds the
        // positions, 1 the attacker team and 2 the tomb flag.
        Position[] position_list = positions.toArray(new Position[positions.size()]);
        return new ZetCommand(Op.DESTROY_UNITS, position_list, attacker_team, create_tomb);
    }

    static ZetCommand dialogMessage(DialogMessage message) {
        return new ZetCommand(Op.DIALOG_MESSAGE, message);
    }

    static ZetCommand divineJudgement(int team, int x, int y, int damage, boolean reduce_level) {
        return new ZetCommand(Op.DIVINE_JUDGEMENT, team, x, y, damage, reduce_level);
    }

    static ZetCommand focus(int x, int y) {
        return new ZetCommand(Op.FOCUS, x, y);
    }

    static ZetCommand heal(int healer_x, int healer_y, int patient_x,
                           int patient_y) {
        return new ZetCommand(Op.HEAL, healer_x, healer_y, patient_x, patient_y);
    }

    static ZetCommand move(int from_x, int from_y, int to_x, int to_y, boolean force_move) {
        return new ZetCommand(Op.MOVE, from_x, from_y, to_x, to_y, force_move);
    }

    static ZetCommand moveOver(int index, int team,
                               int level, int from_x,
                               int from_y, int to_x, int to_y) {
        return new ZetCommand(Op.MOVE_OVER, index, team, level,
                from_x, from_y, to_x, to_y);
    }

    static ZetCommand occupy(int x, int y, int team) {
        return new ZetCommand(Op.OCCUPY, x, y, team);
    }

    static ZetCommand postAction(int x, int y) {
        return new ZetCommand(Op.POST_ACTION, x, y);
    }

    static ZetCommand postMove(int x, int y) {
        return new ZetCommand(Op.POST_MOVE, x, y);
    }

    static ZetCommand postStandby(int x, int y) {
        return new ZetCommand(Op.POST_STANDBY, x, y);
    }

    /**
     * Ops with no arguments store an empty array, so any arg call on them throws the "BAI-"
     * exception.
     */
    static ZetCommand postTurnStart() {
        return new ZetCommand(Op.POST_TURN_START);
    }

    static ZetCommand reinforce(int x, int y, ScriptableReinforcement... reinforcements) {
        // Because x and y are passed alongside it, the reinforcements array is stored whole as the
        // single element at index 2, not spread out, which matches the ScriptableReinforcement[]
        // read there.
        return new ZetCommand(Op.REINFORCE, x, y, reinforcements);
    }

    static ZetCommand removeUnit(int x, int y) {
        return new ZetCommand(Op.REMOVE_UNIT, x, y);
    }

    static ZetCommand repair(int x, int y) {
        return new ZetCommand(Op.REPAIR, x, y);
    }

    static ZetCommand showObjectives() {
        return new ZetCommand(Op.SHOW_OBJECTIVES);
    }

    static ZetCommand standby(int x, int y) {
        return new ZetCommand(Op.STANDBY, x, y);
    }

    static ZetCommand summon(int x, int y, int unit_type, int team, int level) {
        return new ZetCommand(Op.SUMMON, x, y, unit_type, team, level);
    }

    static ZetCommand support(int x, int y) {
        return new ZetCommand(Op.SUPPORT, x, y);
    }

    static ZetCommand turnEnd() {
        return new ZetCommand(Op.TURN_END);
    }

    static ZetCommand turnStart() {
        return new ZetCommand(Op.TURN_START);
    }
}
