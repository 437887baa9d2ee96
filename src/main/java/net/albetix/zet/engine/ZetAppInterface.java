/*
 * Bridge between the engine and the host app. The do* methods turn input into events on the
 * control unit's queue. The state helpers change the shared ZetState and tell the listener. The
 * fire* methods report engine progress to the listener and feed the event recorder, and the robot
 * methods create and hand out the robot's next calculation. The animation and dialog controllers
 * may be null; every use checks for that, treating a missing one as not animating and not
 * messaging. The listener is notified of state changes only when no processing or logic execution
 * is under way, so state changes made along the way are not reported one by one.
 */
package net.albetix.zet.engine;

import java.util.Collection;
import java.util.concurrent.Callable;

import net.albetix.zet.engine.animation.AnimationController;
import net.albetix.zet.engine.animation.ZetAnimation;
import net.albetix.zet.engine.game.ZetState;
import net.albetix.zet.engine.game.ZetUnit;
import net.albetix.zet.engine.stage.DialogMessage;
import net.albetix.zet.engine.stage.DialogMessageController;
import net.albetix.zet.engine.util.ZetFormatter;

public class ZetAppInterface {

    private final Zet zet;
    private final ZetRobotProvider robotProvider;

    final AnimationController AC;
    private final DialogMessageController dialogMessageController;

    /**
     * Holds at most one pending robot calculation: startRobotCalculation sets it only while it is
     * null, and consumeRobotTask hands it out and clears it.
     */
    private ZetRobot robotTask;

    /**
     * Gets each submitted event and collects them when a unit operation finishes, but not during a
     * replay or for a remote team's turn.
     */
    public final ZetEventRecorder recorder;

    public ZetListener listener;

    ZetAppInterface(Zet zet, ZetRobotProvider robotProvider,
                    AnimationController animationController, DialogMessageController dialogMessageController) {
        this.robotTask = null;
        this.recorder = new ZetEventRecorder();
        this.listener = null;

        this.zet = zet;
        this.robotProvider = robotProvider;
        this.AC = animationController;
        this.dialogMessageController = dialogMessageController;
    }

    /**
     * Heal computes its target cells with the flag set to true; attack, summon and support use
     * false. An unknown action code leaves the state untouched but may still notify the listener.
     */
    public void beginActionState(int action) {
        ZetUnit unit = system().getSelectedUnit();
        if (action == ZetState.ACTION_ATTACK || action == ZetState.ACTION_SUMMON) {
            system().calcActionPositions(unit, false, state().OPA);
            state().action = action;
        } else if (action == ZetState.ACTION_HEAL) {
            system().calcActionPositions(unit, true, state().OPA);
            state().action = action;
        } else if (action == ZetState.ACTION_SUPPORT) {
            system().calcActionPositions(unit, false, state().OPA);
            state().action = action;
        }
        if (!zet.isProcessing() && !zet.LU.executing) {
            fireStateChangeEvent();
        }
    }

    public void beginFirstMoveState() {
        ZetUnit unit = system().getSelectedUnit();
        // preview is true when the selected unit fails the accessibility check.
        boolean preview = !system().checkUnitAccessible(unit);
        system().calcMoveArea(unit, preview, state().OPA);
        setStateCode(ZetState.STATE_1ST_MOVE);
        // The preview runs after setStateCode, which clears OPA.positionsAction when the state
        // code changes.
        if (preview) {
            system().calcActionPreview(unit, state().OPA);
        }
    }

    public void cancelActionState() {
        state().action = ZetState.ACTION_NONE;
        if (!zet.isProcessing() && !zet.LU.executing) {
            fireStateChangeEvent();
        }
    }

    /**
     * While a stacked unit exists, the move state is kept and cancelling does nothing.
     */
    public void cancelFirstMoveState() {
        if (zet.system.game.stackedUnit == null) {
            setStateCode(ZetState.STATE_SELECT);
        }
    }

    public Callable<ZetAction> consumeRobotTask() {
        Callable<ZetAction> t = robotTask;
        robotTask = null;
        return t;
    }

    /**
     * Each action is checked for the clicked cell first; an invalid target, or a state with no
     * action, queues nothing.
     */
    public void doAction(int x, int y) {
        ZetUnit unit = zet.system.getSelectedUnit();
        switch (state().action) {
            case ZetState.ACTION_ATTACK:
                if (zet.system.checkAttack(unit, x, y)) {
                    zet.CU.submitEvent(ZetEvent.attack(x, y));
                }
                break;
            case ZetState.ACTION_HEAL:
                if (zet.system.checkHeal(unit, x, y)) {
                    zet.CU.submitEvent(ZetEvent.heal(x, y));
                }
                break;
            case ZetState.ACTION_SUPPORT:
                if (zet.system.checkSupport(unit, x, y)) {
                    zet.CU.submitEvent(ZetEvent.support(x, y));
                }
                break;
            case ZetState.ACTION_SUMMON:
                if (zet.system.checkSummon(unit, x, y)) {
                    zet.CU.submitEvent(ZetEvent.summon(x, y));
                }
                break;
        }
    }

