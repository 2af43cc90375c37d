/*
 * Checks EncodedAudioTrack.open for AC-3 5.1 audio at 48 kHz under Robolectric. With no bitstream
 * support declared, open gives null. Once ShadowAudioSystem reports direct bitstream playback for
 * the format and ShadowAudioTrack allows the encoding, open gives a track whose play, write,
 * pause, flush and position calls succeed until release.
 */
package tv.danmaku.ijk.media.player.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioSystem;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class EncodedAudioTrackTest {
    private static final int ENCODING = AudioFormat.ENCODING_AC3;
    private static final int RATE = 48000;
    private static final int CHANNELS = AudioFormat.CHANNEL_OUT_5POINT1;

    @Test
    public void openWithoutBitstreamSupportGivesNull() {
        assertNull(EncodedAudioTrack.open(ENCODING, RATE, CHANNELS));
        // A zero sample rate also gives null.
        assertNull(EncodedAudioTrack.open(ENCODING, 0, CHANNELS));
    }

    @Test
    public void openWithBitstreamSupportGivesWorkingTrack() {
        AudioFormat format = new AudioFormat.Builder()
                .setEncoding(ENCODING).setSampleRate(RATE).setChannelMask(CHANNELS).build();
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MOVIE).build();
        // Support is registered for this exact format and attribute pair, and the encoding must
        // also be allowed on the shadow track.
        ShadowAudioSystem.setDirectPlaybackSupport(format, attributes, AudioManager.DIRECT_PLAYBACK_BITSTREAM_SUPPORTED);
        ShadowAudioTrack.addAllowedNonPcmEncoding(ENCODING);

        EncodedAudioTrack track = EncodedAudioTrack.open(ENCODING, RATE, CHANNELS);
        assertNotNull(track);
        assertTrue(track.play());
        // Writes four bytes from offset 2 of an eight-byte buffer and gets back the count 4.
        assertEquals(4, track.write(new byte[8], 2, 4));
        assertTrue(track.pause());
        assertTrue(track.flush());
        long[] position = new long[3];
        assertTrue(track.getPlayoutPosition(position, false));
        // Three slots are passed in, and after the flush the second reads -1.
        assertEquals(-1L, position[1]);
        track.release();
        // After release, play returns false instead of throwing.
        assertFalse(track.play());
    }
}
