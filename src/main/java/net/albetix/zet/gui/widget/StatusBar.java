/*
 * StatusBar draws a one-tile-high bar across the full viewport width for the current team, filled
 * in that team's colour. At the left it shows the tile under the game viewport's cursor with its
 * defence bonus. Beside it, starting at a computed offset, it shows icon-and-number groups for the
 * team's gold, occupancy against the cap, and the turn counter. It keeps no game state of its own:
 * every draw reads the game, map and system afresh through the owning screen's context, so the bar
 * tracks the live state each frame.
 */
package net.albetix.zet.gui.widget;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import net.albetix.zet.engine.ZetSystem;
import net.albetix.zet.engine.game.ZetGame;
import net.albetix.zet.engine.game.ZetMap;
import net.albetix.zet.engine.runtime.ZetTileDef;
import net.albetix.zet.engine.util.ZetUtility;
import net.albetix.zet.gui.ZetApplication;
import net.albetix.zet.gui.ZetApplicationAssets;
import net.albetix.zet.gui.ZetRenderer;
import net.albetix.zet.gui.screen.GameScreen;
import net.albetix.zet.gui.screen.GameScreenViewport;

public class StatusBar extends Button {

    /**
     * With ts = 24 the icons are 11 units square.
     */
    private final float gis = ZetApplication.ts * 11 / 24f; // general information icon size
    private final float sbuw = ZetApplication.ts * 3; // status bar unit width
    /**
     * Computed once in the constructor from the viewport's world width, so the groups do not move
     * if that width changes later.
     */
    private final float sbph; // status bar position horizontal
    private final float sbpv = ZetApplication.ts / 4f; // status bar position vertical

    private final GameScreen screen;

    public StatusBar(GameScreen screen) {
        super();
        this.screen = screen;
        // One tile is skipped for the tile preview, and the rest is centred around a 9.5-tile
        // block. With ts = 24 and a world width of 480: (480 - 216 - 12) / 2 + 24 = 150.
        this.sbph = ZetApplication.ts + (getWorldWidth() - ZetApplication.ts * 9 - ZetApplication.ts / 2f) / 2;
        setBounds(0, 0, getWorldWidth(), ZetApplication.ts);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Per-team values are read through arrayGet with a default of 0, and all of them are
        // indexed by the team whose turn it is.
        int current_team = game().currentTeam,
                gold = ZetUtility.arrayGet(game().teamGolds, current_team, 0),
                occupancy = ZetUtility.arrayGet(game()._occupancies, current_team, 0),
                occupancy_cap = ZetUtility.arrayGet(game().teamOccupancyCaps, current_team, 0),
                turn = game().turn;
        // The team-coloured background is drawn first so that the tile, borders, icons and numbers
        // all appear on top of it.
        renderer().drawRect(0, 0, getWorldWidth(), ZetApplication.ts, renderer().getTeamColor(current_team));

        // The map and the system are both queried at the same cursor cell, so the preview tile and
        // the defence bonus describe the same location.
        int tile_index = map().tileIndexGet(viewport().getCursorMapX(), viewport().getCursorMapY()),
                tile_team = map().tileTeamGet(viewport().getCursorMapX(), viewport().getCursorMapY());
        ZetTileDef tile_def = system().getTileDef(viewport().getCursorMapX(), viewport().getCursorMapY());
        renderer().drawTile(tile_index, tile_team, false, 0, 0, ZetApplication.ts, 0);
        renderer().drawTileDefenceBonus(tile_def.defence, ZetApplication.ts / 12f, ZetApplication.ts / 12f);
        renderer().drawBorder(0, 0, ZetApplication.ts, ZetApplication.ts);

        // This second border frames everything to the right of the one-tile preview square.
        renderer().drawBorder(ZetApplication.ts, 0, getWorldWidth() - ZetApplication.ts, ZetApplication.ts);

        TextureRegion gold_icon = assets().iconsGeneralInfo[1];
        batch.draw(gold_icon, sbph, sbpv, gis, gis);
        // The number is centred in the space of the unit left after the icon. With ts = 24 a unit
        // is 72 wide; for a number 30 wide the offset is (72 - 11 - 30) / 2 = 15.5.
        float gold_number_offset = (sbuw - gis - renderer().getLargeNumberWidth(gold, false)) / 2;
        renderer().drawLargeNumber(gold, false, sbph + gis + gold_number_offset, sbpv);

        TextureRegion occupancy_icon = assets().iconsGeneralInfo[0];
        batch.draw(occupancy_icon, sbph + sbuw, sbpv, gis, gis);
        // The occupancy group occupies the second unit and centres the "occupancy/cap" fraction
        // the same way.
        float occupancy_number_offset = (sbuw - gis - renderer().getLargeFractionWidth(occupancy, occupancy_cap)) / 2;
        renderer().drawLargeFraction(occupancy, occupancy_cap, sbph + sbuw + gis + occupancy_number_offset, sbpv);

        TextureRegion turn_icon = assets().iconsGeneralInfo[3];
        batch.draw(turn_icon, sbph + sbuw * 2, sbpv, gis, gis);
        // The turn group only centres within five sixths of a unit (60 when ts = 24), so its
        // number sits further left than the other groups would place it.
        float turn_number_offset = (sbuw * 5 / 6 - gis - renderer().getLargeNumberWidth(turn, false)) / 2;
        renderer().drawLargeNumber(turn, false, sbph + sbuw * 2 + gis + turn_number_offset, sbpv);
    }

    /**
     * The helpers below resolve through screen.context on every call, so they always return
     * whatever objects the context currently holds.
     */
    private ZetApplicationAssets assets() {
        return screen.context.assets;
    }

    private ZetGame game() {
        return screen.context.zet.system.game;
    }

    private float getWorldWidth() {
        return screen.context.viewport.getWorldWidth();
    }

    private ZetMap map() {
        return screen.context.zet.system.map;
    }

    private ZetRenderer renderer() {
        return screen.context.renderer;
    }

    private GameScreenViewport viewport() {
        return screen.gameViewport;
    }

    private ZetSystem system() {
        return screen.context.zet.system;
    }

}
