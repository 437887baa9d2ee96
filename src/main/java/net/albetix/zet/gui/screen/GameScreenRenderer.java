/*
 * Draws one frame of the game screen: map tiles, option highlights, tombs, units, cursor, the
 * running animation and, while an attack target is chosen, a battle forecast pane. update must run
 * before render, because it advances the shared time counter, reloads tileSize from the viewport
 * and recomputes the two-step frame index that most draw calls read. render paints the layers in a
 * fixed order, so later layers cover earlier ones. Game state, assets, batch and viewport are
 * reached through the owning GameScreen by small accessors on each call rather than being cached.
 */
package net.albetix.zet.gui.screen;

import static net.albetix.zet.gui.ZetApplication.ts;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.List;
import java.util.Set;

import net.albetix.zet.engine.EngineGlobalConst;
import net.albetix.zet.engine.Zet;
import net.albetix.zet.engine.animation.ZetAnimation;
import net.albetix.zet.engine.game.ZetMap;
import net.albetix.zet.engine.game.ZetState;
import net.albetix.zet.engine.game.ZetUnit;
import net.albetix.zet.engine.system.Position;
import net.albetix.zet.gui.GuiGlobalConst;
import net.albetix.zet.gui.ZetApplicationAssets;
import net.albetix.zet.gui.ZetRenderer;
import net.albetix.zet.gui.animation.Animator;
import net.albetix.zet.gui.animation.UnitAnimator;

/**
 * Pane measurements are built from the base tile size ts in 24ths, while map drawing uses tileSize
 * from the viewport, so the pane keeps its size however the map is scaled.
 */
public class GameScreenRenderer {
    /**
     * Arrow icon is 9/24 by 7/24 of ts; with ts = 48 that is 18 by 14.
     */
    private final float arrowWidth = ts * 9f / 24f;
    private final float arrowHeight = ts * 7f / 24f;
    /**
     * Battle icon is 13/24 by 16/24 of ts; with ts = 48 that is 26 by 32.
     */
    private final float iconWidth = ts * 13f / 24f;
    private final float iconHeight = ts * 16f / 24f;
    /**
     * These values depend on the font and the viewport, so they are set in the constructor rather
     * than inline.
     */
    private final float labelHeight;
    private final float statHeight;
    private final float textFrameWidth = ts * 2f;
    private final float textFrameHeight;
    private final float marginLeft;
    private final float panelHeight;

    private final GameScreen screen;
    private final TextureRegion texture_cursor_target;

    /**
     * Seconds gathered from update deltas; frame() turns them into animation steps.
     */
    private float time = 0;
    /**
     * Two-step animation index, recomputed in update and shared by tiles, units and the normal
     * cursor.
     */
    private int frame;
    /**
     * Current on-screen tile size; zero until the first update, so render should not run before
     * update.
     */
    private float tileSize;

    GameScreenRenderer(GameScreen screen) {
        super();
        this.screen = screen;
        texture_cursor_target = assets().getTexture("cursor_target");
        labelHeight = assets().fontRegular.getCapHeight();
        statHeight = GuiGlobalConst.Sizes.scharh(ts);
        // A text frame is the stat height plus ts/12, which is one 24th of padding above and one
        // below.
        textFrameHeight = statHeight + ts / 12f;
        // Centres the pane contents: three icons, three text frames and seven 1/24 gaps. With
        // width 480 and ts 48: 78 + 288 + 14 = 380, so the margin is (480 - 380) / 2 = 50.
        marginLeft = (viewport().getWidth() - 3 * iconWidth - 3 * textFrameWidth - ts * 7f / 24f) / 2f;
        // Two stacked text frames plus three 1/24 gaps: below, between and above.
        panelHeight = textFrameHeight * 2 + ts * 3f / 24f;
    }

