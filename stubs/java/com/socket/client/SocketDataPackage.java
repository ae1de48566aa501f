// Stand-in for the toy maker's native socket client (com.socket.client), which no registry serves.
package com.socket.client;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * The frames of the download protocol on the LAN socket, all numbers big-endian, built like the
 * app's own 36-byte control frames: a header, the body, and one byte that is the sum of the body.
 * <p>
 * App to toy: the head the app gives (2054513408, 0x7A756300), an int length of the body, the body,
 * the sum byte. The body of a request:
 * <pre>
 *   int   type (2 download, 0 close)
 *   int   ip
 *   long  file start position
 *   int   size
 *   model, dirName, fileName: each a short byte count and UTF-8 bytes
 * </pre>
 * and of file data (SocketSendFileThread): int type 3, the bytes.
 * <p>
 * Toy to app, a reply of 17 bytes: int head, int code, long value, the sum of code and value. The
 * code is the Handler message the app gets (SocketReadThread): 8192 or 512 accepted from position
 * value, 1 file size value, 1024 refused, 4096 file exists, 16384 finished, 524288 no SD card,
 * 1048576 aborted.
 */
public class SocketDataPackage {

    public static final int HEAD = 2054513408;

    public static final int TYPE_DATA = 3;

    public static final int REPLY_LENGTH = 17;

    public static byte[] RequestPackage(int head, String model, String dirName, String fileName,
                                        long fileStartPosition, int size, int type, int ip)
            throws UnsupportedEncodingException {
        byte[] modelBytes = model.getBytes("UTF-8");
        byte[] dirBytes = dirName.getBytes("UTF-8");
        byte[] fileBytes = fileName.getBytes("UTF-8");
        ByteBuffer body = ByteBuffer.allocate(4 + 4 + 8 + 4 + 2 + modelBytes.length + 2 + dirBytes.length + 2 + fileBytes.length);
        body.putInt(type);
        body.putInt(ip);
        body.putLong(fileStartPosition);
        body.putInt(size);
        body.putShort((short) modelBytes.length).put(modelBytes);
        body.putShort((short) dirBytes.length).put(dirBytes);
        body.putShort((short) fileBytes.length).put(fileBytes);
        return frame(head, body.array());
    }

    static byte[] DataPackage(byte[] data, int length) {
        ByteBuffer body = ByteBuffer.allocate(4 + length);
        body.putInt(TYPE_DATA);
        body.put(data, 0, length);
        return frame(HEAD, body.array());
    }

    private static byte[] frame(int head, byte[] body) {
        ByteBuffer frame = ByteBuffer.allocate(4 + 4 + body.length + 1);
        frame.putInt(head);
        frame.putInt(body.length);
        frame.put(body);
        frame.put((byte) sum(body, 0, body.length));
        return frame.array();
    }

    static int sum(byte[] bytes, int from, int count) {
        int sum = 0;
        for (int i = from; i < from + count; i++) {
            sum += bytes[i];
        }
        return sum & 0xFF;
    }
}
