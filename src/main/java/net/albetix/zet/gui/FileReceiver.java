/*
 * Callback that receives an opened file's name, stream and request code.
 */
package net.albetix.zet.gui;

import java.io.InputStream;

public interface FileReceiver {

    void onFileOpened(String name, InputStream stream, int request);

}
