/*
 * Shows the stats of the unit under the map cursor next to a UnitFrame: hit points, attack,
 * defence, experience, element affinity and movement. The constructor builds two three-row label
 * tables. In portrait it places them on either side of the frame in one row; in landscape it
 * stacks frame and tables in one column. update queries ZetSystem for every number, and in
 * landscape it also hides the pane or moves it to the side of the screen away from the unit. draw
 * paints the panel background and border under the children.
 */
package net.albetix.zet.gui.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import net.albetix.zet.engine.EngineGlobalConst;
import net.albetix.zet.engine.ZetSystem;
import net.albetix.zet.engine.game.ZetState;
import net.albetix.zet.engine.game.ZetUnit;
import net.albetix.zet.gui.GuiGlobalConst;
import net.albetix.zet.gui.ZetApplication;
import net.albetix.zet.gui.screen.GameScreen;

public class InformationPane extends Table {

    private final GameScreen screen;
    /**
     * Read once from the screen context, so the layout built in the constructor stays fixed for
     * the life of the pane.
     */
    private final boolean portrait;

    private final SmallCircleLabel label_hp;
    private final SmallCircleLabel label_attack;
    private final SmallCircleLabel label_defence;
    private final SmallCircleLabel label_exp;
    private final SmallCircleLabel label_affinity;
    private final SmallCircleLabel label_mov;

    private final UnitFrame unit_frame;

    /**
     * Holds the last non-null unit seen under the cursor. In portrait it persists when the cursor
     * moves onto an empty cell, so the pane keeps showing that unit.
     */
    public ZetUnit unit = null;

    public InformationPane(GameScreen screen) {
        super();
        this.screen = screen;
        this.portrait = screen.context.portrait;
        if (portrait) {
            center();
        } else {
            pad(ZetApplication.ts / 4f);
        }
        float label_width = ZetApplication.ts * 3 + ZetApplication.ts / 4f;

        float pad_top = ZetApplication.ts / 8f;

        Table information_table1 = new Table(getSkin());
        label_hp = new SmallCircleLabel(context(), context().assets.iconsAction[7]);
        label_hp.setFlip(false);
        information_table1.add(label_hp).width(label_width).row();
        label_attack = new SmallCircleLabel(context(), context().assets.iconsBattleInfo[0]);
        label_attack.setFlip(false);
        information_table1.add(label_attack).width(label_width).padTop(pad_top).row();
        label_defence = new SmallCircleLabel(context(), context().assets.iconsBattleInfo[1]);
        label_defence.setFlip(false);
        information_table1.add(label_defence).width(label_width).padTop(pad_top).row();
        information_table1.pack();

        unit_frame = new UnitFrame(context());

        Table information_table2 = new Table(getSkin());
        label_exp = new SmallCircleLabel(context(), context().assets.iconsBattleInfo[3]);
        // Labels in the second table are flipped only in portrait, where that table sits to the
        // right of the frame. The first table's labels are never flipped.
        label_exp.setFlip(portrait);
        information_table2.add(label_exp).width(label_width).row();
        label_affinity = new SmallCircleLabel(context(), context().assets.iconsAction[6]);
        label_affinity.setFlip(portrait);
        information_table2.add(label_affinity).width(label_width).padTop(pad_top).row();
        label_mov = new SmallCircleLabel(context(), context().assets.iconsAction[4]);
        label_mov.setFlip(portrait);
        information_table2.add(label_mov).width(label_width).padTop(pad_top).row();
        information_table2.pack();

        if (portrait) {
            add(information_table1);
            add(unit_frame).size(ZetApplication.ts * 2f, ZetApplication.ts * 2f).pad(ZetApplication.ts / 4f);
            add(information_table2);
        } else {
            add(unit_frame).row();
            add(information_table1).padTop(pad_top).row();
            add(information_table2).padTop(pad_top);
            // Packing gives the landscape pane its own size, which update relies on through
            // getWidth and getHeight when positioning it.
            pack();
        }
    }

