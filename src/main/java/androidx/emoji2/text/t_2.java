/*
 * View model factory: makes an instance of the class of the initializer that matches.
 * MIDI output: MIDI bytes to the connected BLE MIDI devices through the driver, rhythm beats to g.
 */
package androidx.emoji2.text;

import androidx.lifecycle.viewmodel.ViewModelInitializer;

import h5.MessageSink;

import quattro.BLE.CoreMIDIBLEDriver;

public final class t_2 {
    public final ViewModelInitializer[] initializers;
    public Object g;
    private CoreMIDIBLEDriver driver;

    public t_2(ViewModelInitializer... initializers) {
        this.initializers = initializers;
    }

    /** MIDI output: to the driver's connected devices, beats to the sink. */
    public t_2(CoreMIDIBLEDriver driver, MessageSink sink) {
        this.initializers = null;
        this.driver = driver;
        this.g = sink;
    }

    public Object create(Class<?> c) {
        for (ViewModelInitializer initializer : initializers) {
            if (initializer.clazz == c) {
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
    public void send(byte[] midi, byte[] rhythm) {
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
