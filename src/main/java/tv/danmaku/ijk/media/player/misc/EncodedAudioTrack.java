/*
 * Sends already-encoded audio to the output device as a bitstream through a streaming AudioTrack.
 * The static open factory is the only way to get an instance with a track, and it returns null
 * unless the platform reports direct bitstream playback for the exact format. The other methods
 * act on the single track field. Once release sets that field to null, each of them returns a
 * failure value instead of throwing.
 */
package tv.danmaku.ijk.media.player.misc;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTimestamp;
import android.media.AudioTrack;
import android.os.Build;
import android.util.Log;

public final class EncodedAudioTrack {
    private static final String TAG = "EncodedAudioTrack";

    /**
     * Reused on every timestamp query, so polling allocates nothing.
     */
    private final AudioTimestamp timestamp = new AudioTimestamp();
    private AudioTrack track;

    public static EncodedAudioTrack open(int encoding, int sampleRate, int channelMask) {
        // getDirectPlaybackSupport needs API 33 (TIRAMISU), so older devices return null here, as
        // do a non-positive rate or an empty channel mask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                sampleRate <= 0 || channelMask == 0) {
            return null;
        }

        try {
            AudioFormat format = new AudioFormat.Builder()
                    .setEncoding(encoding)
                    .setSampleRate(sampleRate)
                    .setChannelMask(channelMask)
                    .build();
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                    .build();
            // The bitstream bit is required, so a format the device could only decode to PCM is
            // rejected.
            if ((AudioManager.getDirectPlaybackSupport(format, attributes)
                    & AudioManager.DIRECT_PLAYBACK_BITSTREAM_SUPPORTED) == 0) {
                return null;
            }

            EncodedAudioTrack result = new EncodedAudioTrack();
            result.track = new AudioTrack.Builder()
                    .setAudioAttributes(attributes)
                    .setAudioFormat(format)
                    .setTransferMode(AudioTrack.MODE_STREAM)
                    .build();
            // A track that was built but not initialized is released here rather than handed back
            // to the caller.
            if (result.track.getState() != AudioTrack.STATE_INITIALIZED) {
                result.release();
                return null;
            }
            return result;
        } catch (IllegalArgumentException | UnsupportedOperationException |
                 SecurityException | IllegalStateException e) {
            Log.w(TAG, "open exact bitstream AudioTrack failed", e);
        }

        return null;
    }

    public int write(byte[] data, int offset, int size) {
        if (track == null) {
            return AudioTrack.ERROR_INVALID_OPERATION;
        }
        // Non-blocking, so the result may be less than size, or zero when the buffer is full, and
        // the caller must resubmit the rest; negative values are AudioTrack error codes.
        return track.write(data, offset, size, AudioTrack.WRITE_NON_BLOCKING);
    }

    public boolean play() {
        if (track == null) {
            return false;
        }
        try {
            track.play();
            return true;
        } catch (IllegalStateException e) {
            Log.w(TAG, "play failed", e);
            return false;
        }
    }

    public boolean pause() {
        if (track == null) {
            return false;
        }
        try {
            track.pause();
            return true;
        } catch (IllegalStateException e) {
            Log.w(TAG, "pause failed", e);
            return false;
        }
    }

    public boolean flush() {
        if (track == null) {
            return false;
        }
        try {
            track.flush();
            return true;
        } catch (IllegalStateException e) {
            Log.w(TAG, "flush failed", e);
            return false;
        }
    }

    /**
     * Fills out[0] with the head position in frames, out[1] with the timestamp frame and out[2]
     * with its nanoTime; without a timestamp, out[1] is -1 and out[2] is 0.
     */
    public boolean getPlayoutPosition(long[] out, boolean includeTimestamp) {
        if (track == null || out == null || out.length < 3) {
            return false;
        }

        try {
            // Masking reads the 32-bit position as unsigned, so -1 becomes 4294967295.
            out[0] = track.getPlaybackHeadPosition() & 0xffffffffL;
            if (includeTimestamp && track.getTimestamp(timestamp)) {
                out[1] = timestamp.framePosition & 0xffffffffL;
                out[2] = timestamp.nanoTime;
            } else {
                out[1] = -1L;
                out[2] = 0L;
            }
            return true;
        } catch (IllegalStateException e) {
            Log.w(TAG, "playout position failed", e);
            return false;
        }
    }

    public void release() {
        if (track != null) {
            try {
                track.stop();
            } catch (IllegalStateException ignored) {
                // stop() throws on an uninitialized track; release it anyway.
            }
            track.release();
            track = null;
        }
    }
}
