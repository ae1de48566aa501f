// Stand-in for the maker's JNI decoder class com.fenbetia.mp3 (native library "chompmp3"), which no
// registry serves; it decodes the maker's own track format (.zce), which cannot be had here.
package com.fenbetia;

/**
 * Leaves the data as it is: the bytes pass through undecoded.
 */
public class mp3 {

    /**
     * @param path   unused by the app (it passes null)
     * @param header the first bytes of the stream
     */
    public int fileinit(String path, byte[] header) {
        return 0;
    }

    /**
     * @param offset count of body bytes before this chunk
     */
    public int datadecode(byte[] data, int length, int offset) {
        return 0;
    }
}
