/*
 * Stand-in for a sound device, for machines that have none (build servers,
 * containers, a display without audio): a Java Sound mixer whose clips take
 * the game's sounds and play silence. MicroEmulator plays the game's WAVs
 * through Java Sound clips; without any device it cannot make a player at all.
 * Only what MicroEmulator's audio player calls does anything here.
 */
package silent;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public final class SilentMixerProvider extends MixerProvider implements InvocationHandler {

	private static final Mixer.Info INFO = new Mixer.Info("Silent", "Carrom stand-in", "plays nothing", "1") {
	};

	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { INFO };
	}

	public Mixer getMixer(Mixer.Info info) {
		return (Mixer) make(Mixer.class);
	}

	private Object make(Class type) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, this);
	}

	public Object invoke(Object self, Method method, Object[] args) {
		String name = method.getName();
		Class result = method.getReturnType();
		if (name.equals("getMixerInfo")) {
			return INFO;
		} else if (name.equals("isLineSupported")) {
			return Boolean.valueOf(Clip.class.isAssignableFrom(((Line.Info) args[0]).getLineClass()));
		} else if (name.equals("getLine")) {
			return make(Clip.class);
		} else if (name.equals("getMaxLines")) {
			return Integer.valueOf(AudioSystem.NOT_SPECIFIED);
		} else if (name.equals("equals")) {
			return Boolean.valueOf(self == args[0]);
		} else if (name.equals("hashCode")) {
			return Integer.valueOf(System.identityHashCode(self));
		} else if (result.isArray()) {
			return java.lang.reflect.Array.newInstance(result.getComponentType(), 0);
		} else if (result == boolean.class) {
			return Boolean.FALSE;
		} else if (result == int.class) {
			return Integer.valueOf(0);
		} else if (result == long.class) {
			return Long.valueOf(0);
		} else if (result == float.class) {
			return Float.valueOf(0);
		}
		return name.equals("toString") ? "silent " + method.getDeclaringClass().getName() : null;
	}
}
