/*
 * File filter that accepts existing files that are not directories and whose names end with any of
 * the given suffixes.
 */
package net.albetix.zet.gui.util;

import java.io.File;
import java.io.FileFilter;

public class SuffixFileFilter implements FileFilter {

    private final String[] suffixes;

    public SuffixFileFilter(String... suffixes) {
        this.suffixes = suffixes;
    }

    private boolean checkSuffix(File file) {
        for (String suffix : suffixes) {
            // The match is case-sensitive, so a name ending in ".TXT" does not match the suffix
            // ".txt".
            if (file.getName().endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean accept(File file) {
        return file.exists() && !file.isDirectory() && checkSuffix(file);
    }

}
