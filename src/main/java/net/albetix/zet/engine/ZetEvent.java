/*
 * Describes one game-level request as an op plus int arguments, which ZetControlUnit queues and
 * runs through executeEvent, reading each argument back by index with arg. The static factories
 * fix the argument order, and custom lets code outside the package build any op with any
 * arguments.
 */
package net.albetix.zet.engine;

public class ZetEvent {

    public enum Op {
        ATTACK, GAME_START, HEAL, MOVE, NEXT_TURN, NONE, OCCUPY, RECRUIT, REPAIR,
        REVERSE, SELECT, STANDBY, SUMMON, SUPPORT, SURRENDER
    }

    public final Op op;

    /**
     * Positional int arguments, with booleans stored as 1 or 0.
     */
    private int[] args;

    private ZetEvent(Op op, int... args) {
        this.op = op;
        this.args = args;
    }

    int arg(int i) {
        try {
            return args[i];
        } catch (IndexOutOfBoundsException | NullPointerException e) {
            // An out-of-range index becomes a ZetCoreException with the EVENT code and "BAI-" plus
            // the index, as with arg(0) on a gameStart event, which stores no arguments.
            throw new ZetCoreException(ZetCoreCode.EVENT, "BAI-" + i, e);
        }
    }

    public static ZetEvent custom(Op op, int... args) {
        // The argument count is not checked here, so too few arguments only fail when the handler
        // reads them.
        return new ZetEvent(op, args);
    }

    static ZetEvent attack(int attacker_index, int defender_index) {
        return new ZetEvent(Op.ATTACK, attacker_index, defender_index);
    }

    static ZetEvent gameStart() {
        return new ZetEvent(Op.GAME_START);
    }

    static ZetEvent heal(int healer_index, int patient_index) {
        return new ZetEvent(Op.HEAL, healer_index, patient_index);
    }

    static ZetEvent move(int unit_index, int destination) {
        return new ZetEvent(Op.MOVE, unit_index, destination);
    }

    static ZetEvent nextTurn() {
        return new ZetEvent(Op.NEXT_TURN);
    }

    static ZetEvent occupy() {
        return new ZetEvent(Op.OCCUPY);
    }

    static ZetEvent recruit(int unit_type, int spawn, int cost) {
        return new ZetEvent(Op.RECRUIT, unit_type, spawn, cost);
    }

    static ZetEvent repair() {
        return new ZetEvent(Op.REPAIR);
    }

    static ZetEvent reverse() {
        return new ZetEvent(Op.REVERSE);
    }

    static ZetEvent select(int selector_index, int selected, boolean over_action) {
        return new ZetEvent(Op.SELECT, selector_index, selected, over_action ? 1 : 0);
    }

    static ZetEvent standby() {
        return new ZetEvent(Op.STANDBY);
    }

    static ZetEvent summon(int summoner_index, int cost) {
        return new ZetEvent(Op.SUMMON, summoner_index, cost);
    }

    static ZetEvent support(int supporter_index, int supported) {
        return new ZetEvent(Op.SUPPORT, supporter_index, supported);
    }

    static ZetEvent surrender() {
        return new ZetEvent(Op.SURRENDER);
    }

}
