/*
 * Builds the wiki page for tombstones: generate lays out a padded pane holding one TileFrame drawn
 * from the stored tile and tomb values, then a description text below it. The page state
 * round-trips through a Position, with the tile in x and the tomb in y, so model() and
 * model(Position) must keep that pairing.
 */
package net.albetix.zet.gui.wiki;

import net.albetix.zet.engine.EngineGlobalConst;
import net.albetix.zet.engine.system.Position;
import net.albetix.zet.engine.util.ZetUtility;
import net.albetix.zet.gui.Lang;
import net.albetix.zet.gui.widget.SectionPane;
import net.albetix.zet.gui.widget.TileFrame;

public class TombPageEntry extends BasePageEntry<Position> {

    /**
     * Both are replaced by model(Position), and generate reads whatever values are set at the
     * moment it runs.
     */
    private int tile, tomb;

    public TombPageEntry() {
        super(KEY_TOMB);
        this.tile = ZetUtility.tileCreate(0, EngineGlobalConst.TEAM_NULL);
        this.tomb = 4096;
    }

    @Override
    protected void generate() {
        SectionPane pane = new SectionPane(context());

        pane.padTop(ts / 4f).padBottom(ts / 4f);
        pane.setSplitterVisible(false, true);

        TileFrame frame = new TileFrame(context(), tile);
        frame.setTomb(tomb);
        pane.add(frame);

        custom(pane).row();
        text("P_TOMB_DESCRIPTION").padTop(ts / 4f);
    }

    @Override
    public Position model() {
        return new Position(tile, tomb);
    }

    @Override
    public void model(Position data) {
        tile = data.x;
        tomb = data.y;
    }

    @Override
    public String title() {
        return Lang.getText("L_TOMBSTONES");
    }

}
