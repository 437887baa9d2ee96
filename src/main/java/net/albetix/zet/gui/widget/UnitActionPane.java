/*
 * A ring of small circle buttons that offers the actions open to the selected unit. update()
 * decides whether the pane is shown and rebuilds its buttons from the engine's checks.
 * updatePosition() centres the pane on the unit's tile. Each button asks the engine to act or to
 * enter an action state. Most buttons hide the pane after a click. Attack, move and heal leave it
 * visible while the engine enters the follow-up state.
 */
package net.albetix.zet.gui.widget;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import net.albetix.zet.engine.EngineGlobalConst;
import net.albetix.zet.engine.Zet;
import net.albetix.zet.engine.ZetSystem;
import net.albetix.zet.engine.game.ZetState;
import net.albetix.zet.engine.game.ZetUnit;
import net.albetix.zet.engine.game.ZetUnitAbility;
import net.albetix.zet.engine.runtime.ZetTileDef;
import net.albetix.zet.gui.ZetApplication;
import net.albetix.zet.gui.ZetApplicationAssets;
import net.albetix.zet.gui.screen.GameScreen;

import static net.albetix.zet.gui.ZetApplication.ts;

public class UnitActionPane extends RoundCircleButtonGroup {

    private final GameScreen screen;

    /**
     * All nine buttons are built once in the constructor. update only changes which of them are
     * children.
     */
    private final CircleButton btn_recruit, btn_occupy, btn_repair;
    private final CircleButton btn_attack, btn_summon, btn_support;
    private final CircleButton btn_move, btn_standby, btn_heal;

    private ZetUnit target;

    public UnitActionPane(final GameScreen screen) {
        super(ts * 3f / 2, ts * 5f / 4);
        this.screen = screen;
        this.btn_recruit = new CircleButton(context(), CircleButton.Type.SMALL, assets().iconsAction[0]);
        this.btn_recruit.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                screen.showRecruitDialog();
                setVisible(false);
            }
        });
        this.btn_occupy = new CircleButton(context(), CircleButton.Type.SMALL, assets().iconsAction[1]);
        this.btn_occupy.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                zet().app.doOccupy();
                setVisible(false);
            }
        });
        // Repair uses the same action icon (index 1) as occupy.
        this.btn_repair = new CircleButton(context(), CircleButton.Type.SMALL, assets().iconsAction[1]);
        this.btn_repair.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                zet().app.doRepair();
                setVisible(false);
            }
        });

        this.btn_attack = new CircleButton(context(), CircleButton.Type.SMALL, assets().iconsAction[2]);
        this.btn_attack.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                zet().app.beginActionState(1);
            }
        });
        this.btn_summon = new CircleButton(context(), CircleButton.Type.SMALL, assets().iconsAction[3]);
        this.btn_summon.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                zet().app.beginActionState(2);
                setVisible(false);
            }
        });
        this.btn_support = new CircleButton(context(), CircleButton.Type.SMALL, assets().iconsAction[6]);
        this.btn_support.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                zet().app.beginActionState(4);
                setVisible(false);
            }
        });

        this.btn_move = new CircleButton(context(), CircleButton.Type.SMALL, assets().iconsAction[4]);
        this.btn_move.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                zet().app.beginFirstMoveState();
            }
        });

        this.btn_standby = new CircleButton(context(), CircleButton.Type.SMALL, assets().iconsAction[5]);
        this.btn_standby.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                zet().app.doStandby();
                setVisible(false);
            }
        });
        this.btn_heal = new CircleButton(context(), CircleButton.Type.SMALL, assets().iconsAction[7]);
        this.btn_heal.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                zet().app.beginActionState(3);
            }
        });
    }

    public void update() {
        ZetUnit selected = system().getSelectedUnit();
        if (shouldDisplayActionPane(selected)) {
            // Rebuilds only when the pane is hidden or the selection has changed. Calling update
            // repeatedly for the same unit keeps the current buttons and animation.
            if (!isVisible() || selected == null || selected != target) {
                this.target = selected;
                clear();
                // Standby is added first and on every rebuild; each other button depends on an
                // engine check.
                addActor(btn_standby);
                // Recruit is offered only in STATE_SELECT. shouldDisplayActionPane lets that state
                // through only for a commander on a castle tile.
                if (zet().system.state.code == ZetState.STATE_SELECT
                        && system().checkRecruit(target.position.x, target.position.y)) {
                    addActor(btn_recruit);
                }
                if (system().checkEnemyWithinRange(target)) {
                    addActor(btn_attack);
                }
                if (system().checkUnitAbility(target, ZetUnitAbility.SUMMONER)) {
                    if (system().checkTombWithinRange(target)) {
                        addActor(btn_summon);
                    }
                }
                if (system().checkUnitAbility(target, ZetUnitAbility.HEALER)) {
                    if (system().checkAllyCanHealWithinRange(target)) {
                        addActor(btn_heal);
                    }
                }
                if (system().checkUnitAbility(target, ZetUnitAbility.SUPPORTER)) {
                    if (system().checkAllyCanSupportWithinRange(target)) {
                        addActor(btn_support);
                    }
                }
                if (system().checkOccupy(target, target.position.x, target.position.y)) {
                    addActor(btn_occupy);
                }
                if (system().checkRepair(target, target.position.x, target.position.y)) {
                    addActor(btn_repair);
                }
                // Move appears only in STATE_SELECT and only for a unit not marked standby.
                if (zet().system.state.code == ZetState.STATE_SELECT && !target.standby) {
                    addActor(btn_move);
                }
                if (this.getChildren().size > 0) {
                    setVisible(true);
                    updatePosition();
                    // Positions the pane before animating, so the animation starts at the unit's
                    // current place.
                    startAnimating();
                } else {
                    setVisible(false);
                }
            }
        } else {
            setVisible(false);
        }
    }

    public void updatePosition() {
        ZetUnit selected = system().getSelectedUnit();
        if (selected != null) {
            float x = screen.gameViewport.toStageX(selected.position.x);
            float y = screen.gameViewport.toStageY(selected.position.y);
            // Centres the pane on the ts-sized tile. For example, a pane 3ts wide gets x offset
            // (ts - 3ts) / 2 = -ts.
            setPosition(x + (ts - this.getWidth()) / 2, y + (ts - this.getHeight()) / 2);
        }
    }

    /**
     * These helpers resolve through screen.context on each call.
     */
    private ZetApplicationAssets assets() {
        return screen.context.assets;
    }

    private ZetApplication context() {
        return screen.context;
    }

    private ZetSystem system() {
        return screen.context.zet.system;
    }

    private Zet zet() {
        return screen.context.zet;
    }

    /**
     * Requires an accessible unit, a screen that can be operated, no action in progress, and a
     * state that is neither first nor second move. In STATE_SELECT it also requires a commander
     * standing on a castle tile; in any other state that last test is skipped.
     */
    private boolean shouldDisplayActionPane(ZetUnit unit) {
        if (!system().checkUnitAccessible(unit)) {
            return false;
        }
        ZetTileDef tile = system().getTileDef(unit.position);
        int state = zet().system.state.code;
        return screen.canOperate() && zet().system.state.action == ZetState.ACTION_NONE
                && state != ZetState.STATE_1ST_MOVE && state != ZetState.STATE_2ND_MOVE
                && ((system().checkCommanderIndex(unit) && tile.type == EngineGlobalConst.TILE_TYPE_CASTLE) || state != ZetState.STATE_SELECT);
    }

}