    /**
     * The order sets what covers what: overlays sit over tiles, units over tombs, and the cursor,
     * animation and pane go on top.
     */
    void render() {
        drawMap();
        drawOPA();
        drawTombs();
        drawUnits();
        drawCursor();
        drawAnimation();
        drawAttackPane();
    }

    void update(float delta) {
        time += delta;
        tileSize = viewport().ts();
        // Cached once per update so every element drawn in the same render shares one phase.
        frame = frame(2);
    }

    /**
     * Splits time into 0.3 second steps and wraps them. At time 1.0 with frameCount 3: 1.0 / 0.3 =
     * 3.33, truncated to 3, and 3 % 3 = 0; with 2 it gives 1. A frameCount of zero throws
     * ArithmeticException from the int modulo.
     */
    public int frame(int frameCount) {
        return (int) (time / 0.3f) % frameCount;
    }

    private void drawActionPositions(Set<Position> actionPositions) {
        for (Position position : actionPositions) {
            float x = viewport().toStageX(position.x);
            float y = viewport().toStageY(position.y);
            // Overlay style 0 marks action targets, and drawMovePositions uses style 1 for move
            // targets.
            renderer().drawAlpha(0, x, y, tileSize);
        }
    }

    private void drawAnimation() {
        // The current animation is cast to Animator, so any animation that is running while this
        // screen renders must be one.
        if (zet().app.isAnimating()) {
            Animator animator = (Animator) zet().app.getCurrentAnimation();
            animator.draw(batch());
        }
    }

    private void drawAttackCursor(float x, float y) {
        // The attack cursor is 40/24 by 41/24 of a tile and centred on the tile. With tileSize 24
        // the offsets are (24 - 40) / 2 = -8 and (24 - 41) / 2 = -8.5, and it cycles through three
        // frames instead of the shared two.
        float cursorX = x + (tileSize - tileSize * 40f / 24f) / 2;
        float cursorY = y + (tileSize - tileSize * 41f / 24f) / 2;
        renderer().drawAttackCursor(cursorX, cursorY, tileSize, frame(3));
    }

    private void drawAttackPane() {
        // The pane is shown only while the attack action is chosen and the screen accepts input.
        if ((zet().system.state.action == ZetState.ACTION_ATTACK) && screen.canOperate()) {
            ZetUnit attacker = zet().system.getSelectedUnit();
            int attackX = viewport().getCursorMapX();
            int attackY = viewport().getCursorMapY();
            // checkAttack validates the cursor tile first. The null check still guards against a
            // valid attack tile that holds no unit, which would otherwise break every stat lookup
            // below.
            if (zet().system.checkAttack(attacker, attackX, attackY)) {
                ZetUnit defender = map().unitGet(attackX, attackY);
                if (defender != null) {
                    drawAttackPane(attacker, defender);
                }
            }
        }
    }

