/*
 * Converts between hex text and bytes. pack reads hex digits two per byte, and unpack renders
 * bytes, taken from an array or a stream, as lowercase two-digit hex.
 */
package com.fenbetia.common.ui.chat;

import java.io.IOException;
import java.io.InputStream;

/**
 * 把HEX字符串打包成二进制数据和把二进制数据解包成HEX字符串
 */
public class PackUtil {
    /**
     * Each hex digit fills a high nibble, then a low one, so "1A2" gives {0x1A, 0x20}. Non-hex
     * characters are skipped but still counted in the output size, so "1A:2B" gives {0x1A, 0x2B,
     * 0x00}.
     */
    public static byte[] pack(String hexStr)
    {
        byte[] outputData=new byte[hexStr.length()/2+hexStr.length()%2];
        char[] chars=hexStr.toCharArray();
        int i=0;
        int j=4;
        for (char c:chars) {
            int value=(byte)c;
            if ((value>=0x30) && (value<=0x39))
                value-=0x30;
            else if ((value>=0x41) && (value<=0x46))
                value-=0x37;
            else if ((value>=0x61) && (value<=0x66))
                value-=0x57;
            else
                continue;
            outputData[i]|=(byte)value<<j;
            if (j==0)
                i++;
            j+=4;
            // Toggles j between 4 and 0: 4+4=8 masks to 0, and 0+4 stays 4.
            j&=7;
        }
        return outputData;
    }

    public static String unpack(InputStream inStream, int dataLenght) throws IOException
    {
        byte[] data = new byte[dataLenght];
        // Reads until the buffer is full or the stream ends; an unfilled tail stays zero.
        int off = 0;
        while (off < dataLenght) {
            int n = inStream.read(data, off, dataLenght - off);
            if (n < 0)
                break;
            off += n;
        }
        return unpack(data);
    }

    public static String unpack(byte[] data) {
        StringBuilder sb = new StringBuilder("");

        // Null or empty input yields null rather than an empty string.
        if (data == null || data.length <= 0) {
            return null;
        }

        //把字节数组转换成16进制字符串
        for (int i=0; i < data.length; i++) {
            // The & 0xFF mask keeps negative bytes as 80 to ff, and a single digit gets a leading
            // zero, so 0x0A becomes 0a.
            String hex = Integer.toHexString(data[i] & 0xFF);
            if (hex.length() < 2) {
                sb.append(0);
            }
            sb.append(hex);
        }
        return sb.toString();
    }
}
