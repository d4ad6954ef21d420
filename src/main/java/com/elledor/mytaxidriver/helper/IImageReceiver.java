/*
 * Receives a photo, either as text or as downloaded raw bytes.
 */
package com.elledor.mytaxidriver.helper;

public interface IImageReceiver {
    void saveMeinFoto(final String text);

    void saveMeinFotoDataStream(byte[] mDownloadedFile);
}
