package midi;

import androidx.emoji2.text.t_2;
import androidx.emoji2.text.v_2;

import h5.MessageSink;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

// MIDI sequencer (player and manipulator)
public final class MidiSequencer {
 
  public static final byte[] headerBytes =
    new byte[] {0x4d, 0x54, 0x68, 0x64, 0, 0, 0, 6};
  
  public static final byte[] trackHeaderBytes =
    new byte[] {0x4d, 0x54, 0x72, 0x6b};

  public String copyright, trackName; 

  // Filters applied to playback
  public int flags;
  public int transpose;
  
  public boolean useTimer;
  public boolean looping;
  public boolean suppressEvents;
  
  public boolean playing;
  
  public int sequenceTick;
  public int bytePosition;
  public int currentTick;
  public int firstNoteTick;
  public int pendingDelta;
  public int tempo, division;
  public int loopStart, loopEnd;

  public long lastTickMicros;
  public double fractionalTicks;
  
  public SyncLock lock;
  public EventBuffer bufferedEvents;
  public t_2 midiOutput;
  public Timer timer;
  public TimingInfo timing;
  public EventTimeline eventTimeline;
  public TickMap tickMap;
  public v_2 channelStates;

  public MidiSequencer(t_2 output) {
    midiOutput = output;
    copyright = trackName = "";
    firstNoteTick = -1;
    timing = new TimingInfo(this);
    timing.rawTempo = tempo = 500000;
    lock = new SyncLock(this);
    bufferedEvents = new EventBuffer();
    eventTimeline = new EventTimeline(this);
    tickMap = new TickMap();
    channelStates = new v_2(new byte[16][128], new byte[16][128], new byte[16][2]);
  }

  // Loads a standard MIDI file: its tracks, tempo map and time signatures,
  // looping over the whole song. False if the file is not a valid one
  public final boolean load(byte[] smf) {
    if(smf.length < 14) return false;
    for(int k = 0; k < headerBytes.length; k++)
      if(smf[k] != headerBytes[k]) return false;
    division = ((smf[12] & 255) << 8) | (smf[13] & 255);
    int pos = 14, lastTick = 0;
    while(pos + 8 <= smf.length) {
      int len = ((smf[pos + 4] & 255) << 24) | ((smf[pos + 5] & 255) << 16)
        | ((smf[pos + 6] & 255) << 8) | (smf[pos + 7] & 255);
      if(len < 0 || len > smf.length - pos - 8) return false;
      // Chunks other than tracks are skipped
      if(Arrays.equals(Arrays.copyOfRange(smf, pos, pos + 4), trackHeaderBytes)) {
        MidiTrackWriter writer = new MidiTrackWriter(this);
        int ticks = parseTrack(writer, Arrays.copyOfRange(smf, pos + 8, pos + 8 + len));
        if(ticks < 0) return false;
        lock.add(writer);
        lastTick = Math.max(lastTick, ticks);
      }
      pos += 8 + len;
    }
    // Finish the tick map: 4/4 from the start unless a signature is there,
    // an end entry, then beats and bars counted up to each entry
    @SuppressWarnings("unchecked")
    ArrayList<BeatPosition> list = (ArrayList<BeatPosition>) tickMap.positions;
    if(list.isEmpty() || list.get(0).tick > 0) list.add(0, new BeatPosition(0, 4, 2, 24));
    BeatPosition last = list.get(list.size() - 1);
    list.add(new BeatPosition(lastTick, last.numerator, last.denominator, last.clocks));
    BeatPosition prev = null;
    for(BeatPosition p: list) {
      p.ticksPerBeat = (division << 2) >> p.denominator;
      if(prev != null) {
        int beats = (p.tick - prev.tick) / prev.ticksPerBeat;
        p.beat = prev.beat + beats;
        p.bar = prev.bar + beats / prev.numerator;
      }
      prev = p;
    }
    loopStart = 0;
    loopEnd = lastTick;
    return true;
  }

  // Start playing; unless useTimer is set, a timer of our own advances the song
  public final void play() {
    synchronized(lock) {
      if(playing) return;
      playing = true;
    }
    if(!useTimer) {
      timer = new Timer();
      timer.schedule(new TimerTask() {
        @Override
        public void run() {
          advance(MidiSequencer.this);
        }
      }, 0, 5);
    }
  }

