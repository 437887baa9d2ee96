/*
 * Hosts the help pages with back and forward history, like a browser. Each page kind is a
 * PageEntry registered once under its key; the goto methods look an entry up, give it a model such
 * as an index, a unit or a packed tile, and render it into a scrolling pane under a title. Back
 * and forward history are two LinkedLists used as stacks of QueueObject snapshots, each holding a
 * key, a model and a scroll offset. Moving through history rebuilds the page and restores its
 * scroll. A time counter advanced in draw() feeds frame(), which turns it into a looping frame
 * index.
 */
package net.albetix.zet.gui.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.LinkedList;

import net.albetix.zet.engine.game.ZetUnit;
import net.albetix.zet.engine.system.Position;
import net.albetix.zet.engine.util.ZetUtility;
import net.albetix.zet.gui.base.ZetDialog;
import net.albetix.zet.gui.base.ZetScreen;
import net.albetix.zet.gui.widget.CircleButton;
import net.albetix.zet.gui.wiki.AbilityPageEntry;
import net.albetix.zet.gui.wiki.AboutPageEntry;
import net.albetix.zet.gui.wiki.BattleBasicsPageEntry;
import net.albetix.zet.gui.wiki.CreditsPageEntry;
import net.albetix.zet.gui.wiki.IncomeRecruitPageEntry;
import net.albetix.zet.gui.wiki.PageEntry;
import net.albetix.zet.gui.wiki.StatusListPageEntry;
import net.albetix.zet.gui.wiki.StatusPageEntry;
import net.albetix.zet.gui.wiki.TileListPageEntry;
import net.albetix.zet.gui.wiki.TilePageEntry;
import net.albetix.zet.gui.wiki.TombPageEntry;
import net.albetix.zet.gui.wiki.UnitListPageEntry;
import net.albetix.zet.gui.wiki.UnitPageEntry;

public class HelpDialog extends ZetDialog<ZetScreen> {

    /**
     * The entry currently on screen; null until the first goto call. time accumulates seconds
     * spent drawing.
     */
    private PageEntry currentEntry = null;
    private float time = 0f;

    /**
     * The front of each list is the newest snapshot: undo holds pages left by moving on, redo
     * holds pages left by going back.
     */
    private final LinkedList<PageEntry.QueueObject> queueUndo, queueRedo;
    private final ObjectMap<Integer, PageEntry> entries;
    private final CircleButton buttonPrevious, buttonNext;
    private final Label labelTitle;
    private final Table paneContent;
    private final ScrollPane spContent;

