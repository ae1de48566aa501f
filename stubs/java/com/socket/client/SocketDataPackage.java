// Stand-in for the toy maker's native socket client (com.socket.client), which no registry serves.
package com.socket.client;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * The frames of the download protocol on the LAN socket, all numbers big-endian.
 * <p>
 * App to toy, a request:
 * <pre>
 *   int   head (2054513408, 0x7A756300)
 *   int   length of the rest of the frame
 *   int   type (2 download, 0 close)
 *   int   ip
 *   long  file start position
 *   int   size
 *   model, dirName, fileName: each a short byte count and UTF-8 bytes
 * </pre>
 * App to toy, file data (SocketSendFileThread): head, length of the rest, int type 3, the bytes.
 * <p>
 * Toy to app, a reply of 16 bytes: int head, int code, long value. The code is the Handler
 * message the app gets (SocketReadThread): 8192 or 512 accepted from position value, 1 file size
 * value, 1024 refused, 4096 file exists, 16384 finished, 524288 no SD card, 1048576 aborted.
 */
public class SocketDataPackage {

    public static final int HEAD = 2054513408;

    public static final int TYPE_DATA = 3;

    public static final int REPLY_LENGTH = 16;

    public static byte[] RequestPackage(int head, String model, String dirName, String fileName,
                                        long fileStartPosition, int size, int type, int ip)
            throws UnsupportedEncodingException {
        byte[] modelBytes = model.getBytes("UTF-8");
        byte[] dirBytes = dirName.getBytes("UTF-8");
        byte[] fileBytes = fileName.getBytes("UTF-8");
        int rest = 4 + 4 + 8 + 4 + 2 + modelBytes.length + 2 + dirBytes.length + 2 + fileBytes.length;
        ByteBuffer buffer = ByteBuffer.allocate(8 + rest);
        buffer.putInt(head);
        buffer.putInt(rest);
        buffer.putInt(type);
        buffer.putInt(ip);
        buffer.putLong(fileStartPosition);
        buffer.putInt(size);
        buffer.putShort((short) modelBytes.length).put(modelBytes);
        buffer.putShort((short) dirBytes.length).put(dirBytes);
        buffer.putShort((short) fileBytes.length).put(fileBytes);
        return buffer.array();
    }

    static byte[] DataPackage(byte[] data, int length) {
        ByteBuffer buffer = ByteBuffer.allocate(12 + length);
        buffer.putInt(HEAD);
        buffer.putInt(4 + length);
        buffer.putInt(TYPE_DATA);
        buffer.put(data, 0, length);
        return buffer.array();
    }
}
