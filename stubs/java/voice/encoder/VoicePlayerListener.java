// Stand-in for the sound-wave Wi-Fi provisioning SDK (voice.encoder), which no registry serves.
package voice.encoder;

public interface VoicePlayerListener {

    void onPlayStart(VoicePlayer player);

    void onPlayEnd(VoicePlayer player);
}
