/*
 * Feeds MidiSequencer standard MIDI files built in memory and captures its output through an
 * anonymous CoreMIDIBLEDriver that records each send's length and bytes, while the message
 * callback collects status strings. Time is moved by hand, either with advanceTicks or by
 * backdating lastTickMicros before advance. The tests cover loading, playback that stops or loops
 * at the end, seeking that restores channel state, chunked output, and the driver's BLE-MIDI
 * packets over a Robolectric GATT that acknowledges writes only when told.
 */
package midi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.SystemClock;

import androidx.emoji2.text.t_2;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import quattro.BLE.CoreMIDIBLEDriver;

@RunWith(RobolectricTestRunner.class)
public class MidiSequencerTest {
    // Copyright, name, tempo 500000 and 4/4 at 0; 3/4 and tempo 250000 at 384; the end at 672
    private static final byte[] CONDUCTOR = bytes(0, 0xFF, 2, 3, '(', 'c', ')', 0, 0xFF, 3, 4, 'S', 'o', 'n', 'g',
            0, 0xFF, 0x51, 3, 0x07, 0xA1, 0x20, 0, 0xFF, 0x58, 4, 4, 2, 24, 8,
            0x83, 0, 0xFF, 0x58, 4, 3, 2, 24, 8, 0, 0xFF, 0x51, 3, 0x03, 0xD0, 0x90, 0x82, 0x20, 0xFF, 0x2F, 0);
    // At 0: modulation LSB then MSB, sustain, pitch bend, aftertouch, volume, notes on channels 1, 10 and 2;
    // at 96: note off, sustain off; the end at 600
    private static final byte[] NOTES = bytes(0, 0xB0, 0x21, 5, 0, 0xB0, 1, 0x10, 0, 0xB0, 0x40, 0x7F,
            0, 0xE0, 0, 0x50, 0, 0xA0, 0x3C, 0x20, 0, 0xB0, 7, 0x64, 0, 0x90, 0x3C, 0x40, 0, 0x99, 0x24, 0x40,
            0, 0x91, 0x40, 0x40, 0x60, 0x80, 0x3C, 0, 0, 0xB0, 0x40, 0, 0x83, 0x78, 0xFF, 0x2F, 0);

    /**
     * These record every byte sent, the size of each send call and the sequencer's status strings.
     * JUnit creates a new instance per test, so each test starts with them empty.
     */
    private final ByteArrayOutputStream midi = new ByteArrayOutputStream();
    private final List<Integer> sends = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();
    private final MidiSequencer seq = new MidiSequencer(new t_2(new CoreMIDIBLEDriver() {
        @Override
        public void send(byte[] data) {
            sends.add(data.length);
            midi.writeBytes(data);
        }
    }, messages::add));