    private void drawAttackPane(ZetUnit attacker, ZetUnit defender) {
        float paneY;
        // The pane goes into the half of the view away from the cursor so it never covers the
        // target. With height 480 and ts 48 the threshold is 216 + 48 = 264: above it the pane
        // sits at ts + ts/12, otherwise it sits near the opposite edge.
        if (viewport().toStageY(viewport().getCursorMapY()) > (viewport().getHeight() - ts) / 2f + ts) {
            paneY = ts + ts / 12f;
        } else {
            paneY = ts + viewport().getHeight() - panelHeight - ts / 12f;
        }

        // The dark rectangle is drawn one 24th lower first, so a dark strip shows along the edge
        // of the light panel drawn over it.
        renderer().drawRect(0, paneY - ts / 24f, viewport().getWidth(), panelHeight, GuiGlobalConst.COLOR_BORDER_DARK);
        renderer().drawRect(0, paneY, viewport().getWidth(), panelHeight, GuiGlobalConst.COLOR_BORDER_LIGHT);

        // Six frames form three columns (attack, defence, level) of two rows each. The first row,
        // at paneY + ts/24, holds the attacker and the second holds the defender. Each column
        // starts after its icon, with 2/24 gaps between columns.
        Color bgColor = GuiGlobalConst.COLOR_PANEL_BG;
        renderer().drawRect(marginLeft + iconWidth + ts / 24f, paneY + ts / 24f, textFrameWidth, textFrameHeight, bgColor);
        renderer().drawRect(marginLeft + iconWidth + ts / 24f, paneY + textFrameHeight + ts * 2 / 24f,
                textFrameWidth, textFrameHeight, bgColor);
        renderer().drawRect(marginLeft + iconWidth * 2 + textFrameWidth + ts * 3 / 24f, paneY + ts / 24f,
                textFrameWidth, textFrameHeight, bgColor);
        renderer().drawRect(marginLeft + iconWidth * 2 + textFrameWidth + ts * 3 / 24f,
                paneY + textFrameHeight + ts * 2 / 24f, textFrameWidth, textFrameHeight, bgColor);
        renderer().drawRect(marginLeft + iconWidth * 3 + textFrameWidth * 2 + ts * 5 / 24f, paneY + ts / 24f,
                textFrameWidth, textFrameHeight, bgColor);
        renderer().drawRect(marginLeft + iconWidth * 3 + textFrameWidth * 2 + ts * 5 / 24f,
                paneY + textFrameHeight + ts * 2 / 24f, textFrameWidth, textFrameHeight, bgColor);

        // Team color markers
        Color teamColor = renderer().getTeamColor(attacker.team);
        // A ts/4 wide strip of the attacker's team colour sits inside the left edge of each
        // first-row frame, inset by one 24th.
        renderer().drawRect(marginLeft + iconWidth + ts * 2 / 24f, paneY + ts * 2 / 24f, ts / 4f, statHeight, teamColor);
        renderer().drawRect(marginLeft + iconWidth * 2 + textFrameWidth + ts * 4 / 24f, paneY + ts * 2 / 24f, ts / 4f, statHeight, teamColor);
        renderer().drawRect(marginLeft + iconWidth * 3 + textFrameWidth * 2 + ts * 6 / 24f, paneY + ts * 2 / 24f, ts / 4f, statHeight, teamColor);

        teamColor = renderer().getTeamColor(defender.team);
        renderer().drawRect(marginLeft + iconWidth + ts * 2 / 24f, paneY + textFrameHeight + ts * 3 / 24f, ts / 4f, statHeight, teamColor);
        renderer().drawRect(marginLeft + iconWidth * 2 + textFrameWidth + ts * 4 / 24f, paneY + textFrameHeight + ts * 3 / 24f, ts / 4f, statHeight, teamColor);
        renderer().drawRect(marginLeft + iconWidth * 3 + textFrameWidth * 2 + ts * 6 / 24f, paneY + textFrameHeight + ts * 3 / 24f, ts / 4f, statHeight, teamColor);

        // One icon sits before each column and is centred vertically in the panel.
        batch().draw(assets().iconsBattleInfo[0], marginLeft, paneY + (panelHeight - iconHeight) / 2, iconWidth, iconHeight);
        batch().draw(assets().iconsBattleInfo[1], marginLeft + iconWidth * 1f + textFrameWidth * 1f + ts * 2 / 24f, paneY + (panelHeight - iconHeight) / 2, iconWidth, iconHeight);
        batch().draw(assets().iconsBattleInfo[3], marginLeft + iconWidth * 2f + textFrameWidth * 2f + ts * 4 / 24f, paneY + (panelHeight - iconHeight) / 2, iconWidth, iconHeight);

        // Attack
        switch (zet().system.getUnitElement(attacker)) {
            case EngineGlobalConst.ELEMENT_PHYSICAL:
                renderer().setTextColor(GuiGlobalConst.COLOR_ATTACK_PHYSICAL);
                break;
            case EngineGlobalConst.ELEMENT_MAGIC:
                renderer().setTextColor(GuiGlobalConst.COLOR_ATTACK_MAGIC);
                break;
        }
        int attackerAttack = zet().system.getUnitAttack(attacker);
        int attackBonus = zet().system.calcAttackBonus(attacker, defender);
        // Shows the attack after the bonus. For example, attack 5 with bonus -2 shows 3, followed
        // by arrow index 2. Arrow index 1 marks a positive bonus.
        String text = Integer.toString(attackerAttack + attackBonus);
        renderer().drawText(text, marginLeft + iconWidth + ts * 3 / 24f + ts / 4f,
                paneY + ts / 24f + (textFrameHeight - labelHeight) / 2 + labelHeight);
        if (attackBonus > 0) {
            float width = renderer().getTextLayout(text).width;
            // The arrow is placed right after the measured text width plus a 1/24 gap, so it
            // follows numbers of any length.
            batch().draw(assets().iconsArrow[1], marginLeft + iconWidth + ts * 4 / 24f + ts / 4f + width,
                    paneY + ts / 24f + (textFrameHeight - arrowHeight) / 2, arrowWidth, arrowHeight);
        }
        if (attackBonus < 0) {
            float width = renderer().getTextLayout(text).width;
            batch().draw(assets().iconsArrow[2], marginLeft + iconWidth + ts * 4 / 24f + ts / 4f + width,
                    paneY + ts / 24f + (textFrameHeight - arrowHeight) / 2, arrowWidth, arrowHeight);
        }

        switch (zet().system.getUnitElement(defender)) {
            case EngineGlobalConst.ELEMENT_PHYSICAL:
                renderer().setTextColor(GuiGlobalConst.COLOR_ATTACK_PHYSICAL);
                break;
            case EngineGlobalConst.ELEMENT_MAGIC:
                renderer().setTextColor(GuiGlobalConst.COLOR_ATTACK_MAGIC);
                break;
        }
        int defenderAttack = zet().system.getUnitAttack(defender);
        // The bonus is recomputed with the roles swapped, giving the defender's bonus against the
        // attacker.
        attackBonus = zet().system.calcAttackBonus(defender, attacker);
        //Counter
        int counterDamage = 0;
        // When checkCounter fails the counter stays 0, and the arrows below are suppressed because
        // they require a positive counter.
        if (zet().system.checkCounter(attacker, defender)) {
            counterDamage = defenderAttack + attackBonus;
        }
        text = Integer.toString(counterDamage);
        renderer().drawText(text, marginLeft + iconWidth + ts * 3 / 24f + ts / 4f,
                paneY + textFrameHeight + ts * 2 / 24f + (textFrameHeight - labelHeight) / 2 + labelHeight);
        if (counterDamage > 0 && attackBonus > 0) {
            float width = renderer().getTextLayout(text).width;
            batch().draw(assets().iconsArrow[1], marginLeft + iconWidth + ts * 4 / 24f + ts / 4f + width,
                    paneY + textFrameHeight + ts * 2 / 24f + (textFrameHeight - arrowHeight) / 2, arrowWidth, arrowHeight);
        }
        if (counterDamage > 0 && attackBonus < 0) {
            float width = renderer().getTextLayout(text).width;
            batch().draw(assets().iconsArrow[2], marginLeft + iconWidth + ts * 4 / 24f + ts / 4f + width,
                    paneY + textFrameHeight + ts * 2 / 24f + (textFrameHeight - arrowHeight) / 2, arrowWidth, arrowHeight);
        }

        // Defense
        renderer().setTextColor(Color.WHITE);
        // The attacker's defence bonus is requested as calcDefenceBonus(defender, attacker), and
        // the defender's as calcDefenceBonus(attacker, defender) below; keep this argument order
        // if the call changes.
        int defenseBonusAttacker = zet().system.calcDefenceBonus(defender, attacker);
        int defenseAttacker = zet().system.getUnitDefence(attacker) + defenseBonusAttacker;
        text = Integer.toString(defenseAttacker);
        renderer().drawText(text, marginLeft + iconWidth * 2 + textFrameWidth * 1f + ts * 7 / 24f + ts / 4f,
                paneY + ts / 24f + (textFrameHeight - labelHeight) / 2 + labelHeight);
        if (defenseBonusAttacker > 0) {
            float width = renderer().getTextLayout(text).width;
            batch().draw(assets().iconsArrow[1], marginLeft + iconWidth * 2 + textFrameWidth * 1f + ts * 8 / 24f + ts / 4f + width,
                    paneY + ts / 24f + (textFrameHeight - arrowHeight) / 2, arrowWidth, arrowHeight);
        }
        if (defenseBonusAttacker < 0) {
            float width = renderer().getTextLayout(text).width;
            batch().draw(assets().iconsArrow[2], marginLeft + iconWidth * 2 + textFrameWidth * 1f + ts * 8 / 24f + ts / 4f + width,
                    paneY + ts / 24f + (textFrameHeight - arrowHeight) / 2, arrowWidth, arrowHeight);
        }

        int defenseBonusDefender = zet().system.calcDefenceBonus(attacker, defender);
        int defenseDefender = zet().system.getUnitDefence(defender) + defenseBonusDefender;
        text = Integer.toString(defenseDefender);
        renderer().drawText(text, marginLeft + iconWidth * 2 + textFrameWidth * 1f + ts * 7 / 24f + ts / 4f,
                paneY + textFrameHeight + ts * 2 / 24f + (textFrameHeight - labelHeight) / 2 + labelHeight);
        if (defenseBonusDefender > 0) {
            float width = renderer().getTextLayout(text).width;
            batch().draw(assets().iconsArrow[1], marginLeft + iconWidth * 2 + textFrameWidth * 1f + ts * 8 / 24f + ts / 4f + width,
                    paneY + textFrameHeight + ts * 2 / 24f + (textFrameHeight - arrowHeight) / 2, arrowWidth, arrowHeight);
        }
        if (defenseBonusDefender < 0) {
            float width = renderer().getTextLayout(text).width;
            batch().draw(assets().iconsArrow[2], marginLeft + iconWidth * 2 + textFrameWidth * 1f + ts * 8 / 24f + ts / 4f + width,
                    paneY + textFrameHeight + ts * 2 / 24f + (textFrameHeight - arrowHeight) / 2, arrowWidth, arrowHeight);
        }

        // Level
        int levelAttacker = attacker._level;
        renderer().drawText(Integer.toString(levelAttacker), marginLeft + iconWidth * 3 + textFrameWidth * 2f + ts * 9 / 24f + ts / 4f,
                paneY + ts / 24f + (textFrameHeight - labelHeight) / 2 + labelHeight);
        int levelDefender = defender._level;
        renderer().drawText(Integer.toString(levelDefender), marginLeft + iconWidth * 3 + textFrameWidth * 2f + ts * 9 / 24f + ts / 4f,
                paneY + textFrameHeight + ts * 2 / 24f + (textFrameHeight - labelHeight) / 2 + labelHeight);
    }

