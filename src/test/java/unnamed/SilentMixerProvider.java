/*
 * Supplies one audio mixer built as a dynamic proxy, and getLine on that mixer returns another
 * proxy of the same kind acting as a SourceDataLine. Each proxy keeps its own format and open
 * flag. These are set by open and read by getFormat, isOpen and write, so a line must be opened
 * with a format before write is called.
 */
package unnamed;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Test stand-in for a sound card, for machines without one: a mixer whose lines
 * take audio at its real rate and drop it, so that MicroEmulator's MIDI player
 * can open Java's synthesizer and play.
 */
public class SilentMixerProvider extends MixerProvider {
	static final Mixer.Info INFO = new Mixer.Info("Silent", "tests", "drops all audio", "1") {
	};

	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { INFO };
	}

	/**
	 * The requested info is ignored, and each call builds a new mixer proxy.
	 */
	public Mixer getMixer(Mixer.Info info) {
		return (Mixer) silent(Mixer.class);
	}

	static Object silent(Class<?> type) {
		return Proxy.newProxyInstance(SilentMixerProvider.class.getClassLoader(), new Class<?>[] { type },
				new InvocationHandler() {
					AudioFormat format;
					boolean open;

					public Object invoke(Object line, Method method, Object[] args) throws Exception {
						// Rebuilt on every call from the current format, which stays null until
						// open passes one.
						Line.Info lineInfo = new DataLine.Info(SourceDataLine.class, format);
						switch (method.getName()) {
						case "getMixerInfo": return INFO;
						case "getLineInfo": return lineInfo;
						case "getSourceLineInfo": return new Line.Info[] { lineInfo };
						case "isLineSupported": return ((Line.Info) args[0]).getLineClass() == SourceDataLine.class;
						case "getLine": return silent(SourceDataLine.class);
						// -1 is AudioSystem.NOT_SPECIFIED, meaning no limit on lines.
						case "getMaxLines": return -1;
						case "open":
							// An open call without arguments keeps the earlier format.
							format = args != null && args.length > 0 ? (AudioFormat) args[0] : format;
							open = true;
							return null;
						case "close": open = false; return null;
						case "isOpen": return open;
						case "getFormat": return format;
						case "getBufferSize": case "available": return 4096;
						case "write":
							// Take the audio as fast as a sound card plays it
							Thread.sleep((long) ((Integer) args[2] * 1000L / (format.getFrameRate() * format.getFrameSize())));
							return args[2];
						case "equals": return line == args[0];
						case "hashCode": return System.identityHashCode(line);
						case "toString": return "silent line";
						}
						// Unlisted methods return empty arrays, false, zeros or null, according to
						// their return type.
						Class<?> result = method.getReturnType();
						if (result.isArray()) {
							return java.lang.reflect.Array.newInstance(result.getComponentType(), 0);
						}
						return result == boolean.class ? (Object) false : result == int.class ? (Object) 0
								: result == long.class ? (Object) 0L : result == float.class ? (Object) 0f : null;
					}
				});
	}
}
