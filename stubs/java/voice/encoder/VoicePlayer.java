// Stand-in for the sound-wave Wi-Fi provisioning SDK (voice.encoder), which no registry serves.
// The sound carries the text to a toy's microphone; here it goes to the stand-in toy instead, where
// the system property "toy.air" ("host:port") says it listens.
package voice.encoder;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * play "sounds" the text once, as the JSON line {"via": "sound", "text": text} to the toy (a sound
 * gets no answer, and no toy in reach just hears nothing), and tells the listener on the main
 * thread that the play started and ended.
 */
public class VoicePlayer {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private volatile VoicePlayerListener mListener;

    public void setListener(VoicePlayerListener listener) {
        mListener = listener;
    }

    /**
     * @param playCount    how often the text would be sounded
     * @param muteInterval milliseconds of silence between two soundings
     */
    public void play(final String text, int playCount, int muteInterval) {
        report(true);
        new Thread() {
            @Override
            public void run() {
                String air = System.getProperty("toy.air");
                if (air != null) {
                    int colon = air.lastIndexOf(':');
                    try (Socket socket = new Socket(air.substring(0, colon), Integer.parseInt(air.substring(colon + 1)))) {
                        JSONObject sound = new JSONObject();
                        sound.put("via", "sound");
                        sound.put("text", text);
                        new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"), true).println(sound);
                        socket.getInputStream().read();
                    } catch (Exception e) {
                        // nobody listened
                    }
                }
                report(false);
            }
        }.start();
    }

    private void report(final boolean start) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                VoicePlayerListener listener = mListener;
                if (listener == null) {
                    return;
                }
                if (start) {
                    listener.onPlayStart(VoicePlayer.this);
                } else {
                    listener.onPlayEnd(VoicePlayer.this);
                }
            }
        });
    }
}