    /**
     * The cursor is hidden while any animation runs.
     */
    private void drawCursor() {
        if (!zet().app.isAnimating()) {
            ZetUnit selectedUnit = zet().system.getSelectedUnit();
            int mapX = viewport().getCursorMapX();
            int mapY = viewport().getCursorMapY();
            float cursorX = viewport().toStageX(mapX);
            float cursorY = viewport().toStageY(mapY);
            // For attack, heal, summon and support, a tile that passes that action's check gets
            // the attack-style cursor and any other tile gets the normal one. Other actions always
            // get the normal cursor.
            switch (zet().system.state.action) {
                case ZetState.ACTION_ATTACK:
                    if (zet().system.checkAttack(selectedUnit, mapX, mapY)) {
                        drawAttackCursor(cursorX, cursorY);
                    } else {
                        drawNormalCursor(cursorX, cursorY);
                    }
                    break;
                case ZetState.ACTION_HEAL:
                    if (zet().system.checkHeal(selectedUnit, mapX, mapY)) {
                        drawAttackCursor(cursorX, cursorY);
                    } else {
                        drawNormalCursor(cursorX, cursorY);
                    }
                    break;
                case ZetState.ACTION_SUMMON:
                    if (zet().system.checkSummon(selectedUnit, mapX, mapY)) {
                        drawAttackCursor(cursorX, cursorY);
                    } else {
                        drawNormalCursor(cursorX, cursorY);
                    }
                    break;
                case ZetState.ACTION_SUPPORT:
                    if (zet().system.checkSupport(selectedUnit, mapX, mapY)) {
                        drawAttackCursor(cursorX, cursorY);
                    } else {
                        drawNormalCursor(cursorX, cursorY);
                    }
                    break;
                default:
                    drawNormalCursor(cursorX, cursorY);
                    break;
            }
        }
    }