    /**
     * Each int is narrowed to a byte, so values written as 0x80 to 0xFF become the matching
     * negative bytes.
     */
    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int k = 0; k < b.length; k++) {
            b[k] = (byte) values[k];
        }
        return b;
    }

    /**
     * Builds a format 1 file: an MThd chunk of length 6 with the track count and 96 ticks per
     * quarter note, then one MTrk chunk per track. Only the low byte of each length and of the
     * count is written, so each must stay below 256.
     */
    private static byte[] smf(byte[]... tracks) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(bytes('M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 1, 0, tracks.length, 0, 96));
        for (byte[] track : tracks) {
            out.writeBytes(bytes('M', 'T', 'r', 'k', 0, 0, 0, track.length));
            out.writeBytes(track);
        }
        return out.toByteArray();
    }

    /**
     * Prints the tick, the numerator over ticks per beat, the absolute beat, the bar, then the
     * beat in bar and the tick in beat, so that a whole tick map can be compared as strings.
     */
    private static String describe(BeatPosition p) {
        return p.tick + " " + p.numerator + "/" + p.ticksPerBeat + " beat " + p.beat + " bar " + p.bar
                + " " + p.beatInBar + ":" + p.tickInBeat;
    }

    // advance finds 10 ms gone since its last call: 3 ticks or more at the song's tempos
    private void advanceTenMillis() {
        // Backdating the last tick time by 10 ms makes advance count ticks for that gap, as a
        // timer firing after 10 ms would.
        seq.lastTickMicros = System.nanoTime() / 1000 - 10000;
        MidiSequencer.advance(seq);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void loadReadsTracksTempoMapAndSignaturesAndRefusesBadFiles() {
        assertTrue(seq.load(smf(CONDUCTOR, NOTES)));
        assertEquals("(c)", seq.copyright);
        assertEquals("Song", seq.trackName);
        assertEquals(2, seq.lock.size());
        assertEquals(0, seq.firstNoteTick);
        assertEquals("{0=500000, 384=250000}", seq.eventTimeline.tempoMap.toString());
        List<String> map = new ArrayList<>();
        for (BeatPosition p : (ArrayList<BeatPosition>) seq.tickMap.positions) {
            map.add(describe(p));
        }
        // At 96 ticks a beat, the four 4/4 beats end at tick 384, which is beat 4 and bar 1. The
        // 3/4 part then runs 288 ticks, three beats, to the end at 672, which is beat 7 and bar 2.
        assertEquals(Arrays.asList("0 4/96 beat 0 bar 0 0:0", "384 3/96 beat 4 bar 1 0:0", "672 3/96 beat 7 bar 2 0:0"),
                map);
        assertEquals(0, seq.loopStart);
        assertEquals(672, seq.loopEnd);

        MidiSequencer plain = new MidiSequencer(null);
        // A track with only an end-of-track event still gets a 4/4 entry at tick 0.
        assertTrue(plain.load(smf(bytes(0x60, 0xFF, 0x2F, 0))));
        assertEquals("0 4/96 beat 0 bar 0 0:0", describe(((ArrayList<BeatPosition>) plain.tickMap.positions).get(0)));

        byte[] badHeader = smf(CONDUCTOR);
        // Byte 7 is the low byte of the header chunk's length, which must be 6.
        badHeader[7] = 7;
        assertFalse(new MidiSequencer(null).load(badHeader));
        // A track with status 0xF1 is refused, and so is a meta event whose stated length of 0x10
        // runs past the data.
        assertFalse(new MidiSequencer(null).load(smf(bytes(0, 0xF1, 0))));
        assertFalse(new MidiSequencer(null).load(smf(bytes(0, 0xFF, 3, 0x10, 'a'))));
    }

    @Test
    public void playSendsTracksWithBeatsAndTempoThenStopsOrLoopsAtTheEnd() {
        seq.load(smf(CONDUCTOR, NOTES));
        seq.useTimer = true;
        seq.flags = 1 << 1;
        seq.transpose = 2;
        seq.play();
        seq.advanceTicks(1);
        seq.advanceTicks(96);
        // Only channel messages reach the output, without delta times or meta events. A transpose
        // of 2 moves note 0x3C to 0x3E in the first channel's note-on and note-off. The channel-10
        // note and the aftertouch key keep their values, and with flags at 1 << 1 the 0x91 note-on
        // is absent.
        assertArrayEquals(bytes(0xB0, 0x21, 5, 0xB0, 1, 0x10, 0xB0, 0x40, 0x7F, 0xE0, 0, 0x50, 0xA0, 0x3C, 0x20,
                0xB0, 7, 0x64, 0x90, 0x3E, 0x40, 0x99, 0x24, 0x40, 0x80, 0x3E, 0, 0xB0, 0x40, 0), midi.toByteArray());
        seq.advanceTicks(200);
        seq.advanceTicks(100);
        // 1 + 96 + 200 + 100 + 274 = 671 ticks is one short of the end at 672, so the timed step
        // crosses the end. Without looping, playback stops and rewinds to tick 0.
        seq.advanceTicks(274);
        advanceTenMillis();
        assertFalse(seq.playing);
        assertEquals(0, seq.currentTick);
        // Beat messages count within the bar: 0 to 3 in 4/4, then at tick 384 a tempo of 60000000
        // / 250000 = 240 bpm and beats 0 to 2 in 3/4, then stop.
        assertEquals(Arrays.asList("seq\fbeat\f0", "seq\fbeat\f1", "seq\fbeat\f2", "seq\fbeat\f3", "seq\ftempo\f240",
                "seq\fbeat\f0", "seq\fbeat\f1", "seq\fbeat\f2", "seq\fstop"), messages);

        seq.looping = true;
        seq.play();
        // When looping, the step past 672 wraps to loopStart 0, so the tick lands in the first
        // beat and the tempo map gives 120 bpm again.
        seq.advanceTicks(671);
        messages.clear();
        advanceTenMillis();
        assertTrue(seq.playing);
        assertTrue(seq.currentTick > 0 && seq.currentTick < 96);
        assertEquals(Arrays.asList("seq\ftempo\f120", "seq\fbeat\f0"), messages);

        seq.stop(false);
        seq.useTimer = false;
        // With useTimer cleared, play creates a timer and stop(false) clears it again.
        seq.play();
        assertNotNull(seq.timer);
        seq.stop(false);
        assertNull(seq.timer);
    }

    @Test
    public void seekGoesToTheBeatWithinTheLoopRestoringChannelState() {
        seq.load(smf(CONDUCTOR, NOTES));
        seq.useTimer = true;
        // Stopped with the rhythm running, a seek within the same signature keeps its place in the bar
        seq.prepareStream(4, 2, 24);
        seq.bufferedEvents.advance(100);
        seq.seek(1);
        assertEquals(96, seq.currentTick);
        assertEquals(2, seq.bufferedEvents.position);
        assertEquals(3, seq.bufferedEvents.elapsedTicks);

        midi.reset();
        seq.seek(5);
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        for (int channel = 0; channel < 16; channel++) {
            // Every channel first gets controller 121, reset all controllers, and controller 123,
            // all notes off.
            expected.writeBytes(bytes(0xB0 | channel, 121, 0, 123, 0));
        }
        // The volume change is passed on; pitch bend, modulation (its LSB back to 0), aftertouch, sustain restored
        expected.writeBytes(bytes(0xB0, 7, 0x64, 0xE0, 0, 0x50, 0xB0, 1, 0x10, 0xB0, 0x21, 0, 0xA0, 0x3C, 0x20,
                0xB0, 0x40, 0));
        assertArrayEquals(expected.toByteArray(), midi.toByteArray());
        // Beat 5 is 384 + 96 = 480, the second beat of bar 1 in 3/4; ten ticks later the position
        // reads 490 and 1:10.
        assertEquals("480 3/96 beat 5 bar 1 1:0", describe(seq.getEventForBeat(5)));
        seq.advanceTicks(10);
        assertEquals("490 3/96 beat 5 bar 1 1:10", describe(seq.getCurrentEvent()));

        seq.loopEnd = 500;
        seq.seek(6);
        // Beat 6 would be tick 576, past the loop end of 500, so the seek stops at 500.
        assertEquals(500, seq.currentTick);
    }

    @Test
    public void outputSplitsLongMidiAtAStatusByteAndWritesBleMidiPackets() {
        // 150 program changes: byte 255 is a data byte, so the first part ends before byte 254
        byte[] changes = new byte[300];
        for (int k = 0; k < changes.length; k += 2) {
            changes[k] = (byte) 0xC0;
        }
        seq.sendChunked(changes, bytes(2));
        // 254 + 46 = 300, so all the bytes are sent in order, and the second argument yields one
        // beat message.
        assertEquals(Arrays.asList(254, 46), sends);
        assertArrayEquals(changes, midi.toByteArray());
        assertEquals(Arrays.asList("seq\fbeat\f2"), messages);

        CoreMIDIBLEDriver driver = Robolectric.buildService(CoreMIDIBLEDriver.class).create().get();
        // Connecting creates the GATT. The test then offers a MIDI service with a
        // write-without-response characteristic and reports the connection.
        driver.connect("00:11:22:33:44:55");
        BluetoothGatt gatt = driver.devices.get("00:11:22:33:44:55").gatt;
        BluetoothGattService service = new BluetoothGattService(CoreMIDIBLEDriver.MIDI_SERVICE_UUID, 0);
        service.addCharacteristic(new BluetoothGattCharacteristic(CoreMIDIBLEDriver.MIDI_IO_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection("00:11:22:33:44:55");
        // The device's callback holds back each write's answer until the test hands it to the driver
        BluetoothGattCallback driverCallback = shadowOf(gatt).getGattCallback();
        List<byte[]> written = new ArrayList<>();
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                written.add(c.getValue().clone());
            }
        });

        // Four note-ons, then a system exclusive message of 20 data bytes that takes two packets
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int k = 0; k < 4; k++) {
            out.writeBytes(bytes(0x90, 0x3C, 0x40));
        }
        out.write(0xF0);
        for (int k = 0; k < 20; k++) {
            out.write(k);
        }
        out.write(0xF7);
        driver.send(out.toByteArray());
        // The header byte carries bits 7 to 12 of a 13-bit millisecond time, and each timestamp
        // byte carries its low 7 bits, both with the top bit set. All the messages here share one
        // time.
        int time = (int) (SystemClock.uptimeMillis() & 0x1fff);
        int h = 0x80 | time >> 7;
        int t = 0x80 | time & 0x7f;
        // The first packet holds four 4-byte messages after the header, 17 bytes in all. The
        // system exclusive message fills the second packet to 20 bytes, and the third continues
        // its data with no timestamp until the one before 0xF7.
        int[][] packets = {
            {h, t, 0x90, 0x3C, 0x40, t, 0x90, 0x3C, 0x40, t, 0x90, 0x3C, 0x40, t, 0x90, 0x3C, 0x40},
            {h, t, 0xF0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16},
            {h, 17, 18, 19, t, 0xF7}};
        // The driver keeps one write in flight, so just before the k-th acknowledgement exactly k
        // packets have been written.
        for (int k = 1; k < packets.length; k++) {
            assertEquals(k, written.size());
            driverCallback.onCharacteristicWrite(gatt, null, BluetoothGatt.GATT_SUCCESS);
        }
        assertEquals(packets.length, written.size());
        for (int k = 0; k < packets.length; k++) {
            assertArrayEquals(bytes(packets[k]), written.get(k));
        }
    }
}