  public static void advance(MidiSequencer seq) {
    EventTimeline timeline = seq.eventTimeline;
    
    // Last tick time not set? Do that now
    if(seq.lastTickMicros == 0) {
      seq.lastTickMicros = System.nanoTime() / 1000;
      seq.fractionalTicks = 0;
    }
    
    // Get the amount of time passed between the last notification and now 
    long curTickMicros = System.nanoTime() / 1000;
    double elapsed = curTickMicros - seq.lastTickMicros;
    seq.lastTickMicros = curTickMicros;
    // If too much time has passed, just ignore it
    if(elapsed > 100000) return;
    
    // Convert the passed time into ticks, keeping the fraction for later
    seq.fractionalTicks += elapsed * seq.division / seq.tempo;
    int ticks = (int) seq.fractionalTicks;
    // Scrap if no ticks have passed
    if(ticks == 0) return;
    seq.fractionalTicks -= ticks;
    
    // If non-playing, only advance the rhythm buffer
    if(!seq.playing) {
      seq.sendChunked(null, seq.bufferedEvents.advance(ticks));
      return;
    }
    
    do {
      // Imported events?
      if(timeline.chunks.size() > 0) {
        // Render the timeline events, then continue with the ticks left
        // in sequenceTick
        seq.sequenceTick = 0;
        seq.sendChunked(null, timeline.advance(ticks));
        ticks = seq.sequenceTick;
      }
      else {
        int t = Math.max(0, Math.min(ticks, seq.loopEnd - seq.currentTick));
        // Eat away tick changes
        seq.advanceTicks(t);
        ticks -= t;
        if(seq.currentTick >= seq.loopEnd) {
          // Loop if looping semantics are applied
          if(seq.looping && seq.loopStart != seq.loopEnd) {
            seq.rewindTo(seq.loopStart);
            if(seq.pendingDelta < 0) timeline.restart();
          }
          // Else, stop now
          else {
            seq.stop(true);
            break;
          }
        }
      }
    } while(ticks > 0);
  }
  
  public static void setTempo(MidiSequencer seq, int microSecs) {
    TimingInfo ti = seq.timing;
    // Tempo events are ignored while the 0x10000 flag is set
    if((seq.flags & 0x10000) != 0) return;
    if(microSecs == 0) {
      ti.update(0);
    }
    else {
      ti.rawTempo = microSecs;
      int t = (int) (microSecs / ti.speedFactor);
      if(seq.tempo != t) {
        seq.tempo = t;
        t_2 o = seq.midiOutput;
        if(o != null) {
          ((MessageSink) o.g).send("seq\ftempo\f" + (60000000 / t));
        }
      }
    }
  }
  
  public static ArrayList<MidiChunk> splitBar(int len, int remainder, int count) {
    ArrayList<MidiChunk> events = new ArrayList<MidiChunk>();
    events.add(new MidiChunk(new byte[1], 0, 0x7e));
    int index = 1;
    while(len > remainder) {
      byte[] beatNumber = new byte[] { (byte) (index++ % count) };
      events.add(new MidiChunk(beatNumber, remainder, 0x7e));
      len -= remainder;
    }
    events.add(new MidiChunk(null, len, 0x2f));
    return events;
  }
  
  public final void sendChunked(byte[] cmdData, byte[] rhythmData) {
    if(midiOutput == null) return;
    if(cmdData != null) {
      while(cmdData.length > 255) {
        int i = 255;
        while((cmdData[i] & 128) == 0) i--;
        midiOutput.send(
          Arrays.copyOfRange(cmdData, 0, i),
          rhythmData
        );
        cmdData = Arrays.copyOfRange(cmdData, i, cmdData.length);
        rhythmData = null;
      }
    }
    if(cmdData != null || rhythmData != null)
      midiOutput.send(cmdData, rhythmData);
  }
  
  // Eat away ticks. Also perform rhythm
  public final void advanceTicks(int ticks) {
    boolean sendRhythm = useTimer && !suppressEvents;
    int pos = (currentTick += ticks);
    tickMap.setTick(pos);
    byte[] trackData = lock.advance(ticks);
    byte[] rhythmData = bufferedEvents.advance(sequenceTick);
    sendChunked(trackData, sendRhythm ? rhythmData : null);
  }
  
  // Create rhythm framework
  public final void prepareStream(int numerator, int denominator, int metronomeTicks) {
    int ticksPerBeat = (division << 2) >> denominator;
    int barTicks = numerator * ticksPerBeat;
    if(barTicks == 0) return;
    int clickTicks = division * metronomeTicks / 24;
    if(clickTicks == 0) clickTicks = 1;
    int clicks = barTicks / clickTicks;
    EventBuffer buff = bufferedEvents;
    ArrayList<MidiChunk> evts = splitBar(barTicks, clickTicks, clicks);
    synchronized(buff) {
      buff.reset();
      buff.chunks = evts;
    }
  }
  
  public final int getLastBeat() {
    @SuppressWarnings("unchecked")
    ArrayList<BeatPosition> list = (ArrayList<BeatPosition>) tickMap.positions;
    BeatPosition lastEvent = list.get(list.size() - 1);
    return lastEvent.beat;
  }
  
