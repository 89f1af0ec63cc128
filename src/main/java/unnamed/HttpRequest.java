/*
 * Posts a screen's request body on a thread that the constructor starts, and decodes the binary
 * answer with DataInputStream. The screen's class, and whether its category id or language code is
 * null, choose both the URL and the layout of the answer. Results go into the screen's fields
 * before onAccept("1") is called; any exception is reported through onCancel, and cancel() holds
 * back both.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

/**
 * Posts a screen's request body to the content server on its own thread and
 * fills in the answer: the categories or a category's entries for
 * CategoryScreen, the languages or a help image for HelpScreen.
 */
public final class HttpRequest implements Runnable {

	/** A category or a file of the downloads. */
	public static final class MenuItem {
		public int id;
		public String name;
		public int type;
		public Image image;

		public MenuItem(int id, String name, int type, Image image) {
			this.id = id;
			this.name = name;
			this.type = type;
			this.image = image;
		}
	}

	private TextCallback screen;

	private boolean cancelled = false;

	/**
	 * The thread starts at once, so the screen's requestBody and its id or code fields must
	 * already be set when this object is built.
	 */
	public HttpRequest(TextCallback screen) {
		this.screen = screen;
		new Thread(this).start();
	}

	/** Drops the answer of this request. */
	public final void cancel() {
		cancelled = true;
	}

	public final void run() {
		HttpConnection connection = null;
		DataInputStream in = null;
		OutputStream out = null;
		try {
			CategoryScreen category = null;
			HelpScreen help = null;
			byte[] body;
			String url;
			if (screen instanceof CategoryScreen) {
				category = (CategoryScreen) screen;
				body = category.requestBody;
				// A null category id asks for the list of categories; otherwise the entries of
				// that category are fetched.
				url = category.categoryId == null ? GameConfig.documentCategoryUrl : GameConfig.documentCategoryDataUrl;
			} else {
				help = (HelpScreen) screen;
				body = help.requestBody;
				url = help.languageCode == null ? GameConfig.languageListUrl : GameConfig.helpContentProviderUrl;
			}

			connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
			connection.setRequestMethod(HttpConnection.POST);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setRequestProperty("Content-Length", String.valueOf(body.length));
			out = connection.openOutputStream();
			out.write(body);
			// Closed and set to null here, so the body is complete before the response code is
			// read and the finally block does not close it a second time.
			out.close();
			out = null;
			// Any status but 200 becomes an IOException, so the screen hears of it through
			// onCancel with a message such as "HTTP 404".
			if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			in = connection.openDataInputStream();

			if (category != null) {
				// Category layout: total page count, entry count, then for each entry an id, a UTF
				// name, a type, an image length and that many image bytes; a count of zero or less
				// leaves entries null.
				int total = in.readInt();
				int count = in.readInt();
				MenuItem[] entries = count > 0 ? new MenuItem[count] : null;
				for (int i = 0; i < count; i++) {
					int id = in.readInt();
					String name = in.readUTF();
					int type = in.readInt();
					entries[i] = category.createEntry(id, name, type, readImage(in, in.readInt()));
				}
				// A cancelled request still reads the whole answer but stores nothing.
				if (!cancelled) {
					category.pageCount = total;
					category.entries = entries;
				}
			} else if (help.languageCode == null) {
				int count = in.readInt();
				LanguageEntry[] languages = count > 0 ? new LanguageEntry[count] : null;
				for (int i = 0; i < count; i++) {
					languages[i] = new LanguageEntry(in.readUTF(), in.readUTF());
				}
				if (!cancelled) {
					help.languages = languages;
				}
			} else {
				// The help image has no length prefix: every byte up to the end of the stream is
				// taken, and an empty answer sets the image to null.
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				int b;
				while ((b = in.read()) != -1) {
					bytes.write(b);
				}
				byte[] data = bytes.toByteArray();
				if (!cancelled) {
					HelpScreen.helpImage = data.length > 0 ? Image.createImage(data, 0, data.length) : null;
				}
			}
			if (!cancelled) {
				screen.onAccept("1");
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (!cancelled) {
				screen.onCancel(e.getMessage());
			}
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
				if (connection != null) {
					connection.close();
				}
			} catch (IOException e) {
			}
		}
	}

	private static Image readImage(DataInputStream in, int length) throws IOException {
		// A length of zero or less means no image, and no bytes are read for it; otherwise
		// readFully waits for all the bytes or throws at end of stream.
		if (length <= 0) {
			return null;
		}
		byte[] data = new byte[length];
		in.readFully(data);
		return Image.createImage(data, 0, length);
	}
}
