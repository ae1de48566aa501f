package com.fenbetia.talkypenlibrary.util;

/**
 * Stand-in for the maker's decoder of its own ".hp3" track format, which is not available.
 * It leaves the data as it is, so only plain (unencrypted) mp3 data plays.
 */
public class DecryptMp3 {

    /**
     * Would decode len bytes of buf in place, offset being the position of buf in the file body.
     */
    public static void ChompMp3FileDecode(byte[] buf, int len, int offset) {
    }
}
