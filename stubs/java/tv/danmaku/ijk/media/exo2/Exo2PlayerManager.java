// Stand-in for the GSYVideoPlayer ExoPlayer2 engine (com.shuyu:gsyVideoPlayer-exo2), not served by
// any registry here. Only its class is named (PlayerFactory.setPlayManager); it does no work.
package tv.danmaku.ijk.media.exo2;

public class Exo2PlayerManager {
}
