package net.albetix.zet.gui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

public enum ZetPlatform {
    Desktop,
    Android,
    iOS;

    /**
     * The translation of user uid is kept as translation mod "t" + uid in local storage: its texts
     * in default.lang, its index in index.json.
     */
    public FileHandle getTranslationFile(String uid) {
        return Gdx.files.local("t" + uid + "/default.lang");
    }

    public FileHandle getInfoFile(String uid) {
        return Gdx.files.local("t" + uid + "/index.json");
    }
}
