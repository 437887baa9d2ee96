/*
 * Loads and prepares the game's graphics, font and map shader through one libGDX AssetManager,
 * then exposes them as public fields for the GUI. Calls must come in order: setup() queues every
 * asset and registers the custom loaders, update() is polled until the manager reports completion
 * (progress() gives a ratio for a loading bar), and only then may initialize() fetch the loaded
 * objects. initialize() slices the main texture atlas into region arrays and builds the scene2d
 * styles and skin. Some array sizes come from the game runtime held by the shared context.
 */
package net.albetix.zet.gui;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorLoader;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import net.albetix.zet.gui.util.GuiUtility;
import net.albetix.zet.gui.util.ShaderLoader;

public class ZetApplicationAssets {

    //textures
    public TextureRegion[] alphas;
    public TextureRegion[] animationDust;
    public TextureRegion[] animationSlash;
    public TextureRegion[] animationSmoke;
    public TextureRegion[] animationSpark;
    public TextureRegion[] arrows;
    public TextureRegion[] borders;
    public TextureRegion[] charsLarge;
    public TextureRegion[] charsSmall;
    public TextureRegion[] circlesLarge;
    public TextureRegion[] circlesSmall;
    public TextureRegion[] cursorAttack;
    public TextureRegion[] cursorNormal;
    public BitmapFont fontRegular;
    public TextureRegion[] heads;
    public TextureRegion[] iconsAction;
    public TextureRegion[] iconsArrow;
    public TextureRegion[] iconsBattleInfo;
    public TextureRegion[] iconsCustom;
    public TextureRegion[] iconsGeneralInfo;
    public TextureRegion[] iconsMenu;
    public TextureRegion[] iconsSystem;
    public Texture patternBackground;
    public TextureRegion[] levels;
    public TextureRegion[] portraits;
    public ShaderProgram shaderMap;

    public Label.LabelStyle styleLabel;
    public TextButton.TextButtonStyle styleTextButton;
    public ScrollPane.ScrollPaneStyle styleScrollPane;
    public TextField.TextFieldStyle styleTextField;
    public List.ListStyle styleList;
    public Skin skin;

    public TextureRegion[] status;
    public TextureRegion[] tiles;
    public TextureRegion[] tileTops;
    public TextureRegion[][] units;//[unit][frame]
    public TextureRegion tombstone;

    /**
     * Atlas behind getTexture(); it is only assigned in initialize(), so getTexture() cannot be
     * used earlier.
     */
    private TextureAtlas textureMain;

    private final AssetManager manager = new AssetManager();
    private final ZetApplication context;

    /**
     * Returns the atlas region with that name, or null when the atlas has no such region.
     */
    public TextureRegion getTexture(String filename) {
        return textureMain.findRegion(filename);
    }

    /**
     * Fraction of loaded assets out of loaded plus queued; with 3 loaded and 2 queued this gives 3
     * / 5 = 0.6. When both counts are zero the float division yields NaN.
     */
    public float progress() {
        int cnt = manager.getLoadedAssets();
        return (float) cnt / (cnt + manager.getQueuedAssets());
    }

    /**
     * Advances asynchronous loading by one step and returns true once every queued asset has
     * finished.
     */
    public boolean update() {
        return manager.update();
    }

    /**
     * Unloads and disposes everything the manager holds; the public fields keep their references,
     * so they must not be used afterwards.
     */
    void dispose() {
        manager.clear();
    }

