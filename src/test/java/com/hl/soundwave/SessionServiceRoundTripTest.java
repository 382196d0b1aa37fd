package com.hl.soundwave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hl.robotapp.activity.LeadfourActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Random;

/** startSession's tones, captured from AudioTrack and fed back through AudioRecord, decode with listen(). */
@RunWith(RobolectricTestRunner.class)
public class SessionServiceRoundTripTest {
    private volatile int fed;

    @Test
    public void listenDecodesWhatStartSessionPlayed() throws Exception {
        String text = "家里的WiFi\rpass word 123\r13800138000\r1a2b3c4d";
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));
        LeadfourActivity activity = Robolectric.buildActivity(LeadfourActivity.class).get();
        SessionService ss = new SessionService();
        ss.init(activity);
        ss.startSession(text, 4);
        for (int i = 0; i < 500 && !activity.myHandler.hasMessages(4); i++) Thread.sleep(10);
        assertTrue("what=4 after playback", activity.myHandler.hasMessages(4));

        short[] pcm = new short[played.size() / 2 + 777]; // heard 777 samples late
        ByteBuffer.wrap(played.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm, 777, pcm.length - 777);
        SessionService robot = new SessionService();
        assertEquals(text, hear(robot, pcm));
        assertEquals(4, robot.getReceivedOrder());
    }

    @Test
    public void noiseDecodesToNothing() throws Exception {
        short[] noise = new short[5 * SessionService.RATE];
        Random r = new Random(7);
        for (int i = 0; i < noise.length; i++) noise[i] = (short) r.nextInt();
        assertNull(hear(new SessionService(), noise));
    }

    /** Feeds samples then silence to listen() until all of them have been decoded. */
    private String hear(SessionService robot, short[] samples) throws Exception {
        fed = 0;
        ShadowAudioRecord.setSourceProvider(rec -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buf, int off, int size, boolean blocking) {
                for (int i = 0; i < size; i++, fed++) buf[off + i] = fed < samples.length ? samples[fed] : 0;
                return size;
            }
        });
        robot.listen();
        // the decoder reads at most a second ahead of what it has decoded
        while (fed < samples.length + 2 * SessionService.RATE) Thread.sleep(10);
        robot.stopListening();
        return robot.getReceived();
    }
}
