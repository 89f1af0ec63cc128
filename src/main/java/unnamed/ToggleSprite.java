package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A four-image Sprite that toggles between selected and unselected and also
 * shows a hovered look when focused as a MenuItem.
 * updateImage() centralises image selection so toggleSelected() and
 * focus()/unfocus() do not duplicate the four-way state check.
 */
public final class ToggleSprite extends Sprite implements MenuItem {

    // Image displayed when neither selected nor hovered.
    public Image normalImage;
    // Image displayed when not selected but hovered.
    public Image hoverImage;
    // Image displayed when selected but not hovered.
    public Image selectedImage;
    // Image displayed when both selected and hovered.
    public Image selectedHoverImage;

    // Whether the button is currently in the selected state.
    public boolean selected = false;

    // Whether the pointer or keyboard focus is currently on this button.
    private boolean hovered = false;

    /**
     * Constructs a four-image toggle sprite.
     *
     * @param image              the normal state image.
     * @param hoverImage         the hover state image.
     * @param selectedImage      the selected state image.
     * @param selectedHoverImage the selected-hover state image.
     * @param x                  the x-coordinate of the left edge.
     * @param y                  the y-coordinate of the bottom edge.
     */
    public ToggleSprite(Image image, Image hoverImage, Image selectedImage, Image selectedHoverImage,
            int x, int y) {
        super(image, image.getWidth(), image.getHeight());
        this.selectedImage = selectedImage;
        this.normalImage = image;
        this.selectedHoverImage = selectedHoverImage;
        this.hoverImage = hoverImage;
        defineReferencePixel(image.getWidth() / 2, image.getHeight() / 2);
        this.setPosition(x, y - image.getHeight());
        setFrame(0);
    }

    /**
     * Sets the position so the bottom-right corner sits at the given coordinates.
     *
     * @param x the x-coordinate of the bottom-right corner.
     * @param y the y-coordinate of the bottom-right corner.
     */
    public final void setBottomRightPosition(int x, int y) {
        setPosition(x - normalImage.getWidth(), y - normalImage.getHeight());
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

    /** Flips the selected state and refreshes the displayed image. */
    public final void toggleSelected() {
        selected = !selected;
        updateImage();
    }

    /** Marks the button as hovered and refreshes the displayed image. */
    public final void focus() {
        hovered = true;
        updateImage();
    }

    /** Clears the hovered state and refreshes the displayed image. */
    public final void unfocus() {
        hovered = false;
        updateImage();
    }

    private void updateImage() {
        if (selected) {
            if (hovered) {
                setImage(selectedHoverImage, selectedHoverImage.getWidth(), selectedHoverImage.getHeight());
            } else {
                setImage(selectedImage, selectedImage.getWidth(), selectedImage.getHeight());
            }
        } else {
            if (hovered) {
                setImage(hoverImage, hoverImage.getWidth(), hoverImage.getHeight());
            } else {
                setImage(normalImage, normalImage.getWidth(), normalImage.getHeight());
            }
        }
    }
}
