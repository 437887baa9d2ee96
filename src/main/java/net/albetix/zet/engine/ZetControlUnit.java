/*
 * Drives the game forward by running queued commands and events against the logic unit on each
 * update call. Events enter at the back of their queue through submitEvent, and commands enter at
 * the back through submitCommand or at the front through executeCommandNext. Each update first
 * passes checkDelay, then drains commands if any are queued and only otherwise runs events, with
 * the logic unit's executing flag set for the duration. Both loops stop while the app is
 * animating, and events also wait while a message is showing, so a later update resumes where the
 * previous one stopped.
 */
package net.albetix.zet.engine;

import java.util.Arrays;
import java.util.LinkedList;

import net.albetix.zet.engine.animation.AttackAnimationPreset;
import net.albetix.zet.engine.animation.MapAnimationPreset;
import net.albetix.zet.engine.stage.DialogMessage;
import net.albetix.zet.engine.stage.ScriptableReinforcement;
import net.albetix.zet.engine.system.Position;
import net.albetix.zet.engine.system.PositionedValue;

/**
 * Reaches the app, logic unit and system through the Zet instance, using the private accessors at
 * the end.
 */
class ZetControlUnit {

    private final Zet zet;

    /**
     * Events waiting to run, oldest first. One event runs at a time, and the commands it produces
     * are drained before the next one starts.
     */
    private final LinkedList<ZetEvent> EventQueue;
    private final LinkedList<ZetCommand> CommandQueue;
    /**
     * Delay accumulated by checkDelay from the update steps while an event is held back, and reset
     * to 0 when that event is released.
     */
    private float time;

    ZetControlUnit(Zet instance) {
        zet = instance;
        EventQueue = new LinkedList<>();
        CommandQueue = new LinkedList<>();
        time = 0;
    }

    void executeCommandNext(ZetCommand command) {
        // Puts the command ahead of everything queued, so it runs at the next command step. Two
        // calls in a row run in reverse order, the later one first.
        CommandQueue.addFirst(command);
    }

    boolean isProcessing() {
        // True while work remains in either queue, even when that work is blocked by animation or
        // a message.
        return EventQueue.size() > 0 || CommandQueue.size() > 0;
    }

    void reset() {
        // Drops pending work without running it, and time keeps its value.
        EventQueue.clear();
        CommandQueue.clear();
    }

    void skip() {
        // Remembers the animation flag so it can be restored after the forced step.
        boolean animation_enabled = app().isAnimationEnabled();
        app().setAnimationEnabled(false);
        // Setting time to 1.0 makes checkDelay take its time >= 0.25 branch at once, so a held
        // event is released, and time reset to 0, in this single update instead of waiting.
        time = 1.0f;
        update(1.0f);
        app().setAnimationEnabled(animation_enabled);
    }

    void submitCommand(ZetCommand command) {
        CommandQueue.addLast(command);
    }

    void submitEvent(ZetEvent event) {
        EventQueue.addLast(event);
        app().fireEventSubmitEvent(event);
    }

    void update(float t) throws ZetCoreException {
        // When checkDelay returns false nothing runs this frame, and t has only been added to the
        // delay.
        if (checkDelay(t)) {
            try {
                // executing stays true during all logic-unit calls of this step, and the finally
                // block clears it even when a ZetCoreException escapes.
                logicUnit().executing = true;
                // Commands come first, and events run only once the command queue is empty, so an
                // event never starts while commands from an earlier one are still pending.
                if (CommandQueue.size() > 0) {
                    executeCommands();
                } else if (EventQueue.size() > 0) {
                    executeEvents();
                }
            } finally {
                logicUnit().executing = false;
            }
        }
    }