    public HelpDialog(ZetScreen screen) {
        super(screen);

        this.pad(ts / 4f);

        this.queueUndo = new LinkedList<>();
        this.queueRedo = new LinkedList<>();
        this.entries = new ObjectMap<>();
        // The page area is ts*9 tall in total; the title row takes ts*21/24 of it and the scroll
        // pane gets the rest.
        float panePageHeight = ts * 9f;

        // Entries must be registered before any goto call, since every goto looks its entry up by
        // key.
        initializeNodes();

        Table pageContent = new Table();
        {
            Table titlePane = new Table();

            buttonPrevious = new CircleButton(context, CircleButton.Type.SMALL, assets().arrows[0]);
            buttonPrevious.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    onPrevious();
                }
            });
            titlePane.add(buttonPrevious).size(ts * 20f / 24, ts * 21f / 24);

            labelTitle = new Label("", getSkin());
            labelTitle.setAlignment(Align.center);
            // The title width is ts*7 minus the two arrow buttons at 20/24 ts each (40/24 ts), so
            // the title row matches the ts*7 width of the scroll pane.
            titlePane.add(labelTitle).width(ts * 7f - ts * 40f / 24f);

            buttonNext = new CircleButton(context, CircleButton.Type.SMALL, assets().arrows[1]);
            buttonNext.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    onNext();
                }
            });
            titlePane.add(buttonNext).size(ts * 20f / 24, ts * 21f / 24);

            titlePane.pack();
            pageContent.add(titlePane).row();

            paneContent = new Table(getSkin()).padBottom(ts / 4f);
            spContent = new ScrollPane(paneContent);
            spContent.setSmoothScrolling(false);
            pageContent.add(spContent).size(ts * 7f, panePageHeight - ts * 21f / 24f);

            pageContent.pack();
        }
        add(pageContent);

        pack();
    }

    /**
     * The index advances every 0.3 s and wraps at frames, e.g. time 1.0 s with 4 frames gives
     * (int) 3.33 % 4 = 3. frames must not be zero, or the int remainder throws.
     */
    public int frame(int frames) {
        return (int) (time / 0.3f) % frames;
    }

    public void gotoAbilityPage(int abilityIndex) {
        onEntrySelected(entries.get(PageEntry.KEY_ABILITY), abilityIndex);
    }

    public void gotoAboutPage() {
        onEntrySelected(entries.get(PageEntry.KEY_ABOUT), null);
    }

    public void gotoBattleBasicsPage() {
        onEntrySelected(entries.get(PageEntry.KEY_BATTLE_BASICS), null);
    }

    public void gotoCreditsPage() {
        onEntrySelected(entries.get(PageEntry.KEY_CREDITS), null);
    }

    public void gotoIncomeRecruitPage() {
        onEntrySelected(entries.get(PageEntry.KEY_INCOME_RECRUIT), null);
    }

    public void gotoStatusListPage() {
        onEntrySelected(entries.get(PageEntry.KEY_STATUS_LIST), null);
    }

    public void gotoStatusPage(int statusIndex) {
        onEntrySelected(entries.get(PageEntry.KEY_STATUS), statusIndex);
    }

    public void gotoTileListPage() {
        onEntrySelected(entries.get(PageEntry.KEY_TILE_LIST), null);
    }

    public void gotoTilePage(int tileType, int tileExtra) {
        // Tile type and extra are combined into one int that serves as the tile page's model.
        int tile = ZetUtility.tileCreate(tileType, tileExtra);
        onEntrySelected(entries.get(PageEntry.KEY_TILE), tile);
    }

    public void gotoUnitListPage() {
        onEntrySelected(entries.get(PageEntry.KEY_UNIT_LIST), null);
    }

    public void gotoTombPage(int tileType, int tileExtra, int color, int unit) {
        int tile = ZetUtility.tileCreate(tileType, tileExtra);
        // The tomb model pairs the tile with color shifted left 12 bits OR unit, e.g. color 2 and
        // unit 5 give 2*4096 + 5 = 8197; unit values of 4096 or more would overlap the color bits.
        onEntrySelected(entries.get(PageEntry.KEY_TOMB), new Position(tile, color << 12 | unit));
    }

    public void gotoUnitPage(int indexUnit) {
        // Builds a unit from its index and shows it through the ZetUnit overload.
        gotoUnitPage(zet().system.createUnit(indexUnit, 0, 0));
    }

    public void gotoUnitPage(ZetUnit unit) {
        onEntrySelected(entries.get(PageEntry.KEY_UNIT), unit);
    }

    private void addEntry(PageEntry entry) {
        // One entry per key; a later entry with the same key replaces the earlier one.
        entries.put(entry.key(), entry);
    }

    private void initializeNodes() {
        addEntry(new IncomeRecruitPageEntry());
        addEntry(new BattleBasicsPageEntry());
        addEntry(new UnitListPageEntry());
        addEntry(new TileListPageEntry());
        addEntry(new StatusListPageEntry());
        addEntry(new UnitPageEntry());
        addEntry(new TilePageEntry());
        addEntry(new AbilityPageEntry());
        addEntry(new StatusPageEntry());
        addEntry(new TombPageEntry());
        addEntry(new AboutPageEntry());
        addEntry(new CreditsPageEntry());
    }

    private void onNext() {
        // Saves the current page with its scroll offset to the back stack, then restores the
        // newest forward snapshot.
        queueUndo.addFirst(currentEntry.queue().scroll(spContent.getScrollY()));
        showEntry(queueRedo.removeFirst());
    }

    private void onEntrySelected(PageEntry entry, Object model) {
        // A new selection starts a new branch, so forward history is dropped; the page being left
        // goes to the back stack, which is skipped on the very first selection when nothing is
        // shown yet.
        queueRedo.clear();
        if (currentEntry != null) {
            queueUndo.addFirst(currentEntry.queue().scroll(spContent.getScrollY()));
        }
        currentEntry = entry;
        // The same entry object serves every visit to its page kind, so its model must be set
        // before showEntry generates the page.
        entry.model(model);
        showEntry(entry);
    }

    private void onPrevious() {
        // Mirror of onNext: the current page goes to the forward stack and the newest back
        // snapshot is restored.
        queueRedo.addFirst(currentEntry.queue().scroll(spContent.getScrollY()));
        showEntry(queueUndo.removeFirst());
    }

    private void showEntry(PageEntry entry) {
        // Content is rebuilt from scratch for each page; layout() runs before scrolling so the
        // pane measures the new content, and the view then starts at the top.
        paneContent.top().clear();
        entry.generate(this, paneContent);
        spContent.layout();
        spContent.setScrollPercentY(0);

        labelTitle.setText(entry.title());

        updateButtons();
    }

    private void showEntry(PageEntry.QueueObject object) {
        // A snapshot is re-created from its key and model; the saved scroll is applied after
        // showEntry, whose reset to the top would otherwise override it.
        currentEntry = entries.get(object.key());
        currentEntry.model(object.model());
        showEntry(currentEntry);

        spContent.setScrollY(object.scroll());
    }

    private void updateButtons() {
        // Each arrow is visible only while its stack holds a snapshot to restore.
        buttonNext.setVisible(queueRedo.size() > 0);
        buttonPrevious.setVisible(queueUndo.size() > 0);
    }

    @Override
    public void update() {
        owner.setDialogConfirmButtonVisible(false);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The clock advances by the frame delta before drawing, so frame() changes only while the
        // dialog is drawn.
        time += Gdx.graphics.getDeltaTime();
        super.draw(batch, parentAlpha);
    }

    @Override
    public void cancel() {
        // do nothing
    }

    @Override
    protected void confirm() {
        // do nothing
    }

    /**
     * show() is empty, so history and the current page persist between showings.
     */
    @Override
    protected void show() {
        // do nothing
    }

}
