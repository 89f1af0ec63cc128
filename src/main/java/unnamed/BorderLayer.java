package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

// Tiled frame drawn around a rectangular area.
// Corners have dedicated tile indices; straight edges reuse edge tiles.
// Runs once to set the tile map — the layer is static after construction.
public final class BorderLayer extends TiledLayer {

    /**
     * Sets up the border tile map and places each tile in its correct cell.
     *
     * @param columns number of tile columns
     * @param rows number of tile rows
     * @param image Image that will be used as the tile image
     * @param width width of a tile
     * @param height height of a tile
     * @param worldX x position of the layer
     * @param worldY y position of the layer
     */
    public BorderLayer(int columns, int rows, Image image, int width, int height, int worldX, int worldY) {
        super(columns, rows, image, width, height);
        setPosition(worldX, worldY);
        // Every rim cell matches exactly one branch below, so no stale value from an earlier cell
        // reaches setCell.
        int image_index = 0;

        for (int column = 0; column < columns; column++) {
            for (int row = 0; row < rows; row++) {
                // Only fill cells that lie on the outer rim, not the interior.
                if (column == 0 || row == 0 || column == (columns - 1) || row == (rows - 1)) {


                    // Corners — each has its own specific tile graphic.
                    if (column == 0 && row == 0) {
                        // Branch order matters. The left-column tests come first, so a
                        // single-column layer gets only left-side tiles, and each later test
                        // relies on the cases already excluded.
                        image_index = 1; // top-left
                    } else if (column == 0 && row < (rows - 1)) {
                        image_index = 2; // left edge
                    } else if (column == 0 && row == (rows - 1)) {
                        image_index = 3; // bottom-left
                    } else if (column < (columns - 1) && row == (rows - 1)) {
                        image_index = 4; // bottom edge
                    } else if (column == (columns - 1) && row == (rows - 1)) {
                        image_index = 5; // bottom-right
                    } else if (column == (columns - 1) && row > 0) {
                        image_index = 6; // right edge
                    } else if (column == (columns - 1) && row == 0) {
                        image_index = 7; // top-right
                    } else if (column > 0 && row == 0) {
                        image_index = 8; // top edge
                    }
                    // Interior cells are never set and keep index 0, which TiledLayer draws as
                    // empty, so only the frame shows. On a 4x3 grid the corners are (0,0), (3,0),
                    // (0,2) and (3,2).
                    setCell(column, row, image_index);
                }
            }
        }
    }
}
