/*
 * Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IMediaPlayer (a native player, not served here).
 * Only the listener types the SDK uses.
 */
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {
    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }
}
