/*
 * Credits page. Each group starts with a bracketed, translated heading in `TITLE_COLOR`, followed
 * by centered names passed as literal strings, which are never translated. The translation group
 * is the exception: it uses a localized credit line. The page has no model.
 */
package net.albetix.zet.gui.wiki;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Align;

import net.albetix.zet.gui.Lang;

public class CreditsPageEntry extends BasePageEntry<Void> {

    /**
     * A packed RGBA8888 value; the trailing ff byte makes it fully opaque.
     */
    private final Color TITLE_COLOR = new Color(0x59954cff);

    public CreditsPageEntry() {
        super(KEY_CREDITS);
    }

    @Override
    protected void generate() {
        // These names go through `string(...)`, not `text(...)`, so they are shown exactly as
        // written and never looked up in Lang.
        string(title("L_CREDITS_PROGRAM"), Align.center, TITLE_COLOR).padTop(ts / 4).row();
        string("pinewood", Align.center, Color.WHITE).padTop(ts / 8).row();
        string("bluecrest", Align.center, Color.WHITE).padTop(ts / 8).row();

        string(title("L_CREDITS_SERVER"), Align.center, TITLE_COLOR).padTop(ts / 4).row();
        string("pinewood", Align.center, Color.WHITE).padTop(ts / 8).row();
        string("quillmoor", Align.center, Color.WHITE).padTop(ts / 8).row();

        string(title("L_CREDITS_ARTS"), Align.center, TITLE_COLOR).padTop(ts / 4).row();
        string("ashfern", Align.center, Color.WHITE).padTop(ts / 8).row();
        string("marrowlake", Align.center, Color.WHITE).padTop(ts / 8).row();

        string(title("L_CREDITS_TRANSLATION"), Align.center, TITLE_COLOR).padTop(ts / 4).row();
        text("L_TRANSLATION_CREDIT", Align.center, Color.WHITE).padTop(ts / 8).row();
    }

    /**
     * A private overload, separate from `title()`. It wraps a translated key in square brackets,
     * so a key that translates to X shows as "[X]".
     */
    private String title(String key) {
        return "[" + language(key) + "]";
    }

    @Override
    public String title() {
        return Lang.getText("L_CREDITS");
    }

    @Override
    public Void model() {
        return null;
    }

    @Override
    public void model(Void model) {
    }

}