    /**
     * These do* methods only queue events; nothing happens until the control unit is stepped by
     * update or clearProcessingQueue.
     */
    public void doEndTurn() {
        zet.CU.submitEvent(ZetEvent.nextTurn());
    }

    public void doMove(int x, int y) {
        zet.CU.submitEvent(ZetEvent.move(x, y));
    }

    public void doOccupy() {
        zet.CU.submitEvent(ZetEvent.occupy());
    }

    public void doRecruit(int index, int x, int y) {
        zet.CU.submitEvent(ZetEvent.recruit(index, x, y));
    }

    public void doRepair() {
        zet.CU.submitEvent(ZetEvent.repair());
    }

    public void doReverseMove() {
        zet.CU.submitEvent(ZetEvent.reverse());
    }

    public void doSelect(int x, int y, boolean force) {
        zet.CU.submitEvent(ZetEvent.select(x, y, force));
    }

    public void doStandby() {
        zet.CU.submitEvent(ZetEvent.standby());
    }

    public void doSurrender() {
        zet.CU.submitEvent(ZetEvent.surrender());
    }

    public ZetAnimation getCurrentAnimation() {
        return AC == null ? null : AC.getCurrentAnimation();
    }

    public DialogMessage getCurrentDialogMessage() {
        return dialogMessageController == null ? null : dialogMessageController.getCurrentMessage();
    }

    private static final String[] EMPTY_OBJECTIVE_KEYS = new String[0];

    /**
     * Builds one key per objective from the stage code and number. For example, objectives {1, 3}
     * give two keys; null or none gives the shared empty array.
     */
    public String[] getObjectiveKeys() {
        int[] objectives = zet.controller.getObjectives();
        if (objectives != null && objectives.length != 0) {
            String[] keys = new String[objectives.length];
            for (int i = 0; i < objectives.length; i++) {
                keys[i] = ZetFormatter.stageObjectiveKey(system().getStageCode(), system().getStageNumber(),
                        objectives[i]);
            }
            return keys;
        } else {
            return EMPTY_OBJECTIVE_KEYS;
        }
    }

    public boolean isAnimating() {
        return AC != null && AC.isAnimating();
    }

    public boolean isMessaging() {
        return dialogMessageController != null && dialogMessageController.isMessaging();
    }

    /**
     * If the last message has just closed, nothing is processing and it is a robot's turn, the
     * robot's calculation starts here.
     */
    public void nextMessage() {
        if (dialogMessageController != null) {
            dialogMessageController.nextMessage();
            if (!isMessaging() && !zet.isProcessing() &&
                    system().getCurrentTeamType() == EngineGlobalConst.PLAYER_ROBOT) {
                startRobotCalculation();
            }
        }
    }

    /**
     * Replays a stored action as a chain of events. Order of checks: recruit index first, then
     * surrender, next turn and game start. Anything else is a non-forced select, a move, then the
     * operation if it is one listed below, then an optional second move. For example, a unit at
     * (2,3) moving to (4,3) and attacking (5,3) queues select(2,3), move(4,3) and attack(5,3), and
     * stops there because the second move is -1.
     */
    public void submitAction(ZetAction action) {
        if (zet.debug) {
            System.err.println(action);
        }
        if (action.index >= 0) {
            zet.CU.submitEvent(ZetEvent.recruit(action.index, action.unitX, action.unitY));
        } else if (action.event == ZetEvent.Op.SURRENDER) {
            zet.CU.submitEvent(ZetEvent.surrender());
        } else if (action.event == ZetEvent.Op.NEXT_TURN) {
            zet.CU.submitEvent(ZetEvent.nextTurn());
        } else if (action.event == ZetEvent.Op.GAME_START) {
            zet.CU.submitEvent(ZetEvent.gameStart());
        } else {
            zet.CU.submitEvent(ZetEvent.select(action.unitX, action.unitY, false));
            zet.CU.submitEvent(ZetEvent.move(action.moveX, action.moveY));
            switch (action.event) {
                case ATTACK:
                case HEAL:
                case SUPPORT:
                case SUMMON:
                    zet.CU.submitEvent(ZetEvent.custom(action.event, action.targetX, action.targetY));
                    break;
                case OCCUPY:
                case REPAIR:
                case STANDBY:
                    zet.CU.submitEvent(ZetEvent.custom(action.event));
                    break;
            }
            // Either coordinate negative means there is no second move.
            if (action.secondMoveX < 0 || action.secondMoveY < 0) {
                return;
            }
            zet.CU.submitEvent(ZetEvent.move(action.secondMoveX, action.secondMoveY));
        }
    }

