package net.albetix.zet.gui.util;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.albetix.zet.gui.Lang;
import net.albetix.zet.shared.mod.ZetModIndex;
import net.albetix.zet.shared.mod.ZetModType;
import net.albetix.zet.shared.network.GameMode;
import net.albetix.zet.shared.network.GameSnapshot;
import net.albetix.zet.shared.network.GameStatus;
import net.albetix.zet.shared.network.GameTimeout;
import net.albetix.zet.shared.network.GameType;
import net.albetix.zet.shared.network.MapSnapshot;
import net.albetix.zet.shared.network.Notification;

public class GuiUtility {

    /**
     * Shared SimpleDateFormat instances. SimpleDateFormat is not thread-safe, so these should be
     * used from one thread only. The default locale is captured once, at class load.
     */
    private static final SimpleDateFormat df = new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault());
    private static final SimpleDateFormat dft = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.getDefault());

    /**
     * Formats the time left until the timeout as HH:mm:ss, clamped at zero. Hours wrap at 24, so
     * 25h 3m 4s left shows as 01:03:04.
     */
    public static String parseTimeout(long timeout) {
        long countdown = timeout - System.currentTimeMillis();
        if (countdown < 0) countdown = 0;
        int seconds = (int) (countdown / 1000) % 60;
        int minutes = (int) (countdown / (1000 * 60) % 60);
        int hours = (int) (countdown / (1000 * 60 * 60) % 24);
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Keeps the batch's RGB tint and replaces only the alpha.
     */
    public static void setBatchAlpha(Batch batch, float alpha) {
        Color color = batch.getColor();
        batch.setColor(color.r, color.g, color.b, alpha);
    }

    /**
     * Cuts the texture into a tileCols by tileRows grid and flattens it row by row, so tile (x, y)
     * lands at index y * tileCols + x. Tile size uses integer division: a 100px-wide texture with
     * 3 columns gives 33px tiles, and the last pixel column is dropped.
     */
    public static TextureRegion[] split(Texture texture, int tileCols, int tileRows) {
        TextureRegion[][] splittedTiles = TextureRegion.split(texture, texture.getWidth() / tileCols, texture.getHeight() / tileRows);
        TextureRegion[] tiles = new TextureRegion[tileCols * tileRows];
        int i = 0;
        for (int y = 0; y < tileRows; y++) {
            for (int x = 0; x < tileCols; x++) {
                tiles[i++] = splittedTiles[y][x];
            }
        }
        return tiles;
    }

    /**
     * Same as above for a region, with tile size taken from the region's own width and height.
     */
    public static TextureRegion[] split(TextureRegion tr, int tileCols, int tileRows) {
        TextureRegion[][] splittedTiles = tr.split(tr.getRegionWidth() / tileCols, tr.getRegionHeight() / tileRows);
        TextureRegion[] tiles = new TextureRegion[tileCols * tileRows];
        int i = 0;
        for (int y = 0; y < tileRows; y++) {
            for (int x = 0; x < tileCols; x++) {
                tiles[i++] = splittedTiles[y][x];
            }
        }
        return tiles;
    }

    /**
     * Convert a texture into a drawable. The minWidth and minHeight of
     * this drawable will be set as the given texture's width and height.
     *
     * @param texture The given texture.
     * @return The converted drawable
     */
    public static TextureRegionDrawable toDrawable(Texture texture) {
        return toDrawable(texture, texture.getWidth(), texture.getHeight());
    }

    /**
     * Convert a texture region into a drawable. The minWidth and minHeight of
     * this drawable will be set as the given texture region's width and height.
     *
     * @param textureRegion The given texture region.
     * @return The converted drawable
     */
    public static TextureRegionDrawable toDrawable(TextureRegion textureRegion) {
        return toDrawable(textureRegion, textureRegion.getRegionWidth(), textureRegion.getRegionHeight());
    }

    /**
     * Convert a texture into a drawable with the give width and height.
     *
     * @param texture The given texture.
     * @param width   The preferred width of the drawable
     * @param height  The preferred height of the drawable
     * @return The converted drawable
     */
    public static TextureRegionDrawable toDrawable(Texture texture, float width, float height) {
        return toDrawable(new TextureRegion(texture), width, height);
    }

    /**
     * Convert a texture region into a drawable with the give width and height.
     *
     * @param textureRegion The given texture region.
     * @param width         The preferred width of the drawable
     * @param height        The preferred height of the drawable
     * @return The converted drawable
     */
    public static TextureRegionDrawable toDrawable(TextureRegion textureRegion, float width, float height) {
        TextureRegionDrawable drawable = new TextureRegionDrawable(textureRegion);
        drawable.setMinWidth(width);
        drawable.setMinHeight(height);
        return drawable;
    }

    /**
     * @param textureRegion The texture region. This texture region should be a
     *                      square texture.
     * @param scale         The scale of this nine patch
     * @return The converted nine patch.
     */
    public static NinePatch toNinePatch(TextureRegion textureRegion, float scale) {
        // Every border is a third of the width, so a 48px region gives 16px corners. The height is
        // not consulted.
        int patchSize = textureRegion.getRegionWidth() / 3;
        NinePatch ninePatch = new NinePatch(textureRegion, patchSize, patchSize, patchSize, patchSize);
        ninePatch.scale(scale, scale);
        return ninePatch;
    }

    /**
     * @param textureRegion The texture region. This texture region should be a
     *                      square texture.
     * @param scale         The scale of this nine patch
     * @return The converted nine patch drawable.
     */
    public static NinePatchDrawable toNinePatchDrawable(TextureRegion textureRegion, float scale) {
        return new NinePatchDrawable(toNinePatch(textureRegion, scale));
    }

    public static String toDate(long timestamp) {
        return df.format(new Date(timestamp));
    }

    /**
     * Builds display text for list entries. MapSnapshot, Notification and GameSnapshot text is
     * computed once and cached in its str field, so later field changes do not show until str is
     * set back to null. ZetModIndex text is rebuilt on every call, but its date is cached. Any
     * other object falls back to String.valueOf, which gives "null" for null.
     */
    public static String toString(Object object) {
        if (object instanceof MapSnapshot) {
            MapSnapshot map = (MapSnapshot) object;
            if (map.str == null) {
                if (map.date == null) {
                    map.date = toDate(map.created);
                }
                map.str = "(" + map.teams + ") " + map.username + " - " + map.mapName +
                        "\n[" + map.date + "] " + Lang.getText("L_FAVORITES") + " " + map.favorites;
            }
            return map.str;
        } else if (object instanceof ZetModIndex) {
            ZetModIndex index = (ZetModIndex) object;
            if (index.date == null) {
                index.date = toDate(index.modified);
            }
            String prefix;
            // [✓] means installed and activated, [-] installed but inactive, and [x] not
            // installed.
            if (index.installed) {
                prefix = index.activated ? "[\u2713]" : "[-]";
            } else {
                prefix = "[x]";
            }
            return prefix + " " + index.name + "\n[" + index.date + "] " + index.username;
        } else if (object instanceof ZetModType) {
            switch ((ZetModType) object) {
                case TRANSLATION:
                    return Lang.getText("L_TRANSLATION");
                case CAMPAIGN:
                    return Lang.getText("L_CAMPAIGN");
                case SKIRMISH:
                    return Lang.getText("L_SKIRMISH");
                default:
                    return null;
            }
        } else if (object instanceof Notification) {
            Notification notification = (Notification) object;
            if (notification.str == null) {
                String title;
                // Numeric notification types map to title keys. Codes 4, 5 and 8 all show the
                // game-closed title, and any unknown code shows N/A.
                switch (notification.getType()) {
                    case 1:
                        title = Lang.getText("L_NOTIFICATION_TITLE_FRIEND_REQUEST");
                        break;
                    case 9:
                        title = Lang.getText("L_NOTIFICATION_TITLE_FRIEND_ACCEPT");
                        break;
                    case 16:
                        title = Lang.getText("L_NOTIFICATION_TITLE_FRIEND_REJECT");
                        break;
                    case 2:
                        title = Lang.getText("L_NOTIFICATION_TITLE_FRIEND_DELETE");
                        break;
                    case 3:
                        title = Lang.getText("L_NOTIFICATION_TITLE_GAME_INVITATION");
                        break;
                    case 4:
                    case 5:
                    case 8:
                        title = Lang.getText("L_NOTIFICATION_TITLE_GAME_CLOSED");
                        break;
                    case 18:
                        title = Lang.getText("L_NOTIFICATION_TITLE_PM");
                        break;
                    case 17:
                        title = Lang.getText("L_NOTIFICATION_TITLE_GAME_OVER");
                        break;
                    default:
                        title = "N/A";
                }
                if (notification.date == null) {
                    notification.date = dft.format(new Date(notification.getCreated()));
                }
                notification.str = String.format("%s\n[%s]", title, notification.date);
            }
            return notification.str;
        } else if (object instanceof GameType) {
            return Lang.getText(((GameType) object).getLanguageKey());
        } else if (object instanceof GameTimeout) {
            return Lang.getText(((GameTimeout) object).getLanguageKey());
        } else if (object instanceof GameStatus) {
            return Lang.getText(((GameStatus) object).getLanguageKey());
        } else if (object instanceof GameMode) {
            return Lang.getText(((GameMode) object).getLanguageKey());
        } else if (object instanceof GameSnapshot) {
            GameSnapshot game = (GameSnapshot) object;
            if (game.str == null) {
                // Closed games show their creation date in place of the status and omit the
                // timeout.
                boolean closed = game.status == GameStatus.CLOSED;
                if (closed && game.date == null) {
                    game.date = df.format(new Date(game.created));
                }
                // The type's format gets {0} occupancy, {1} the literal 30, {2} name, {3} mark
                // string, {4} timeout text with a trailing space (or empty), {5} date or status,
                // {6} mode text and {7} host username.
                MessageFormat format = new MessageFormat(game.type.getFormat());
                game.str = format.format(new Object[]{
                        game.occupancy, 30, game.name, game.getMarkString(),
                        closed ? "" : toString(game.timeout) + " ",
                        closed ? game.date : toString(game.status),
                        toString(game.isCampaign() ? GameMode.CAMPAIGN : GameMode.SKIRMISH),
                        game.hostUsername
                });
            }
            return game.str;
        } else if (object instanceof FileHandle) {
            // files (saves, local maps) show by name, not by their full path
            return ((FileHandle) object).name();
        }
        return String.valueOf(object);
    }
}
