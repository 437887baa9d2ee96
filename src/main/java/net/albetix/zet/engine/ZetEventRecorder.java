/*
 * Turns the stream of submitted game events into a queue of ZetAction records. A SELECT begins a
 * pending unit action, and MOVE plus one of ATTACK, SUMMON, HEAL, SUPPORT, OCCUPY, REPAIR or
 * STANDBY fill in its positions and op. collect() packs that pending state into one regular action
 * and clears it. RECRUIT, NEXT_TURN and SURRENDER flush the pending action first and then append
 * their own action. dump() drains the queue, and shouldSync() reports whether it currently ends
 * with an end-turn action.
 */
package net.albetix.zet.engine;

import java.util.ArrayList;
import java.util.List;

import net.albetix.zet.engine.system.Position;

/**
 * Queue command actions, pack them into sync-able actions
 */
public final class ZetEventRecorder {

    /**
     * Shared zero-length result that dump returns when nothing is queued, so no new array is
     * allocated.
     */
    private static final ZetAction[] EMPTY_ACTIONS = new ZetAction[0];

    private final List<ZetAction> actions = new ArrayList<>();

    /**
     * Pending state for the action being built; all of it is cleared by resetActionCache after
     * each collect.
     */
    private Position positionUnit, positionTarget, positionMove;

    /**
     * Set only by a MOVE that arrives after an op has been chosen, so it records a move made after
     * acting.
     */
    private Position position2ndMove;

    /**
     * NONE means no op is pending; collect emits an action only when this holds another op.
     */
    private ZetEvent.Op event = ZetEvent.Op.NONE;

    /**
     * While false, submit ignores events and collect returns without touching the pending state.
     */
    public boolean enabled = false;

    /**
     * A selected unit that only moved, with no op, is dropped here without producing an action.
     * When no MOVE came, the unit's own position is used as its move target, so the action is
     * recorded in place.
     */
    public void collect() {
        if (!enabled) return;
        if (event != ZetEvent.Op.NONE) {
            if (positionMove == null) positionMove = positionUnit;
            var action = ZetAction.createRegular(positionUnit, positionMove, positionTarget, event);
            if (position2ndMove != null) {
                action.secondMoveX = position2ndMove.x;
                action.secondMoveY = position2ndMove.y;
            }
            actions.add(action);
        }
        resetActionCache();
    }

    /**
     * Flushes the pending action before draining, so it is included in the returned array, and the
     * queue is left empty.
     */
    public ZetAction[] dump() {
        collect();
        if (actions.size() == 0) {
            return EMPTY_ACTIONS;
        } else {
            ZetAction[] array = get();
            actions.clear();
            return array;
        }
    }

    /**
     * Returns a snapshot of the queued actions without clearing them.
     */
    public ZetAction[] get() {
        ZetAction[] array = new ZetAction[actions.size()];
        return actions.toArray(array);
    }

    public void reset() {
        actions.clear();
        resetActionCache();
    }

    /**
     * Flushes the pending action first, then checks only the last entry: for example, the queue
     * [regular, end-turn] gives true. The queue is not drained.
     */
    public boolean shouldSync() {
        collect();
        if (actions.size() > 0) {
            return actions.get(actions.size() - 1).event == ZetEvent.Op.NEXT_TURN;
        } else {
            return false;
        }
    }

    void submit(ZetEvent event) {
        if (!enabled) return;
        switch (event.op) {
            case SELECT: {
                int x = event.arg(0);
                int y = event.arg(1);
                // Selecting another unit closes whatever action the previous unit had pending.
                collect();
                positionUnit = new Position(x, y);
                break;
            }
            case MOVE: {
                int mx = event.arg(0);
                int my = event.arg(1);
                // For example, MOVE(3,4), ATTACK(5,5), MOVE(5,4) records (3,4) as the move and
                // (5,4) as the second move.
                if (this.event == ZetEvent.Op.NONE) {
                    positionMove = new Position(mx, my);
                } else {
                    position2ndMove = new Position(mx, my);
                }
                break;
            }
            case ATTACK: {
                int tx = event.arg(0);
                int ty = event.arg(1);
                positionTarget = new Position(tx, ty);
                this.event = ZetEvent.Op.ATTACK;
                break;
            }
            case SUMMON: {
                int tx = event.arg(0);
                int ty = event.arg(1);
                positionTarget = new Position(tx, ty);
                this.event = ZetEvent.Op.SUMMON;
                break;
            }
            case HEAL: {
                int tx = event.arg(0);
                int ty = event.arg(1);
                positionTarget = new Position(tx, ty);
                this.event = ZetEvent.Op.HEAL;
                break;
            }
            case SUPPORT: {
                int tx = event.arg(0);
                int ty = event.arg(1);
                positionTarget = new Position(tx, ty);
                this.event = ZetEvent.Op.SUPPORT;
                break;
            }
            // These ops carry no target, so only the op itself is recorded.
            case OCCUPY:
            case REPAIR:
            case STANDBY: {
                this.event = event.op;
                break;
            }
            case RECRUIT: {
                int unitCode = event.arg(0);
                int x = event.arg(1);
                int y = event.arg(2);
                collect();
                // The pending unit is set to the recruit tile, so an op submitted next without a
                // SELECT is recorded for that tile.
                positionUnit = new Position(x, y);
                actions.add(ZetAction.createRecruit(new Position(x, y), unitCode));
                break;
            }
            case NEXT_TURN: {
                collect();
                actions.add(ZetAction.createEndTurn());
                break;
            }
            case SURRENDER: {
                collect();
                actions.add(ZetAction.createSurrender());
                break;
            }
        }
    }

    private void resetActionCache() {
        positionUnit = null;
        positionTarget = null;
        positionMove = null;
        position2ndMove = null;
        event = ZetEvent.Op.NONE;
    }

}
