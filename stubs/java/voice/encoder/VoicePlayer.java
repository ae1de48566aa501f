// Stand-in for the sound-wave Wi-Fi provisioning SDK (voice.encoder), which no registry serves.
// The sound carries the text to a toy's microphone; no toy listens here, so nothing is sounded.
package voice.encoder;

/**
 * play tells the listener that one play of the text started and ended.
 */
public class VoicePlayer {

    private VoicePlayerListener mListener;

    public void setListener(VoicePlayerListener listener) {
        mListener = listener;
    }

    /**
     * @param playCount    how often the text would be sounded
     * @param muteInterval milliseconds of silence between two soundings
     */
    public void play(String text, int playCount, int muteInterval) {
        if (mListener != null) {
            mListener.onPlayStart(this);
            mListener.onPlayEnd(this);
        }
    }
}