    private void drawMap() {
        // Visits every map position but draws only those whose stage position passes the
        // viewport's render-area test.
        for (Position mapPosition : map()) {
            int tileIndex = map().tileIndexGet(mapPosition);
            int overlayTeam = map().tileTeamGet(mapPosition);
            float x = viewport().toStageX(mapPosition.x);
            float y = viewport().toStageY(mapPosition.y);
            if (viewport().isWithinRenderArea(x, y)) {
                renderer().drawTile(tileIndex, overlayTeam, true, x, y, tileSize, frame);
            }
        }
    }

    /**
     * Links each pair of consecutive path steps with a bar one third of a tile thick and four
     * thirds long. With tileSize 24 a vertical bar starts at sx + 8, sy + 8 and is 8 by 32,
     * reaching from one tile's centre into the next. Pairs that differ in both x and y draw no
     * bar; a repeated position matches both tests and draws both bars.
     */
    private void drawMovePath(List<Position> positions) {
        // The target marker is 26/24 of a tile and shifted back by one 24th, so it overhangs every
        // side by one 24th.
        float targetSize = 26 * tileSize / 24f;
        float offset = tileSize / 24;
        for (int i = 0; i < positions.size(); i++) {
            if (i < positions.size() - 1) {
                Position p0 = positions.get(i);
                Position p1 = positions.get(i + 1);
                if (p0.x == p1.x) {
                    int x = p0.x;
                    // Vertical bars are anchored at the step with the larger y and horizontal ones
                    // at the step with the smaller x, so each bar grows from that tile toward the
                    // other.
                    int y = Math.max(p0.y, p1.y);
                    float sx = viewport().toStageX(x);
                    float sy = viewport().toStageY(y);
                    renderer().drawRect(sx + tileSize / 3, sy + tileSize / 3, tileSize / 3, tileSize / 3 * 4, GuiGlobalConst.COLOR_MOVE_PATH);
                }
                if (p0.y == p1.y) {
                    int x = Math.min(p0.x, p1.x);
                    int y = p0.y;
                    float sx = viewport().toStageX(x);
                    float sy = viewport().toStageY(y);
                    renderer().drawRect(sx + tileSize / 3, sy + tileSize / 3, tileSize / 3 * 4, tileSize / 3, GuiGlobalConst.COLOR_MOVE_PATH);
                }
            }
        }
        // An empty path draws neither bars nor a target marker.
        if (positions.size() > 0) {
            Position endPoint = positions.get(positions.size() - 1);
            float x = viewport().toStageX(endPoint.x);
            float y = viewport().toStageY(endPoint.y);
            batch().draw(texture_cursor_target, x - offset, y - offset, targetSize, targetSize);
        }
    }

