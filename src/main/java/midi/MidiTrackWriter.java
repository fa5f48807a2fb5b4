package midi;

import androidx.emoji2.text.v_2;

import java.io.IOException;

public final class MidiTrackWriter extends ChunkQueue {
  
  public final MidiSequencer sequencer;

  public MidiTrackWriter(MidiSequencer sequencer) {
    this.sequencer = sequencer;
  }

  @Override
  public final void handleEvent(MidiChunk event) {
    boolean send = false;
    int type = event.type;
    byte[] dataBuffer = event.data;
    MidiSequencer seq = sequencer;

    // Not a meta event?
    if(type < 0) {
      int cmd = dataBuffer[0] & 0xf0;

      // Musical event? (Not note-on/note-off if suppressed) 
      if(cmd != 0x80 && cmd != 0x90 || !seq.suppressEvents) {
        int mchan = dataBuffer[0] & 0xf;
        send = true;
        
        // Note-on/note-off
        if(cmd == 0x80 || cmd == 0x90) {
          int channelBit = 1 << mchan;
          // Channel muted?
          if((seq.flags & channelBit) != 0) return;
          if(seq.transpose != 0 && mchan != 9) {
            dataBuffer = new byte[] {
              dataBuffer[0],
              // kept within the 0..127 range of a data byte
              (byte) Math.max(0, Math.min(127, dataBuffer[1] + seq.transpose)),
              dataBuffer[2]
            };
          }
        }
        // If suppressed, capture the current state
        else if(seq.suppressEvents) {
          v_2 chs = seq.channelStates;
          byte[][] chControl = (byte[][]) chs.h;
          // Note aftertouch
          if(cmd == 0xa0) {
            int nn = dataBuffer[1] & 127;
            ((byte[][]) chs.g_2)[mchan][nn] = dataBuffer[2];
            send = false;
          }
          // Pitch bend
          else if(cmd == 0xe0) {
            byte[] pb = ((byte[][]) chs.i)[mchan];
            pb[0] = dataBuffer[1];
            pb[1] = dataBuffer[2];
            send = false;
          }
          // Controller changes
          else if(cmd == 0xb0) {
            int nn = dataBuffer[1] & 127;
            switch(nn) {
            // Controllers whose value is kept
            case 0x24: case 0x40: case 0x58:
            case 0x21: case 0x22: case 0x2a:
            case 0x2b: case 0x42: case 0x43:
              chControl[mchan][nn] = dataBuffer[2];
              send = false;
              break;

            // MSB change: reset its LSB to 0 if one is known
            case 0x01: case 0x02: case 0x04:
            case 0x0a: case 0x0b:
            case 0x10: case 0x11: case 0x12: case 0x13:
              byte[] ch = chControl[mchan];
              ch[nn] = dataBuffer[2];
              nn += 32;
              if(ch[nn] != -1) ch[nn] = 0;
              send = false;
              break;
              
            // General purpose controllers
            case 0x30: case 0x31: case 0x32: case 0x33:
            case 0x50: case 0x51: case 0x52: case 0x53:
              chControl[mchan][nn] = dataBuffer[2];
              send = false;
              break;
              
            // Controller reset? Clear their known values and pass it on
            case 0x79:
              chs.reset();
              break;
            }
          }
        }
      }
      if(!send) return;
      // Write data
      try {
        output.write(dataBuffer);
      }
      catch(IOException ex) {}
    }
    // Tempo change?
    else if(type == 0x51) {
      int tempo = (dataBuffer[0] & 255) << 16;
      tempo |= (dataBuffer[1] & 255) << 8;
      tempo |= dataBuffer[2] & 255;
      MidiSequencer.setTempo(seq, tempo);
    }
    // Keep track of time signature changes
    else if(type == 0x58) {
      seq.sequenceTick = elapsedTicks + 1;
      seq.prepareStream(
        dataBuffer[0] & 255, dataBuffer[1] & 255, dataBuffer[2] & 255);
    }
  }
}