  public final void seek(int beat) {
    eventTimeline.flush();
    // Nothing to seek in an empty sequence
    if(getLastBeat() == 0) return;
    int newPos = getEventForBeat(beat).tick;
    newPos = Math.max(loopStart, newPos);
    newPos = Math.min(loopEnd, newPos);
    int bufftick = -1;
    synchronized(lock) {
      if(!playing && useTimer) {
        TickMap tickMap = this.tickMap;
        @SuppressWarnings("unchecked")
        BeatPosition current = ((ArrayList<BeatPosition>) tickMap.positions).get(tickMap.index);
        BeatPosition target = tickMap.find(new TickQuery(newPos, 0));
        // Same time signature? Keep the current event buffer offset
        if(current.numerator == target.numerator
          && current.denominator == target.denominator
          && current.clocks == target.clocks) {
          EventBuffer buff = bufferedEvents;
          bufftick = 1 + buff.elapsedTicks;
          for(int k = 0; k < buff.position; k++)
            bufftick += ((MidiChunk) buff.chunks.get(k)).delta;
        }
      }
      rewindTo(newPos);
      if(bufftick >= 0) {
        bufferedEvents.reset();
        bufferedEvents.advance(bufftick);
      }
    }
  }
  
  // Parses a MIDI track into the writer's chunks and returns its length in
  // ticks, or -1 on an invalid status byte or an event that overruns the input
  public final int parseTrack(MidiTrackWriter writer, byte[] input) {
    bytePosition = 0;
    int delay, size, tickValue = 0;
    byte runningStatus = 0;
    while(bytePosition < input.length) {
      delay = readVarLen(input);
      if(bytePosition >= input.length) return -1;
      boolean isSysex = false;
      boolean useLastStatus = false;
      int meta = -1;
      int head = input[bytePosition] & 0xf0;
      // 2 param command? The status byte is copied along with the parameters
      if(head == 0x80 || head == 0x90 || head == 0xa0 || head == 0xb0
        || head == 0xe0) {
        runningStatus = input[bytePosition];
        size = 3;
      }
      // 1 param command?
      else if(head == 0xc0 || head == 0xd0) {
        runningStatus = input[bytePosition];
        size = 2;
      }
      // F0, F7, or FF
      else if(head == 0xf0) {
        int id = input[bytePosition++] & 255;
        if(id == 0xf0) {
          size = readVarLen(input);
          isSysex = true;
        }
        else if(id == 0xf7) {
          size = readVarLen(input);
        }
        else if(id == 0xff) {
          if(bytePosition >= input.length) return -1;
          meta = input[bytePosition++];
          size = readVarLen(input);
        }
        // Invalid, fail
        else return -1;
        // Data must fit in what is left of the track
        if(size < 0 || size > input.length - bytePosition) return -1;
      }
      // Running status: reuse the last command with 2 parameters
      else {
        size = 2;
        useLastStatus = true;
      }
      // A channel event must fit in what is left of the track too
      if(size > input.length - bytePosition) return -1;
      // Now add the data into the buffer
      byte[] data = null;
      if(size > 0) {
        int statusLen = 0;
        if(useLastStatus || isSysex) statusLen = 1;
        data = new byte[size + statusLen];
        if(useLastStatus) data[0] = runningStatus;
        else if(isSysex) data[0] = (byte) 0xf0;
        System.arraycopy(
          Arrays.copyOfRange(input, bytePosition, bytePosition + size),
          0, data, statusLen, size
        );
        bytePosition += size;
      }
      MidiChunk evt;
      evt = new MidiChunk(data, delay, meta);
      
      writer.chunks.add(evt);
      tickValue += delay;
      
      // End of track
      if(meta == 0x2f) break;
      // Copyright
      if(meta == 2) {
        if(copyright.isEmpty() && data != null) copyright = new String(data);
      }
      // Track name
      else if(meta == 3) {
        if(trackName.isEmpty() && data != null) trackName = new String(data);
      }
      // Tempo
      else if(meta == 0x51) {
        int tempo = (data[0] & 255) << 16;
        tempo |= (data[1] & 255) << 8;
        tempo |= data[2] & 255;
        eventTimeline.tempoMap.put(tickValue, tempo);
      }
      // Time signature
      else if(meta == 0x58) {
        int numerator = data[0] & 255;
        if(numerator != 0) {
          @SuppressWarnings("unchecked")
          ArrayList<BeatPosition> list = (ArrayList<BeatPosition>) tickMap.positions;
          list.add(new BeatPosition(
            tickValue, numerator, data[1] & 255, data[2] & 255
          ));
        }
      }
      // First note gotten?
      else if(meta < 0 && (data[0]&0xf0) == 0x90) {
        firstNoteTick = firstNoteTick < 0 ? tickValue :
          Math.min(firstNoteTick, tickValue);
      }
    }
    return tickValue;
  }
  
