package net.albetix.zet.gui;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import java.lang.reflect.Proxy;
import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

import net.albetix.zet.gui.widget.StringList;

public class StringListTest {

    private static ZetApplication app;
    private static Stage stage;

    /**
     * Does nothing, for the GL calls of the font's texture (the headless backend has no GL) and for
     * the stage's batch, as nothing is drawn.
     */
    @SuppressWarnings("unchecked")
    private static <T> T inert(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> method.getReturnType() == int.class ? 1
                        : method.getReturnType() == boolean.class ? false : null);
    }

    /**
     * The list needs the regular font and the list style of the assets.
     */
    @BeforeClass
    public static void setUp() {
        app = TestApplication.create("zet-test");
        Gdx.gl = Gdx.gl20 = inert(GL20.class);
        stage = new Stage(new ScreenViewport(), inert(Batch.class));
        app.assets = new ZetApplicationAssets(app);
        app.assets.fontRegular = new BitmapFont();
        app.assets.styleList = new List.ListStyle();
        app.assets.styleList.selection = new TextureRegionDrawable(app.assets.fontRegular.getRegion());
    }

    private static void tap(StringList<String> list, int row) {
        float y = list.getHeight() - (row + 0.5f) * list.getItemHeight();
        for (InputEvent.Type type : new InputEvent.Type[]{InputEvent.Type.touchDown, InputEvent.Type.touchUp}) {
            InputEvent event = new InputEvent();
            event.setStage(stage);
            event.setType(type);
            event.setStageX(10);
            event.setStageY(y);
            list.fire(event);
        }
    }

    @Test
    public void reportsSelectionChangesAndTaps() {
        StringList<String> list = new StringList<>(app, 24, 2);
        list.setItems(new Array<>(new String[]{"a", "b\nsecond line", "c"}));
        stage.addActor(list);
        list.setSize(200, list.getPrefHeight());
        list.validate();
        assertEquals("a", list.getSelected());

        java.util.List<String> events = new ArrayList<>();
        list.setListener(new StringList.SelectionListener<String>() {
            @Override
            public void onChange(int index, String item) {
                events.add("change " + index);
            }

            @Override
            public void onSelect(int index, String item) {
                events.add("select " + index);
            }
        });
        tap(list, 1);
        tap(list, 1);
        tap(list, 2);
        assertEquals(java.util.List.of("change 1", "select 1", "select 1", "change 2", "select 2"), events);

        list.setListener(null);
        tap(list, 0);
        assertEquals("a", list.getSelected());
    }

}