    /**
     * Must run only after update() has returned true, because manager.get throws for assets that
     * have not finished loading.
     */
    void initialize() {
        textureMain = manager.get("textures/main_texture.atlas", TextureAtlas.class);

        // Each strip below is cut by GuiUtility.split using the two counts given with its region
        // name.
        alphas = GuiUtility.split(getTexture("alpha"), 2, 1);
        animationDust = GuiUtility.split(getTexture("dust"), 4, 1);
        animationSlash = GuiUtility.split(getTexture("spark_attack"), 6, 1);
        animationSmoke = GuiUtility.split(getTexture("smoke"), 4, 1);
        animationSpark = GuiUtility.split(getTexture("spark_white"), 6, 1);
        arrows = GuiUtility.split(getTexture("arrows"), 2, 1);
        borders = GuiUtility.split(getTexture("border"), 8, 1);
        charsLarge = GuiUtility.split(getTexture("chars_large"), 13, 1);
        charsSmall = GuiUtility.split(getTexture("chars_small"), 12, 1);
        circlesLarge = GuiUtility.split(getTexture("circle_large"), 2, 1);
        circlesSmall = GuiUtility.split(getTexture("circle_small"), 2, 1);
        cursorAttack = GuiUtility.split(getTexture("cursor_attack"), 3, 1);
        cursorNormal = GuiUtility.split(getTexture("cursor_normal"), 2, 1);
        heads = GuiUtility.split(getTexture("heads"), 4, 1);
        iconsAction = GuiUtility.split(getTexture("icons_action"), 8, 1);
        iconsArrow = GuiUtility.split(getTexture("icons_arrow"), 3, 1);
        iconsCustom = GuiUtility.split(getTexture("icons_custom"), 7, 1);
        iconsBattleInfo = GuiUtility.split(getTexture("icons_info_battle"), 4, 1);
        iconsGeneralInfo = GuiUtility.split(getTexture("icons_info_general"), 4, 1);
        iconsMenu = GuiUtility.split(getTexture("icons_menu"), 10, 1);
        iconsSystem = GuiUtility.split(getTexture("icons_system"), 6, 1);
        levels = GuiUtility.split(getTexture("level"), 4, 1);
        // Looked up by the asset key queued in setup(); the glyphs themselves come from the font
        // file named in the loader parameters there.
        fontRegular = manager.get("regular.ttf", BitmapFont.class);

        patternBackground = manager.get("textures/background_pattern.png", Texture.class);

        // Fixed count of portraits, named p0 through p5 in the atlas.
        portraits = new TextureRegion[6];
        for (int i = 0; i < portraits.length; i++) {
            portraits[i] = getTexture("p" + i);
        }

        shaderMap = manager.get("map-shader.fx", ShaderProgram.class);

        //scale of the nine patches relative to the unit texture size
        float ss = ZetApplication.ts / getTexture("u0").getRegionWidth();
        // Each style below is built from atlas regions wrapped as nine-patch or plain drawables,
        // with every nine-patch scaled by ss. For example, a tile size of 96 and a unit region 48
        // pixels wide give ss = 2.
        styleLabel = new Label.LabelStyle(fontRegular, Color.WHITE);
        NinePatchDrawable buttonUp = GuiUtility.toNinePatchDrawable(getTexture("button_regular_up"), ss);
        NinePatchDrawable buttonDown = GuiUtility.toNinePatchDrawable(getTexture("button_regular_down"), ss);
        styleTextButton = new TextButton.TextButtonStyle();
        styleTextButton.font = fontRegular;
        styleTextButton.up = buttonUp;
        styleTextButton.down = buttonDown;
        // A disabled button reuses the up drawable, so it looks like a button at rest.
        styleTextButton.disabled = buttonUp;
        NinePatchDrawable textFieldBackground = GuiUtility.toNinePatchDrawable(getTexture("background_text_field"), ss);
        NinePatchDrawable textFieldCursor = GuiUtility.toNinePatchDrawable(getTexture("text_field_cursor"), ss);
        TextureRegionDrawable textFieldSelect = GuiUtility.toDrawable(getTexture("text_field_selection"));
        styleTextField = new TextField.TextFieldStyle();
        styleTextField.font = fontRegular;
        styleTextField.fontColor = Color.WHITE;
        styleTextField.background = textFieldBackground;
        styleTextField.cursor = textFieldCursor;
        styleTextField.selection = textFieldSelect;
        NinePatchDrawable scrollBackground = GuiUtility.toNinePatchDrawable(getTexture("background_scroll_pane"), ss);
        styleScrollPane = new ScrollPane.ScrollPaneStyle();
        styleScrollPane.background = scrollBackground;
        TextureRegion listSelection = getTexture("list_selection");
        styleList = new List.ListStyle();
        styleList.selection = GuiUtility.toDrawable(listSelection);

        // The skin holds the styles under the name "default", so widgets built from this skin
        // without a style name pick them up.
        skin = new Skin();
        skin.add("default", styleLabel, Label.LabelStyle.class);
        skin.add("default", styleTextButton, TextButton.TextButtonStyle.class);
        skin.add("default", styleTextField, TextField.TextFieldStyle.class);
        skin.add("default", styleScrollPane, ScrollPane.ScrollPaneStyle.class);

        status = GuiUtility.split(getTexture("status"), 4, 1);
        // One region per runtime tile, named "t" followed by its index. maxT tracks the highest
        // top index any tile refers to, and it stays at -1 when every top is negative.
        tiles = new TextureRegion[context.runtime.tiles.length];
        int maxT = -1;
        for (int i = 0; i < tiles.length; i++) {
            tiles[i] = getTexture("t" + i);
            int t = context.runtime.tiles[i].top;
            if (t > maxT) {
                maxT = t;
            }
        }

        //tileTops will be nonnull if any top exists
        if (maxT >= 0) {
            // The array is sized to the highest top index plus one. For tops {-1, 2, 0}, maxT is 2
            // and regions tt0, tt1 and tt2 are loaded.
            int n = maxT + 1;
            tileTops = new TextureRegion[n];
            for (int i = 0; i < n; i++) {
                tileTops[i] = getTexture("tt" + i);
            }
        }

        tombstone = getTexture("tombstone");

        //each unit texture holds two square frames stacked vertically
        units = new TextureRegion[context.runtime.units.length][2];
        for (int i = 0; i < units.length; i++) {
            TextureRegion unit = getTexture("u" + i);
            // The frame height is taken from the width, so a 48x96 region yields frame 0 at y=0
            // and frame 1 at y=48.
            int w = unit.getRegionWidth(), h = w;
            units[i][0] = new TextureRegion(unit, 0, 0, w, h);
            units[i][1] = new TextureRegion(unit, 0, h, w, h);
        }
    }