    private void executeCommand(ZetCommand command) {
        // Each case reads its arguments at the indices where the matching ZetCommand factory
        // stored them, and the boxed Integer and Boolean values unbox into the logic unit's
        // parameters.
        switch (command.op) {
            case ATTACK: {
                logicUnit().cmdAttack(command.<Integer>arg(0), command.<Integer>arg(1), command.<Integer>arg(2), command.<Integer>arg(3), command.<Integer>arg(4), command.<AttackAnimationPreset>arg(5));
                break;
            }
            case BANNER_MESSAGE: {
                logicUnit().cmdBannerMessage(command.<String>arg(0), command.<Float>arg(1));
                break;
            }
            case CARRY_FLAG: {
                logicUnit().cmdCarryFlag(command.<Integer>arg(0), command.<Integer>arg(1), command.<Integer>arg(2), command.<Integer>arg(3), command.<Integer>arg(4), command.<Integer>arg(5), command.<Integer>arg(6));
                break;
            }
            case CARRY_UNIT: {
                logicUnit().cmdCarryUnit(command.<Integer>arg(0), command.<Integer>arg(1), command.<Integer>arg(2), command.<Integer>arg(3), command.<Integer>arg(4), command.<Integer>arg(5));
                break;
            }
            case CHANGE_EXP: {
                logicUnit().cmdChangeExp(command.<Integer>arg(0), command.<Integer>arg(1), command.<Integer>arg(2));
                break;
            }
            case CHANGE_HP: {
                // The array stored by either changeHp factory is handed on as a fixed-size list
                // view over that array.
                PositionedValue[] value_list = command.<PositionedValue[]>arg(0);
                logicUnit().cmdChangeHp(Arrays.asList(value_list), command.<Integer>arg(1));
                break;
            }
            case CHANGE_TILE: {
                logicUnit().cmdChangeTile(command.<Integer>arg(0), command.<Integer>arg(1), command.<Integer>arg(2), command.<Integer>arg(3), command.<MapAnimationPreset>arg(4));
                break;
            }
            case CHANGE_UNIT_TEAM: {
                logicUnit().cmdChangeUnitTeam(command.<Integer>arg(0), command.<Integer>arg(1), command.<Integer>arg(2), command.<Boolean>arg(3));
                break;
            }
            case COUNTER_ATTACK: {
                logicUnit().cmdCounterAttack(command.<Integer>arg(0), command.<Integer>arg(1), command.<Integer>arg(2), command.<Integer>arg(3));
                break;
            }
            case CREATE_UNIT: {
                logicUnit().cmdCreateUnit(command.<Integer>arg(0), command.<Integer>arg(1), command.<Integer>arg(2), command.<Integer>arg(3), command.<Integer>arg(4), command.<Integer>arg(5), command.<String>arg(6));
                break;
            }
            case DESTROY_UNITS: {
                Position[] position_list = command.<Position[]>arg(0);
                logicUnit().cmdDestroyUnits(Arrays.asList(position_list), command.<Integer>arg(1), command.<Boolean>arg(2));
                break;
            }
            case DIALOG_MESSAGE: {
                logicUnit().cmdDialogMessage(command.<DialogMessage>arg(0));
                break;
            }
            case DIVINE_JUDGEMENT: {
                logicUnit().cmdDivineJudgement(command.<Integer>arg(0), command.<Integer>arg(1), command.<Integer>arg(2), command.<Integer>arg(3), command.<Boolean>arg(4));
                break;
            }
            case FOCUS: {
                logicUnit().cmdFocus(command.<Integer>arg(0), command.<Integer>arg(1));
                break;
            }
            case HEAL: {
                logicUnit().cmdHeal(command.<Integer>arg(0), command.<Integer>arg(1), command.<Integer>arg(2), command.<Integer>arg(3));
                break;
            }
            case MOVE: {
                logicUnit().cmdMove(command.<Integer>arg(0), command.<Integer>arg(1), command.<Integer>arg(2), command.<Integer>arg(3), command.<Boolean>arg(4));
                break;
            }
            case MOVE_OVER: {
                logicUnit().cmdMoveOver(command.<Integer>arg(0), command.<Integer>arg(1), command.<Integer>arg(2), command.<Integer>arg(3), command.<Integer>arg(4), command.<Integer>arg(5), command.<Integer>arg(6));
                break;
            }
            case OCCUPY: {
                logicUnit().cmdOccupy(command.<Integer>arg(0), command.<Integer>arg(1), command.<Integer>arg(2));
                break;
            }
            case POST_ACTION: {
                logicUnit().cmdPostAction(command.<Integer>arg(0), command.<Integer>arg(1));
                break;
            }
            case POST_MOVE: {
                logicUnit().cmdPostMove(command.<Integer>arg(0), command.<Integer>arg(1));
                break;
            }
            case POST_STANDBY: {
                logicUnit().cmdPostStandby(command.<Integer>arg(0), command.<Integer>arg(1));
                break;
            }
            case POST_TURN_START: {
                logicUnit().cmdPostTurnStart();
                break;
            }
            // NONE is taken from the queue and has no effect.
            case NONE: {
                break;
            }
            case REINFORCE: {
                logicUnit().cmdReinforce(command.<Integer>arg(0), command.<Integer>arg(1), command.<ScriptableReinforcement[]>arg(2));
                break;
            }
            case REMOVE_UNIT: {
                logicUnit().cmdRemoveUnit(command.<Integer>arg(0), command.<Integer>arg(1));
                break;
            }
            case REPAIR: {
                logicUnit().cmdRepair(command.<Integer>arg(0), command.<Integer>arg(1));
                break;
            }
            case SHOW_OBJECTIVES: {
                // This is the only command handled by the app rather than the logic unit.
                app().fireObjectivesRequestEvent();
                break;
            }
            case STANDBY: {
                logicUnit().cmdStandby(command.<Integer>arg(0), command.<Integer>arg(1));
                break;
            }
            case SUMMON: {
                logicUnit().cmdSummon(command.<Integer>arg(0), command.<Integer>arg(1), command.<Integer>arg(2), command.<Integer>arg(3), command.<Integer>arg(4));
                break;
            }
            case SUPPORT: {
                logicUnit().cmdSupport(command.<Integer>arg(0), command.<Integer>arg(1));
                break;
            }
            case TURN_END: {
                logicUnit().cmdTurnEnd();
                break;
            }
            case TURN_START: {
                logicUnit().cmdTurnStart();
                break;
            }
            default: {
                // Every Op constant has a case above, so this is reached only by a constant added
                // to ZetCommand.Op without a matching case here.
                throw new ZetCoreException(ZetCoreCode.COMMAND, "Invalid command [" + command.op.ordinal() + "]!");
            }
        }
    }