    private void drawMovePositions(Set<Position> movePositions) {
        for (Position movePosition : movePositions) {
            float x = viewport().toStageX(movePosition.x);
            float y = viewport().toStageY(movePosition.y);
            renderer().drawAlpha(1, x, y, tileSize);
        }
        // Flushes the batch so the queued move overlays are sent before the path bars and marker
        // drawn next.
        batch().flush();
    }

    private void drawNormalCursor(float cursorX, float cursorY) {
        // The normal cursor is shifted back by one 24th of a tile, like the path target marker.
        float offset = tileSize / 24;
        renderer().drawNormalCursor(cursorX - offset, cursorY - offset, tileSize, frame);
    }

    private void drawOPA() {
        // Which highlights appear depends on the state code; states not listed here draw none.
        if (screen.canOperate()) {
            ZetUnit selectedUnit;
            switch (zet().system.state.code) {
                case ZetState.STATE_1ST_MOVE:
                    selectedUnit = zet().system.getSelectedUnit();
                    // In the first move, action targets are shown as well only when
                    // checkUnitAccessible is false for the selected unit.
                    if (!zet().system.checkUnitAccessible(selectedUnit)) {
                        drawActionPositions(zet().system.state.OPA.positionsAction);
                    }
                    drawMovePositions(zet().system.state.OPA.positionsMove);
                    drawMovePath(zet().system.state.OPA.positionsMovePath);
                    break;
                case ZetState.STATE_SELECT:
                case ZetState.STATE_ACTION:
                    // In the select and action states, targets appear only once an action has been
                    // chosen.
                    if (zet().system.state.action != ZetState.ACTION_NONE) {
                        drawActionPositions(zet().system.state.OPA.positionsAction);
                    }
                    break;
                case ZetState.STATE_2ND_MOVE:
                    drawMovePositions(zet().system.state.OPA.positionsMove);
                    drawMovePath(zet().system.state.OPA.positionsMovePath);
                    break;
            }
        }
    }

