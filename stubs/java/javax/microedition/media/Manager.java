// Stand-in: JSR-135's Manager, ahead of MicroEmulator 2.0.4's, whose createPlayer(String) returns
// null. "capture://..." gives the stand-in camera (CapturePlayer); sounds and tones are played as
// MicroEmulator's own Manager plays them.
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

public final class Manager {

    public static final String TONE_DEVICE_LOCATOR = "device://tone";

    private static PCTone pcTone;

    /** The camera's picture types for "capture", none for other protocols. */
    public static String[] getSupportedContentTypes(String protocol) {
        return protocol == null || protocol.equals("capture") ? new String[] { "image/png", "image/jpeg" } : new String[0];
    }

    /** The camera's protocol: "capture", for the picture types or for all (null). */
    public static String[] getSupportedProtocols(String contentType) {
        return contentType == null || contentType.startsWith("image/") ? new String[] { "capture" } : new String[0];
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator != null && locator.startsWith("capture://"))
            return new CapturePlayer();
        return null;
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        Player player = null;
        if (type.equals("audio/x-wav") || type.equals("audio/basic") || type.equals("audio/mpeg")) {
            SampledAudioPlayer p = new SampledAudioPlayer();
            p.open(stream, type);
            player = p;
        } else if (type.equals("audio/midi")) {
            MidiAudioPlayer p = new MidiAudioPlayer();
            p.open(stream, type);
            player = p;
        }
        if (player != null)
            MIDletBridge.addMediaPlayer(player);
        return player;
    }

    public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
        if (pcTone == null)
            pcTone = new PCTone();
        pcTone.play(note, duration, volume);
    }
}