  public final BeatPosition getCurrentEvent() {
    TickMap map = tickMap;
    @SuppressWarnings("unchecked")
    ArrayList<BeatPosition> positions = (ArrayList<BeatPosition>) map.positions;
    BeatPosition curTime = positions.get(map.index);
    int delta = currentTick - curTime.tick;
    int beats = delta / curTime.ticksPerBeat;
    BeatPosition event;
    event = new BeatPosition(currentTick, curTime.numerator, curTime.denominator, curTime.clocks);
    event.ticksPerBeat = curTime.ticksPerBeat;
    event.beat = curTime.beat + beats;
    event.bar = (beats / event.numerator) + curTime.bar;
    event.beatInBar = beats % event.numerator;
    event.tickInBeat = delta % curTime.ticksPerBeat;
    return event;
  }
  
  public final BeatPosition getEventForBeat(int beat) {
    BeatPosition time = tickMap.find(new TickQuery(beat, 1));
    int delta = beat - time.beat;
    BeatPosition event;
    event = new BeatPosition(0, time.numerator, time.denominator, time.clocks);
    
    int tpb = time.ticksPerBeat;
    event.tick = time.tick + (delta * tpb);
    event.ticksPerBeat = tpb;
    event.beat = beat;
    event.bar = time.bar + (delta / event.numerator);
    event.beatInBar = delta % event.numerator;
    event.tickInBeat = 0;
    return event;
  }
  
  // If rewinding, restore all controls and perform rhythm synchronization
  public final void rewindTo(int tick) {
    v_2 chStates = channelStates;
    if(currentTick == tick) return;
    // Reset all controllers and turn all notes off on every channel
    byte[] b = new byte[5 * 16];
    int i = 0;
    for(int j = 0; j < 16; j++) {
      b[i] = (byte) (0xb0 | j);
      b[i + 1] = 121;
      b[i + 2] = 0;
      b[i + 3] = 123;
      b[i + 4] = 0;
      i += 5;
    }
    sendChunked(b, null);
    for(MidiTrackWriter w: lock) w.reset();
    
    bufferedEvents.reset();
    tickMap.setTick(0);
    currentTick = 0;
    chStates.reset();
    suppressEvents = true;
    advanceTicks(tick);
    suppressEvents = false;
    
    byte[][]
      chControl = (byte[][]) chStates.h,
      chAfterTouch = (byte[][]) chStates.g_2,
      chPitchBend = (byte[][]) chStates.i
    ;
    // Send controller info
    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    for(int j = 0; j < 16; j++) {
      // Pitch bend for this channel?
      if(chPitchBend[j][0] != -1) {
        bout.write(0xe0 | j);
        bout.write(chPitchBend[j][0]);
        bout.write(chPitchBend[j][1]);
      }
      for(int k = 0; k < 128; k++) {
        // Aftertouch for this note?
        if(chAfterTouch[j][k] != -1) {
          bout.write(0xa0 | j);
          bout.write(k); bout.write(chAfterTouch[j][k]);
        }
        if(chControl[j][k] != -1) {
          bout.write(0xb0 | j);
          bout.write(k); bout.write(chControl[j][k]);
        }
      }
    }
    sendChunked(bout.size() > 0 ? bout.toByteArray() : null, null);
  }
  
  public final void stop(boolean complete) {
    eventTimeline.flush();
    // Is playing? (Does nothing if stopping an already stopped player)
    if(playing) {
      if(!useTimer) {
        timer.cancel();
        timer = null;
      }
      synchronized(lock) {
        playing = false;
      }
      if(currentTick > 0) {
        @SuppressWarnings("unchecked")
        ArrayList<BeatPosition> list = (ArrayList<BeatPosition>) tickMap.positions;
        // Stopped before the end? Turn all sound off
        if(currentTick < list.get(list.size() - 1).tick) {
          byte[] b = new byte[3 * 16];
          int i = 0;
          for(int j = 0; j < 16; j++) {
            b[i] = (byte) (0xb0 | j);
            b[i + 1] = 120;
            b[i + 2] = 0;
            i += 3;
          }
          sendChunked(b, null);
        }
      }
      t_2 o = midiOutput;
      if(o != null) ((MessageSink) o.g).send("seq\fstop");
    }
    // Completely stopped? Rewind to the loop start if so
    if(complete || currentTick >= loopEnd) {
      rewindTo(loopStart);
    }
  }
  
  // Read a variable-length number from the buffer
  public final int readVarLen(byte[] input) {
    int i = 0, temp;
    do {
      if(bytePosition >= input.length) break;
      temp = input[bytePosition++] & 255;
      i |= temp & 0x7f;
      if((temp & 0x80) != 0) i <<= 7;
      else break;
    } while(true);
    return i;
  }
}
