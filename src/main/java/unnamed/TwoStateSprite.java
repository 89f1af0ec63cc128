package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A Sprite that switches between two images depending on whether it is active.
 * Implements {@code MenuItem} so it can be focussed by {@code MenuScreen}.
 * The {@code setHighlighted} call is kept private so the public API is just
 * {@code focus} and {@code unfocus}.
 */
public final class TwoStateSprite extends Sprite implements MenuItem {

	// The resting image, used as the fallback when no pressed image is provided.
	public Image normalImage;
	// The active image, swapped in while the item is focused.
	public Image pressedImage;

	/**
	 * Constructs a two-state sprite.
	 *
	 * @param image         the normal image.
	 * @param pressedImage  the active image; if {@code null}, {@code normalImage} is used instead.
	 * @param x             the x-coordinate of the bottom-right corner.
	 * @param y             the y-coordinate of the bottom-right corner.
	 */
	public TwoStateSprite(Image image, Image pressedImage, int x, int y) {
		super(image, image.getWidth(), image.getHeight());
		this.normalImage = image;
		if (pressedImage == null) {
			this.pressedImage = image; // Fall back to normal so the swap is safe.
		} else {
			this.pressedImage = pressedImage;
		}
		defineReferencePixel(image.getWidth() / 2, image.getHeight() / 2);
		this.setPosition(x - image.getWidth(), y - image.getHeight()); // Pin bottom-right to (x, y).
		setFrame(0);
	}

	public final boolean contains(int x, int y) {
		if (x > getX() && x < getX() + getWidth() && y > getY() && y < getY() + getHeight()) {
			return true;
		}
		return false;
	}

	public final boolean isNear(int x, int y) {
		if (x > getX() - getWidth() && x < getX() + getWidth() * 2 && y > getY() - 5
				&& y < getY() + getHeight() + 5) {
			return true;
		}
		return false;
	}

	// Swaps the displayed image to highlight or un-highlight the button.
	private void setHighlighted(boolean active) {
		if (active) {
			setImage(pressedImage, pressedImage.getWidth(), pressedImage.getHeight()); // Show pressed state.
		} else {
			setImage(normalImage, normalImage.getWidth(), normalImage.getHeight()); // Restore normal state.
		}
	}

	// Public API so MenuScreen can focus and unfocus without needing the private toggle.
	public final void focus() {
		setHighlighted(true);
	}

	public final void unfocus() {
		setHighlighted(false);
	}

}
