package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Stand-in for the phone's Sprite, ahead of MicroEmulator's on the class path (the README's start
 * commands and the tests). MicroEmulator's pixel-level collidesWith looks a sprite's frame up in the
 * image with its column and row swapped, and throws "Specified area exceeds bounds of image" once a
 * sprite past its first frame (the striker while it is placed and aimed) touches another: the board
 * froze. Only the members the game calls; frames are read row by row, as MIDP lays them out.
 */
public class Sprite extends Layer {

	private Image image;

	private int frame, columns, referenceX, referenceY;

	public Sprite(Image image) {
		this(image, image.getWidth(), image.getHeight());
	}

	public Sprite(Image image, int frameWidth, int frameHeight) {
		super(0, 0, frameWidth, frameHeight, true);
		setImage(image, frameWidth, frameHeight);
	}

	public void setImage(Image image, int frameWidth, int frameHeight) {
		this.image = image;
		columns = image.getWidth() / frameWidth;
		setSize(frameWidth, frameHeight);
	}

	public void setFrame(int frame) {
		this.frame = frame;
	}

	public final int getFrame() {
		return frame;
	}

	public void defineReferencePixel(int x, int y) {
		referenceX = x;
		referenceY = y;
	}

	public void setRefPixelPosition(int x, int y) {
		setPosition(x - referenceX, y - referenceY);
	}

	public int getRefPixelX() {
		return getX() + referenceX;
	}

	public int getRefPixelY() {
		return getY() + referenceY;
	}

	/** Whether the two visible sprites overlap; pixel level: in a pixel that is opaque in both frames. */
	public final boolean collidesWith(Sprite other, boolean pixelLevel) {
		int left = Math.max(getX(), other.getX());
		int top = Math.max(getY(), other.getY());
		int width = Math.min(getX() + getWidth(), other.getX() + other.getWidth()) - left;
		int height = Math.min(getY() + getHeight(), other.getY() + other.getHeight()) - top;
		if (!isVisible() || !other.isVisible() || width <= 0 || height <= 0) {
			return false;
		}
		if (!pixelLevel) {
			return true;
		}
		int[] mine = pixels(left, top, width, height);
		int[] others = other.pixels(left, top, width, height);
		for (int i = 0; i < mine.length; i++) {
			if ((mine[i] >>> 24) != 0 && (others[i] >>> 24) != 0) {
				return true;
			}
		}
		return false;
	}

	/** The shown frame's pixels in an area given in the painter's coordinates. */
	private int[] pixels(int x, int y, int width, int height) {
		int[] rgb = new int[width * height];
		image.getRGB(rgb, 0, width, frameX() + x - getX(), frameY() + y - getY(), width, height);
		return rgb;
	}

	private int frameX() {
		return frame % columns * getWidth();
	}

	private int frameY() {
		return frame / columns * getHeight();
	}

	public final void paint(Graphics g) {
		if (isVisible()) {
			g.drawRegion(image, frameX(), frameY(), getWidth(), getHeight(), 0, getX(), getY(), Graphics.TOP | Graphics.LEFT);
		}
	}
}