    public void update() {
        int unit_x = screen.gameViewport.getCursorMapX();
        int unit_y = screen.gameViewport.getCursorMapY();
        ZetUnit unit = system().getUnit(unit_x, unit_y);
        // The landscape pane is hidden, and nothing else is updated, when there is no unit under
        // the cursor, the player can't operate, a winner is set, a message is showing or an attack
        // action is under way. The portrait pane stays visible throughout.
        if (!portrait) {
            if (unit == null || !screen.canOperate() || context().zet.system.game.winner >= 0
                    || context().zet.app.isMessaging() || context().zet.system.state.action == ZetState.ACTION_ATTACK) {
                setVisible(false);
                return;
            } else {
                setVisible(true);
            }
        }
        // The shown unit is replaced only by a non-null one, so an empty cell never clears it.
        if (unit != null && unit != this.unit) {
            this.unit = unit;
        }
        unit_frame.setUnit(this.unit);
        // With no unit, every label shows a dash, and attack and affinity revert to white, undoing
        // the element colors set in the other branch.
        if (this.unit == null) {
            label_hp.setText("-");
            label_exp.setText("-");
            label_attack.setText("-");
            label_attack.setTextColor(Color.WHITE);
            label_affinity.setText("-");
            label_affinity.setTextColor(Color.WHITE);
            label_defence.setText("-");
            label_mov.setText("-");
        } else {
            int hp = this.unit.hitPoint;
            int max_hp = system().getUnitTotalHitPoint(this.unit);
            label_hp.setText(hp + "/" + max_hp);

            // At the level cap there is no next threshold, so experience shows "-/-" instead of
            // current over needed, such as "40/100".
            if (this.unit._level < context().zet.system.game.rule.capLevel) {
                int current_exp = system().getUnitCurrentExperience(this.unit);
                int levelup_exp = system().getUnitLevelUpExperience(this.unit);
                label_exp.setText(current_exp + "/" + levelup_exp);
            } else {
                label_exp.setText("-/-");
            }

            // The unit's element picks one color for both attack and affinity: the physical color
            // when it equals ELEMENT_PHYSICAL, and the magic color for any other element.
            int element = system().getUnitElement(this.unit);
            label_attack.setText(String.valueOf(system().getUnitAttack(this.unit)));
            label_attack.setTextColor(element == EngineGlobalConst.ELEMENT_PHYSICAL ? GuiGlobalConst.COLOR_ATTACK_PHYSICAL : GuiGlobalConst.COLOR_ATTACK_MAGIC);
            label_affinity.setText(String.valueOf(system().getUnitElementAffinity(this.unit)));
            label_affinity.setTextColor(element == EngineGlobalConst.ELEMENT_PHYSICAL ? GuiGlobalConst.COLOR_ATTACK_PHYSICAL : GuiGlobalConst.COLOR_ATTACK_MAGIC);
            label_defence.setText(String.valueOf(system().getUnitDefence(this.unit)));
            label_mov.setText(String.valueOf(system().getUnitTotalMovPoint(this.unit)));
        }

        if (!portrait) {
            float unit_stage_x = screen.gameViewport.toStageX(unit_x);
            // Centers the pane vertically in the world height above a one-tile strip at the
            // bottom. With height 480, ts 48 and a pane 200 tall, y = (480 - 48 - 200) / 2 + 48 =
            // 164.
            float position_y = (context().viewport.getWorldHeight() - ZetApplication.ts - getHeight()) / 2f + ZetApplication.ts;
            // Puts the pane on the side opposite the unit. A unit right of the point half a tile
            // left of center sends it to the left edge with a quarter-tile margin; otherwise it
            // goes to the right edge.
            if (unit_stage_x > context().viewport.getWorldWidth() / 2f - ZetApplication.ts / 2f) {
                setPosition(ZetApplication.ts / 4f, position_y);
            } else {
                setPosition(context().viewport.getWorldWidth() - ZetApplication.ts / 4f - getWidth(), position_y);
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // In portrait, the background and the top and bottom border extend one tile above the
        // table's own height. In landscape, a full border is drawn at exactly the table's bounds.
        if (portrait) {
            context().renderer.drawRect(
                    getX(), getY(), getWidth(), getHeight() + ZetApplication.ts, GuiGlobalConst.COLOR_PANEL_BG
            );
            context().renderer.drawTopBottomBorder(getX(), getY(), getWidth(), getHeight() + ZetApplication.ts);
        } else {
            context().renderer.drawRect(getX(), getY(), getWidth(), getHeight(), GuiGlobalConst.COLOR_PANEL_BG);
            context().renderer.drawBorder(getX(), getY(), getWidth(), getHeight());
        }

        super.draw(batch, parentAlpha);
    }

    private ZetApplication context() {
        return screen.context;
    }

    private ZetSystem system() {
        return screen.context.zet.system;
    }

}
