/*
 * Tile page for one encoded tile value. It shows a `TileFrame` next to a two-by-two grid of stat
 * labels (defence, movement point, recovery and income) read from the definition at the decoded
 * index. After that comes an effects text chosen by tile type. The model is the raw encoded int,
 * but the title shows only the decoded index.
 */
package net.albetix.zet.gui.wiki;

import com.badlogic.gdx.scenes.scene2d.ui.Table;

import net.albetix.zet.engine.EngineGlobalConst;
import net.albetix.zet.engine.runtime.ZetTileDef;
import net.albetix.zet.engine.util.ZetUtility;
import net.albetix.zet.gui.widget.SmallCircleLabel;
import net.albetix.zet.gui.widget.TileFrame;

public class TilePageEntry extends BasePageEntry<Integer> {

    private int tile;

    public TilePageEntry() {
        super(KEY_TILE);
    }

    @Override
    protected void generate() {
        Table info = new Table();
        info.add(new TileFrame(context(), tile));
        // Only the index part of the tile selects the definition; the team part does not change
        // the stats.
        ZetTileDef tile_def = context().runtime.tiles[ZetUtility.tileIndex(tile)];
        Table detail = new Table();
        SmallCircleLabel defence_label = new SmallCircleLabel(context(), assets().iconsBattleInfo[1]);
        defence_label.setText("" + tile_def.defence);
        detail.add(defence_label).width(ts * 2);
        SmallCircleLabel mp_label = new SmallCircleLabel(context(), assets().iconsAction[4]);
        mp_label.setText("" + tile_def.movement_point);
        // Ending the row after the second label gives two labels per row.
        detail.add(mp_label).width(ts * 2).padLeft(ts / 2).row();
        SmallCircleLabel recovery_label = new SmallCircleLabel(context(), assets().iconsAction[7]);
        recovery_label.setText("" + tile_def.recovery);
        detail.add(recovery_label).width(ts * 2);
        SmallCircleLabel income_label = new SmallCircleLabel(context(), assets().iconsGeneralInfo[1]);
        // Castles show the rule's castle income, or 100 when no game is loaded. Villages with
        // `repaired_tile` < 0 show the village income, or 50 without a game. Every other tile
        // shows 0, including villages with `repaired_tile` ≥ 0. For example, a village with
        // `repaired_tile` = -1 and no game loaded shows "50".
        int income_castle = (tile_def.type == EngineGlobalConst.TILE_TYPE_CASTLE) ? (context().zet.system.game == null ? 100 : context().zet.system.game.rule.incomeCastle) : 0;
        income_label.setText(String.valueOf(
                (tile_def.type == EngineGlobalConst.TILE_TYPE_VILLAGE && tile_def.repaired_tile < 0)
                        ? (context().zet.system.game == null ? 50 : context().zet.system.game.rule.incomeVillage)
                        : income_castle));
        detail.add(income_label).width(ts * 2).padLeft(ts / 2);
        // Packing fixes the sizes of both tables before `info` is added as a full-width cell.
        detail.pack();
        info.add(detail).padLeft(ts / 2);
        info.pack();
        custom(info).padTop(ts / 4).row();

        section("L_EFFECTS")
                .padTop(ts / 4).padBottom(ts / 4).row();
        // Tile types without a case add nothing below the heading.
        switch (tile_def.type) {
            case EngineGlobalConst.TILE_TYPE_REGULAR:
            case EngineGlobalConst.TILE_TYPE_MOUNTAIN:
            case EngineGlobalConst.TILE_TYPE_FOREST: {
                text("L_NONE").row();
            }
            break;
            case EngineGlobalConst.TILE_TYPE_CASTLE: {
                text("P_TILE_CASTLE_DESCRIPTION").row();
            }
            break;
            case EngineGlobalConst.TILE_TYPE_VILLAGE: {
                // A village type with `repaired_tile` ≥ 0 is described as a ruin; the income label
                // above shows 0 for it.
                if (tile_def.repaired_tile >= 0) {
                    text("P_TILE_RUIN_DESCRIPTION").row();
                } else {
                    text("P_TILE_VILLAGE_DESCRIPTION").row();
                }
            }
            break;
            case EngineGlobalConst.TILE_TYPE_TEMPLE: {
                text("P_TILE_TEMPLE_DESCRIPTION").row();
            }
            break;
        }
    }

    @Override
    public Integer model() {
        return tile;
    }

    @Override
    public void model(Integer model) {
        this.tile = model;
    }

    @Override
    public String title() {
        // Not localized: index 3 shows as "#3".
        return "#" + ZetUtility.tileIndex(tile);
    }


}
