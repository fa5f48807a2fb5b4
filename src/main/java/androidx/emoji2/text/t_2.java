/*
 * View model factory: makes an instance of the class of the initializer that matches.
 * MIDI output: MIDI bytes to the connected BLE MIDI devices through the driver, rhythm beats to g.
 */
package androidx.emoji2.text;

import b1.d_2;

import h5.MessageSink;

import quattro.BLE.CoreMIDIBLEDriver;

public final class t_2 {
    public final d_2[] initializers;
    public Object g;
    private CoreMIDIBLEDriver driver;

    public t_2(d_2... initializers) {
        this.initializers = initializers;
    }

    /** MIDI output: to the driver's connected devices, beats to the sink. */
    public t_2(CoreMIDIBLEDriver driver, MessageSink sink) {
        this.initializers = null;
        this.driver = driver;
        this.g = sink;
    }

    public Object create(Class<?> c) {
        for (d_2 initializer : initializers) {
            if (initializer.c == c) {
                try {
                    return c.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException("Cannot create an instance of " + c, e);
                }
            }
        }
        throw new IllegalArgumentException("No initializer set for given class " + c.getName());
    }

    /** Sends the MIDI bytes to the connected devices and each rhythm byte to g as seq\fbeat\f<n>. */
    public void C(byte[] midi, byte[] rhythm) {
        if (midi != null) {
            driver.send(midi);
        }
        if (rhythm != null) {
            for (byte beat : rhythm) {
                ((MessageSink) g).send("seq\fbeat\f" + beat);
            }
        }
    }
}
