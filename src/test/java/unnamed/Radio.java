package unnamed;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.L2CAPConnectionNotifier;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.MicroeditionConnector;

/**
 * BlueCove's emulated radio for a test: its RMI server in a subprocess, the phone of this JVM on it, and the other
 * phone as a plain L2CAP device in this JVM (a second BlueCove stack) that speaks the game's messages.
 */
public final class Radio {

	static final String GAME_UUID = "739f79a68d64c1093b820e674510b90a";
	static final char END = 127; // GameUtil.messageEnd, the end of a framed message

	static Process server;
	static Object peerStack;
	public static L2CAPConnection link;
	static L2CAPConnectionNotifier notifier;
	static int sent;
	static boolean framed; // the host frames its messages, the joining phone does not

	public interface Action {
		Object run() throws Exception;
	}

	/** Starts the radio and puts this JVM's phone on it; call before Phone.start. */
	public static void start() throws Exception {
		// Binding to port 0 gives a free port. It is closed at once so the subprocess can bind it.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// The BlueCove jars must already be in target/lib.
		server = new ProcessBuilder(java, "-cp", "target/lib/bluecove-2.1.0.jar" + File.pathSeparator
				+ "target/lib/bluecove-emu-2.1.0.jar", "com.intel.bluetooth.rmi.Server", "--port", "" + port)
				.inheritIO().start();
		// Stops the RMI server when the test JVM ends.
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		// These must be set before the first stack is made below, which reads them.
		System.setProperty("bluecove.stack", "emulator");
		System.setProperty("bluecove.emu.rmiRegistryHost", "localhost");
		System.setProperty("bluecove.emu.rmiRegistryPort", "" + port);
		// Waits until the RMI server accepts TCP connections, for up to 20 s.
		Phone.await(() -> {
			try {
				new Socket("localhost", port).close();
				return true;
			} catch (Exception notYet) {
				return false;
			}
		});
		// This first stack becomes the default for every thread without one, so the game's threads
		// use it. This thread then lets it go.
		BlueCoveImpl.useThreadLocalBluetoothStack(); // the phone's stack, for every thread of the game
		BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
		BlueCoveImpl.releaseThreadBluetoothStack();
		// A second stack on the same radio. Its ID is kept so peer can lend it to any thread.
		BlueCoveImpl.useThreadLocalBluetoothStack(); // the other phone's
		peerStack = BlueCoveImpl.getThreadBluetoothStackID();
		LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.NOT_DISCOVERABLE); // until it hosts a game
		BlueCoveImpl.releaseThreadBluetoothStack();
	}

	/** Runs the action as the other phone. */
	public static Object peer(Action action) throws Exception {
		// The stack is released afterwards, so this thread goes back to the default stack once the
		// action returns or throws.
		BlueCoveImpl.setThreadBluetoothStackID(peerStack);
		try {
			return action.run();
		} finally {
			BlueCoveImpl.releaseThreadBluetoothStack();
		}
	}

	/** The other phone searches for the game's service; null when none is found. */
	public static String search() throws Exception {
		// selectService gives the connection URL, or null if no device offers the UUID.
		return (String) peer(() -> LocalDevice.getLocalDevice().getDiscoveryAgent()
				.selectService(new UUID(GAME_UUID, false), 0, false));
	}

	/** The other phone connects to the game's service at the URL. */
	public static void join(String url) throws Exception {
		if (link != null) {
			link.close(); // as the game's client leaves a refused game
		}
		// When the other phone joins, this JVM's phone is the host, so what it sends carries the
		// frame.
		framed = true;
		link = (L2CAPConnection) peer(() -> MicroeditionConnector.open(url));
	}

	/** The other phone offers the game service; the link opens when the phone connects. */
	public static void host() throws Exception {
		notifier = (L2CAPConnectionNotifier) peer(() -> {
			LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
			return MicroeditionConnector.open("btl2cap://localhost:" + GAME_UUID + ";name=Carrom;ReceiveMTU=200;TransmitMTU=200"); // MTUs as the game's host
		});
		new Thread(() -> {
			try {
				// Each accepted connection replaces link. The loop ends only when acceptAndOpen
				// throws, such as after the notifier is closed.
				while (true) { // the phone may come again
					link = (L2CAPConnection) peer(() -> notifier.acceptAndOpen());
				}
			} catch (Exception closed) {
			}
		}).start();
	}

	/** A private field of the game, as a player sees it on the screen. */
	public static Object field(Class type, Object owner, String name) throws Exception {
		java.lang.reflect.Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** The text the wait and message screen shows. */
	public static String splash() throws Exception {
		Phone.awaitScreen(SplashScreen.class);
		// Runs of whitespace inside and between the lines become one space.
		return String.join(" ", (String[]) field(SplashScreen.class, SplashScreen.getInstance(), "lines")).replaceAll("\\s+", " ").trim();
	}

	public static void send(String message) throws Exception {
		link.send(message.getBytes("ISO-8859-1"));
	}

	/** Sends as the game's host does: the message, then its number between two ends. */
	public static void sendFramed(String message) throws Exception {
		// sent counts up from 0 over the whole run. With two messages sent before, "X" goes out as
		// X, END, "3", END.
		send(message + END + (++sent) + END);
	}

	/** The next message received, without the host's frame (when this is the joining phone); null when none comes within the time. */
	public static String receive(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!link.ready()) {
			if (System.currentTimeMillis() > end) {
				return null;
			}
			Thread.sleep(20);
		}
		// One receive gives one packet of at most the receive MTU.
		byte[] data = new byte[link.getReceiveMTU()];
		String message = new String(data, 0, link.receive(data), "ISO-8859-1");
		// Searching from length - 2 skips the closing END and finds the one before the number. For
		// "MOVE", END, "12", END (length 8), the search starts at 6, finds 4 and gives "MOVE".
		// When framed, a message without an END before the last character gives -1 here, and
		// substring throws.
		int frame = message.lastIndexOf(END, message.length() - 2);
		return framed ? message.substring(0, frame) : message;
	}

	/** The next message that starts with the given command, skipping others (e.g. INBOX acknowledgements). */
	public static String receive(String command) throws Exception {
		long end = System.currentTimeMillis() + 20000L;
		while (System.currentTimeMillis() < end) {
			// Only the remaining time is passed on, so all the waits together stay within 20 s.
			String message = receive(end - System.currentTimeMillis());
			if (message != null && message.startsWith(command)) {
				return message;
			}
		}
		throw new AssertionError("no " + command);
	}
}