    private void drawTombs() {
        for (Position position : map()._positionsTomb) {
            float x = viewport().toStageX(position.x);
            float y = viewport().toStageY(position.y);
            // The tomb's rounds value is passed on plus one.
            renderer().drawTomb(map().tombRoundsGet(position) + 1, map().tombTeamGet(position), x, y, tileSize);
        }
    }

    private void drawUnits() {
        for (Position position : map()._positionsUnit) {
            // Units being moved by a unit animation are skipped here, so only the animator draws
            // them and they do not appear twice.
            if (!isUnderUnitAnimation(position.x, position.y)) {
                //only draw units that are not currently animated
                float x = viewport().toStageX(position.x);
                float y = viewport().toStageY(position.y);
                if (viewport().isWithinRenderArea(x, y)) {
                    // The unit is looked up from the engine by position for every visible tile.
                    ZetUnit unit = zet().system.getUnit(position);
                    renderer().drawUnitWithInformation(unit, x, y, frame, tileSize, 0);
                }
            }
        }
    }

    /**
     * Each accessor reads through the screen on every call, so replacing the screen's context or
     * viewport takes effect on the next frame.
     */
    private ZetApplicationAssets assets() {
        return screen.context.assets;
    }

    private Batch batch() {
        return screen.getBatch();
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

    private Zet zet() {
        return screen.context.zet;
    }

    /**
     * True only when the current animation is a UnitAnimator that reports this tile; a null or
     * other animation fails the instanceof test and gives false.
     */
    private boolean isUnderUnitAnimation(int mapX, int mapY) {
        ZetAnimation currentAnimation = zet().app.getCurrentAnimation();
        if (currentAnimation instanceof UnitAnimator) {
            UnitAnimator unitAnimator = (UnitAnimator) currentAnimation;
            return unitAnimator.checkAnimating(mapX, mapY);
        } else {
            return false;
        }
    }
}