    /**
     * Loaders must be registered before the matching load() calls, because AssetManager looks up a
     * loader for the type and suffix when an asset is queued.
     */
    void setup() {
        manager.load("textures/main_texture.atlas", TextureAtlas.class);
        manager.load("textures/background_pattern.png", Texture.class);

        // Caps the texture page size for generated glyphs; a tile size of 96 gives 1920.
        FreeTypeFontGenerator.setMaxTextureSize((int) (ZetApplication.ts * 20f));
        InternalFileHandleResolver resolver = new InternalFileHandleResolver();
        manager.setLoader(FreeTypeFontGenerator.class, new FreeTypeFontGeneratorLoader(resolver));
        // Any BitmapFont asset whose name ends in .ttf goes through the FreeType loader;
        // "regular.ttf" is only the asset key, while fontFileName names the file actually
        // rasterised.
        manager.setLoader(BitmapFont.class, ".ttf", new FreetypeFontLoader(resolver));
        FreetypeFontLoader.FreeTypeFontLoaderParameter font = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
        font.fontFileName = "font.ttf";
        // Size and border scale with the tile size; a tile size of 96 gives size 32 and border
        // width 4.
        font.fontParameters.size = (int) (ZetApplication.ts / 3f);
        font.fontParameters.color = Color.WHITE;
        font.fontParameters.borderColor = Color.BLACK;
        font.fontParameters.borderWidth = ZetApplication.ts / 24f;
        font.fontParameters.characters = Lang.createCharset();
        // Incremental mode renders glyphs on demand as text first uses them, instead of all at
        // once during loading.
        font.fontParameters.incremental = true;
        manager.load("regular.ttf", BitmapFont.class, font);

        // Assets with the .fx suffix are built by ShaderLoader from the vertex and fragment files
        // in the parameter; "map-shader.fx" is only the key that initialize() later reads.
        manager.setLoader(ShaderProgram.class, ".fx", new ShaderLoader(resolver));
        ShaderLoader.ShaderParameter shader = new ShaderLoader.ShaderParameter();
        shader.vert_file = "shaders/map.VERT";
        shader.frag_file = "shaders/map.FRAG";
        manager.load("map-shader.fx", ShaderProgram.class, shader);
    }

    /**
     * Only stores the context, whose runtime sizes the tile and unit arrays in initialize();
     * nothing is queued until setup().
     */
    ZetApplicationAssets(ZetApplication context) {
        this.context = context;
    }
}
