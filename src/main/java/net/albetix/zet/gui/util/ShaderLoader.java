package net.albetix.zet.gui.util;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.ShaderProgramLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**
 * Loads a shader program whose vertex and fragment files are named in the parameter; the asset
 * name itself is only a key.
 */
public class ShaderLoader extends ShaderProgramLoader {

    public ShaderLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public ShaderProgram loadSync(AssetManager manager, String fileName, FileHandle file, ShaderProgramParameter parameter) {
        ShaderParameter shader = (ShaderParameter) parameter;
        shader.vertexFile = shader.vert_file;
        shader.fragmentFile = shader.frag_file;
        return super.loadSync(manager, fileName, file, parameter);
    }

    public static class ShaderParameter extends ShaderProgramParameter {
        public String vert_file;
        public String frag_file;
    }

}
