// Stand-in for the toy maker's native socket client (com.socket.client), which no registry serves.
package com.socket.client;

import android.os.Environment;

public class SocketUntil {

    /**
     * Where a file being downloaded for the toy is kept until it has been sent on.
     */
    public static String DOWNLOADDIRECTORY = Environment.getExternalStorageDirectory().getPath() + "/socketdownload/";

    /**
     * The toy's TCP port for the LAN socket (the original's is not known; tests point it at the
     * stand-in toy).
     */
    public static int PORT = 6000;
}