    private void executeCommands() {
        // The loop re-reads the queue on every pass, so commands queued during execution are taken
        // in the same call. Once an animation starts, the rest wait for a later update.
        while (CommandQueue.size() > 0 && !app().isAnimating()) {
            // While a message is showing, only a DIALOG_MESSAGE command at the head may run. Any
            // other head command stops the loop and waits, along with everything behind it.
            if (app().isMessaging() && CommandQueue.getFirst().op != ZetCommand.Op.DIALOG_MESSAGE) {
                break;
            }
            // The command is removed before it runs, so one that throws is not retried on the next
            // update.
            ZetCommand command = CommandQueue.removeFirst();
            try {
                executeCommand(command);
            } catch (Exception e) {
                // Any failure, including a ZetCoreException from arg, is wrapped again with the
                // COMMAND code and the op's ordinal, and it propagates out of update.
                throw new ZetCoreException(ZetCoreCode.COMMAND, "CMD-ERROR: #" + command.op.ordinal(), e);
            }
        }
    }

    private void executeEvent(ZetEvent event) {
        // Event arguments are plain ints, passed to the logic unit in the order the ZetEvent
        // factory stored them.
        switch (event.op) {
            case ATTACK: {
                logicUnit().eventAttack(event.arg(0), event.arg(1));
                break;
            }
            case GAME_START: {
                logicUnit().eventGameStart();
                break;
            }
            case HEAL: {
                logicUnit().eventHeal(event.arg(0), event.arg(1));
                break;
            }
            case MOVE: {
                logicUnit().eventMove(event.arg(0), event.arg(1));
                break;
            }
            case NONE: {
                break;
            }
            case NEXT_TURN: {
                logicUnit().eventNextTurn();
                break;
            }
            case OCCUPY: {
                logicUnit().eventOccupy();
                break;
            }
            case RECRUIT: {
                logicUnit().eventRecruit(event.arg(0), event.arg(1), event.arg(2));
                break;
            }
            case REPAIR: {
                logicUnit().eventRepair();
                break;
            }
            case REVERSE: {
                logicUnit().eventReverse();
                break;
            }
            case SELECT: {
                // select encodes its boolean as 1 or 0, and the > 0 test turns it back into a
                // boolean.
                logicUnit().eventSelect(event.arg(0), event.arg(1), event.arg(2) > 0);
                break;
            }
            case STANDBY: {
                logicUnit().eventStandby();
                break;
            }
            case SUMMON: {
                logicUnit().eventSummon(event.arg(0), event.arg(1));
                break;
            }
            case SUPPORT: {
                logicUnit().eventSupport(event.arg(0), event.arg(1));
                break;
            }
            case SURRENDER: {
                logicUnit().eventSurrender();
                break;
            }
            default: {
                // As with commands, every ZetEvent.Op constant is handled above, so only a newly
                // added constant without a case gets here.
                throw new ZetCoreException(ZetCoreCode.EVENT, "Invalid event [" + event.op.ordinal() + "]!");
            }
        }
    }

