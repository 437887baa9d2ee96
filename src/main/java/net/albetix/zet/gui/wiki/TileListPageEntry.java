/*
 * Terrain index page. It shows two paragraphs and a references heading, then a grid of tile
 * buttons. `getTiles` builds encoded tile values from the runtime tile definitions and sorts them.
 * `addTileButton` lays them out six per row, with `count` threaded through each call so the row
 * breaks land in the right places. Each `TileButton` draws its tile through the renderer and opens
 * that tile's page when clicked.
 */
package net.albetix.zet.gui.wiki;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.albetix.zet.engine.EngineGlobalConst;
import net.albetix.zet.engine.util.ZetUtility;
import net.albetix.zet.gui.Lang;

public class TileListPageEntry extends BasePageEntry<Void> {

    public TileListPageEntry() {
        super(KEY_TILE_LIST);
    }

    @Override
    protected void generate() {
        text("P_WIKI_TERRAINS_L1").padTop(ts / 8).row();
        text("P_WIKI_TERRAINS_L2").padTop(ts / 4).row();
        section("L_REFERENCES").padTop(ts / 4).padBottom(ts / 4).row();
        Table tileList = new Table(skin());
        // Counting starts at 1 so that the 6th, 12th, … buttons end a row: count 6 gives 6 % 6 ==
        // 0.
        int count = 1;
        for (Integer tile : getTiles()) {
            count = addTileButton(tileList, tile, count);
        }
        page().add(tileList).width(width());
    }

    private int addTileButton(Table tileList, int tile, int count) {
        // The encoded value is split back into index and team for the button.
        TileButton button = new TileButton(
                ZetUtility.tileIndex(tile), ZetUtility.tileTeam(tile));
        // Each cell is `ts` + `ts` / 6 square; with `ts` = 48 that is 56, so a 48 tile drawn
        // centred has a 4 pixel margin on each side.
        if (count % 6 == 0) {
            tileList.add(button)
                    .size(
                            ts + ts / 6f,
                            ts + ts / 6f)
                    .row();
        } else {
            tileList.add(button)
                    .size(
                            ts + ts / 6f,
                            ts + ts / 6f);
        }
        return count + 1;
    }

    private List<Integer> getTiles() {
        List<Integer> tiles = new ArrayList<>();
        // A capturable type adds two entries, one neutral and one with team value 0. Every other
        // type adds a single entry with `TEAM_NULL`.
        for (int type = 0; type < context().runtime.tiles.length; type++) {
            if (context().runtime.tiles[type].capturable) {
                tiles.add(ZetUtility.tileCreate(type, EngineGlobalConst.TEAM_NEUTRAL));
                tiles.add(ZetUtility.tileCreate(type, 0x0000));
            } else {
                tiles.add(ZetUtility.tileCreate(type, EngineGlobalConst.TEAM_NULL));
            }
        }
        // order by category, then by tile index, then by team descending
        Collections.sort(tiles, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                int ai = ZetUtility.tileIndex(a);
                int bi = ZetUtility.tileIndex(b);
                // The category comes from the runtime definition at the decoded index. The team
                // comparison is negated, so of a capturable type's two entries, the one with the
                // larger team value comes first.
                int compareT = Integer.compare(
                        context().runtime.tiles[ai].category,
                        context().runtime.tiles[bi].category);
                if (compareT == 0) {
                    int compareI = Integer.compare(ai, bi);
                    if (compareI == 0) {
                        return -Integer.compare(
                                ZetUtility.tileTeam(a),
                                ZetUtility.tileTeam(b));
                    } else {
                        return compareI;
                    }
                } else {
                    return compareT;
                }
            }
        });
        return tiles;
    }

    @Override
    public String title() {
        return Lang.getText("L_WIKI_TERRAINS");
    }

    @Override
    public Void model() {
        return null;
    }

    @Override
    public void model(Void model) {
    }

    /**
     * Not static, so it can use the enclosing page's `wiki()` and `context()`.
     */
    private class TileButton extends Button {

        private final int index;
        private final int team;

        TileButton(int index, int team) {
            this.index = index;
            this.team = team;
            addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Clicking opens the tile page for this button's index and team.
                    wiki().gotoTilePage(index, team);
                }
            });
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            // Centres a `ts` square inside the button; for example, width 56 with `ts` = 48 gives
            // an offset of 4.
            float tileX = getX() + (getWidth() - ts) / 2;
            float tileY = getY() + (getHeight() - ts) / 2;
            // `super.draw` is not called, so only the tile is drawn; the button's skin background
            // and children are not.
            context().renderer.drawTile(index, team, false, tileX, tileY, ts, wiki().frame(2));
        }
    }
}