    public void submitActions(Collection<ZetAction> actions) {
        for (ZetAction action : actions) {
            submitAction(action);
        }
    }

    void beginSecondMoveState() {
        ZetUnit unit = system().getSelectedUnit();
        system().calcMoveArea(unit, false, state().OPA);
        setStateCode(ZetState.STATE_2ND_MOVE);
    }

    void fireEventSubmitEvent(ZetEvent event) {
        int teamType = system().getCurrentTeamType();
        if (!zet.isReplay()) {
            if (teamType != EngineGlobalConst.PLAYER_REMOTE) {
                recorder.submit(event);
            }
        }
        if (listener != null) {
            listener.onEventSubmitted(event);
        }
    }

    void fireLogRequestEvent(String content) {
        if (listener != null) {
            listener.onLogRequested(content);
        }
    }

    void fireMapFocusEvent(int x, int y, boolean animate) {
        if (listener != null) {
            listener.onMapFocusRequested(x, y, animate);
        }
    }

    void fireObjectivesRequestEvent() {
        if (listener != null) {
            listener.onObjectivesRequested();
        }
    }

    /**
     * A state other than select with no selected unit left is reset to select before the listener
     * hears of it.
     */
    void fireProcessingFinishEvent() {
        if (state().code != ZetState.STATE_SELECT && system().getSelectedUnit() == null) {
            system().setSelectedUnit(null);
            setStateCode(ZetState.STATE_SELECT);
        }
        if (listener != null) {
            listener.onProcessingFinished();
        }
    }

    void fireUnitOperationFinishEvent() {
        int teamType = system().getCurrentTeamType();
        if (!zet.isReplay()) {
            if (teamType != EngineGlobalConst.PLAYER_REMOTE) {
                recorder.collect();
            }
        }
        if (listener != null) {
            listener.onUnitOperationFinished();
        }
    }

    boolean isAnimationEnabled() {
        return AC != null && AC.enabled;
    }

    /**
     * Animation comes back enabled except in debug mode.
     */
    void reset() {
        robotTask = null;
        if (dialogMessageController != null) {
            dialogMessageController.reset();
        }
        if (AC != null) {
            AC.reset();
            AC.enabled = !zet.debug;
        }
    }

    void setAnimationEnabled(boolean enabled) {
        if (AC != null) {
            AC.enabled = enabled;
        }
    }

    /**
     * Acts only when the code really changes: the action is reset and the action cells are
     * cleared, so setting the same code again keeps them.
     */
    void setStateCode(int state) {
        if (state().code != state) {
            state().code = state;
            state().action = ZetState.ACTION_NONE;
            state().OPA.positionsAction.clear();
            if (!zet.isProcessing() && !zet.LU.executing) {
                fireStateChangeEvent();
            }
        }
    }

    /**
     * A calculation is created only if none is pending, no winner is set (winner < 0), nothing is
     * processing and no message is showing. Without a provider, the fallback robot always ends the
     * turn.
     */
    void startRobotCalculation() {
        if (robotTask == null && zet.system.game.winner < 0 &&
                !zet.isProcessing() && !zet.app.isMessaging()) {
            if (robotProvider == null) {
                robotTask = new ZetRobot(zet) {
                    @Override
                    public ZetAction call() {
                        return ZetAction.createEndTurn();
                    }
                };
            } else {
                robotTask = robotProvider.provide(zet);
            }
        }
    }

    /**
     * With no dialog controller, the message is dropped and the listener is not told.
     */
    void submitDialogMessage(DialogMessage message) {
        if (dialogMessageController != null) {
            dialogMessageController.submit(message);
            fireDialogMessageSubmitEvent();
        }
    }

    void update(float delta) {
        if (AC != null) {
            AC.update(delta);
        }
    }

    private void fireDialogMessageSubmitEvent() {
        if (listener != null) {
            listener.onDialogMessageSubmitted();
        }
    }

    private void fireStateChangeEvent() {
        if (listener != null) {
            listener.onStateChanged();
        }
    }

    /**
     * Read through zet each time, so the state and system replaced by initialize are picked up.
     */
    private ZetState state() {
        return zet.system.state;
    }

    private ZetSystem system() {
        return zet.system;
    }

}