    private void executeEvents() {
        // Unlike executeCommands, this loop stops for any showing message, whether or not the next
        // item is a dialog.
        while (EventQueue.size() > 0 && !app().isAnimating() && !app().isMessaging()) {
            // The event is removed before it runs, so a failing event is not retried.
            ZetEvent event = EventQueue.removeFirst();
            try {
                executeEvent(event);
            } catch (Exception e) {
                throw new ZetCoreException(ZetCoreCode.EVENT, "EVT-ERROR: #" + event.op.ordinal(), e);
            }
            // Commands produced by the event are drained before the next event. If any remain, the
            // app is animating or messaging, and the loop condition ends this pass.
            executeCommands();
            ZetEvent next_event = EventQueue.peekFirst();
            if (next_event != null) {
                // SELECT, RECRUIT and NEXT_TURN are left for a later update, so each passes
                // checkDelay again. For a queue of MOVE, ATTACK, SELECT, this call runs MOVE and
                // ATTACK with their commands and stops with SELECT at the head.
                if (next_event.op == ZetEvent.Op.SELECT ||
                        next_event.op == ZetEvent.Op.RECRUIT ||
                        next_event.op == ZetEvent.Op.NEXT_TURN) {
                    break;
                }
            }
        }
    }

    // Holds back queued events by 0.25 time units in replays or when the current team is not of type 1.
    private boolean checkDelay(float t) {
        // Trace with steps of 0.1 and a held event at the head: time goes from 0 to 0.1, 0.2 and
        // 0.3 over three calls that return false. The fourth call sees 0.3 >= 0.25, resets time to
        // 0 and returns true.
        boolean ready = true;
        // Debug mode skips the delay entirely.
        if (!zet.debug) {
            // The delay applies only when no commands are pending and an event is waiting.
            if (CommandQueue.size() <= 0 && EventQueue.size() > 0) {
                ZetEvent.Op op = EventQueue.getFirst().op;
                // GAME_START and STANDBY are never held back.
                if (op != ZetEvent.Op.GAME_START &&
                        op != ZetEvent.Op.STANDBY &&
                        (zet.isReplay() || system().getCurrentTeamType() != EngineGlobalConst.PLAYER_HUMAN)) {
                    if (time < 0.25F) {
                        time += t;
                        ready = false;
                    } else {
                        // Resetting here makes each delayed event wait its own 0.25 starting from
                        // zero.
                        time = 0;
                    }
                }
            }
        }
        return ready;
    }

    /**
     * Reads the field on every call, so the accessors always see the Zet instance's current
     * values.
     */
    private ZetAppInterface app() {
        return zet.app;
    }

    private ZetLogicUnit logicUnit() {
        return zet.LU;
    }


    private ZetSystem system() {
        return zet.system;
    }
}
