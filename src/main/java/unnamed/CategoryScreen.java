/*
 * Shows one level of a remote catalogue as either a vertical list of named buttons or a paged grid
 * of thumbnails, depending on the mode passed in. loadCategory builds a form-encoded request,
 * shows a wait dialog and starts an HttpRequest that calls back into this screen. When the
 * callback arrives, onAccept turns the received entries into item views, builds the soft menu and
 * pushes the screen. Key, drag and pointer handlers share selectedIndex and scrollY with paint,
 * which lays the items out from scrollY and computes maxScroll once per page. Choosing an entry
 * either hands a download URL to the platform or opens a nested CategoryScreen whose mode is the
 * entry's type.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CategoryScreen extends MenuScreen
        implements Refreshable, ActionListener, TextCallback {

    /**
     * Mode values equal the entry type codes, because openSelected passes an entry's type straight
     * into the constructor as the new screen's mode.
     */
    public static final int MODE_SUBCATEGORY = 1;
    public static final int MODE_GALLERY = 2;

    /**
     * Read once for all screens and sent to the server as the dc parameter of every paged request.
     */
    public static final String platform = System.getProperty("microedition.platform");

    /**
     * Set by a field initializer, so it is fixed when the screen is built: 3 entries per page in
     * landscape, 4 in portrait.
     */
    public final int pageSize = computePageSize();
    private DropdownMenu menu;

    /**
     * Holds the same views as items, in the same order as entries, so index i in all three refers
     * to one entry.
     */
    public Vector itemViews = new Vector(1);
    public HttpRequest.MenuItem[] entries = null;

    private HelpButton itemButton;
    private ItemCell pageItem;

    private BitmapFont font;
    private int columnX = 0;
    private int columnGap = 0;
    private int drawY = 0;

    public int mode;
    /**
     * Starts at 1; Next and Previous change it and prevPage keeps the old value so it can be
     * restored.
     */
    public int page = 1;    // current page
    public int prevPage = 1;
    /**
     * Treated as a count of entries, not pages: the page total is derived from it as (pageCount -
     * 1) / pageSize + 1.
     */
    public int pageCount = 1;

    public String categoryId;
    /**
     * Form-encoded parameters built by loadCategory and kept for the request object to send.
     */
    public byte[] requestBody;

    private HttpRequest loader;
    /**
     * top is the y where content starts; scrollY equals top when unscrolled and gets smaller as
     * content moves up; maxScroll is how far top - scrollY may grow.
     */
    public int top;
    public int scrollY;
    public int visibleHeight;
    public int maxScroll;
    public int pointerY;
    public boolean suppressPointer;

    public CategoryScreen(int mode) {
        this.mode = mode;
        font = GameUtil.fontBold;
        if (mode == MODE_SUBCATEGORY) {
            top = GameConfig.getHeaderHeight();
        } else {
            // Gallery mode reserves a text row plus padding under the header for the "Page x of y"
            // line drawn by paint.
            top = GameConfig.getHeaderHeight() + GameConfig.buttonSpacing * 2 + font.cellHeight;
        }
        scrollY = top;
        // Content height between top and the footer strip that holds the back button.
        visibleHeight = canvasHeight() - GameConfig.getBackButtonY() - top;
    }

    /**
     * Only prepares and starts a load; the screen is shown later from onAccept, or an error dialog
     * appears from onCancel.
     */
    public final void loadCategory(String categoryId) {
        this.categoryId = categoryId;
        String uid = "";
        try {
            StringBuffer params = new StringBuffer();

            // Show the pending request view before proceeding to start the data fetch
            GameSessionHandler.showWaitDialog(this, "Please Wait...", true);

            // Without a category id only uid is sent; with one, the page number, page size,
            // thumbnail size and platform are added. uid is always empty here, so its encoding
            // never changes it.
            if (categoryId == null) {
                String enc = UrlEncoder.encode(uid, "UTF-8");
                params.append("uid=").append(enc);
            } else {
                String enc = UrlEncoder.encode(uid, "UTF-8");
                params.append("uid=").append(enc);
                params.append("&");
                params.append("cid=").append(categoryId);
                params.append("&");
                params.append("pn=").append(page);
                params.append("&");
                params.append("psize=").append(pageSize);
                params.append("&");
                params.append("tres=").append(thumbnailSize());
                params.append("&");
                params.append("dc=").append(platform);
            }
            // Uses the platform default charset; cid, pn, psize, tres and dc are appended without
            // encoding.
            requestBody = params.toString().getBytes();
            // requestBody is assigned before this line so it is already filled in when the request
            // object is created.
            loader = new HttpRequest(this);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects at least one entry, since the first entry's type picks the menu labels; resetting
     * scrollY and maxScroll makes paint measure the new page from scratch.
     */
    private void showItems(HttpRequest.MenuItem[] entries) {
        this.entries = entries;
        scrollY = top; // a new page scrolls from its top
        maxScroll = 0;

        items = new MenuItem[entries.length];
        itemViews.removeAllElements();
        // The menu is created on the first page only and cleared afterwards, so Next/Previous
        // reloads keep one instance and its position.
        if (menu == null) {
            menu = new DropdownMenu("Menu", font,
                    1,
                    GameConfig.buttonSpacing * 2,
                    GameConfig.exitImage.getHeight(),
                    this);
            // Placed at the bottom-left corner, one spacing in from the edges, opposite the back
            // button.
            menu.setPosition(GameConfig.buttonSpacing, canvasHeight() - menu.itemHeight - GameConfig.buttonSpacing);
        } else {
            menu.clear();
        }

        if (mode == MODE_SUBCATEGORY) {
            if (entries[0].type == 3) {
                menu.addItem("Download");
            } else {
                menu.addItem("Select");
            }
            for (int i = 0; i < entries.length; i++) {
                itemButton = new HelpButton(entries[i].name, font, 1,
                        canvasWidth(), font.cellHeight + GameConfig.buttonSpacing * 4, 0);
                itemViews.addElement(itemButton);
                items[i] = itemButton;
            }
        } else {
            if (entries[0].type == 3) {
                menu.addItem("Download");
                // Example: pageCount 10, pageSize 4 gives 3 pages; on page 2 both Next and
                // Previous appear, on page 3 only Previous. With 4 or fewer entries neither
                // appears.
                if (pageCount > pageSize) {
                    if (page < (pageCount - 1) / pageSize + 1) {
                        menu.addItem("Next");
                    }
                    if (page > 1) {
                        menu.addItem("Previous");
                    }
                }
            }
            for (int i = 0; i < entries.length; i++) {
                pageItem = new ItemCell(entries[i].image);
                itemViews.addElement(pageItem);
                items[i] = pageItem;
            }
        }
        focusFirst();
    }

    /**
     * An expanded menu takes every key except the two soft keys; otherwise arrows move the
     * selection and keep the selected item inside the visible band.
     */
    public final void handleKey(int keyCode) {
        // Cancels the pending request and stops the animation before leaving, so no callback
        // arrives for a popped screen.
        if (keyCode == -7) {
            loader.cancel();
            AnimationTimer.stop();
            GameConfig.navigator.popScreen();
            return;
        }
        if (keyCode == -6) {
            if (menu != null) {
                menu.toggle();
                GameConfig.navigator.repaint();
                return;
            }
        }
        if (menu != null) {
            if (menu.expanded) {
                try {
                    menu.keyPressed(toGameAction(keyCode));
                    GameConfig.navigator.repaint();
                    return;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }
            }
        }
        if (items == null) {
            return;
        }
        // Focus is cleared first and set again on the newly selected item in each branch below.
        unfocusOnKey(keyCode);
        GameConfig.navigator.repaint();
        try {
            switch (toGameAction(keyCode)) {
                case Canvas.DOWN:
                    // the gallery moves a whole row; the list moves like RIGHT
                    if (mode == MODE_GALLERY) {
                        // Must match the column count paint uses, or DOWN would not land on the
                        // item directly below.
                        int columns = canvasWidth() > canvasHeight() ? 3 : 2; // as paint lays the rows out
                        if (selectedIndex + columns < items.length) {
                            selectedIndex += columns;
                            // Scrolls just enough to show the bottom edge. Example: top 40,
                            // visibleHeight 200, item bottom at 260 gives scrollY -= 20.
                            if (items[selectedIndex].getY() + items[selectedIndex].getHeight() > top + visibleHeight) {
                                if (selectedIndex < items.length) {
                                    scrollY -= (items[selectedIndex].getY() + items[selectedIndex].getHeight()) - (top + visibleHeight);
                                }
                            }
                        }
                        items[selectedIndex].focus();
                        GameConfig.navigator.repaint();
                        return;
                    }
                // In list mode DOWN falls through to here and moves by one item.
                case Canvas.RIGHT:
                    if (selectedIndex < items.length - 1) {
                        selectedIndex++;
                        if (items[selectedIndex].getY() + items[selectedIndex].getHeight() > top + visibleHeight) {
                            if (selectedIndex < items.length) {
                                scrollY -= (items[selectedIndex].getY() + items[selectedIndex].getHeight()) - (top + visibleHeight);
                            }
                        }
                    }
                    items[selectedIndex].focus();
                    GameConfig.navigator.repaint();
                    return;
                case Canvas.UP:
                    // the gallery moves a whole row; the list moves like LEFT
                    if (mode == MODE_GALLERY) {
                        int columns = canvasWidth() > canvasHeight() ? 3 : 2;
                        if (selectedIndex - columns >= 0) {
                            selectedIndex -= columns;

                            // Scrolls down by the amount the item's top sits above the content
                            // top.
                            if (items[selectedIndex].getY() < top) {
                                scrollY += top - items[selectedIndex].getY();
                            }
                        }
                        // Reaching the first item snaps back to the unscrolled position, undoing
                        // any rounding left by step-by-step scrolling.
                        if (selectedIndex == 0) {
                            scrollY = top;
                        }
                        items[selectedIndex].focus();
                        GameConfig.navigator.repaint();
                        return;
                    }
                // In list mode UP falls through to here.
                case Canvas.LEFT:
                    if (selectedIndex > 0) {
                        selectedIndex--;
                        if (items[selectedIndex].getY() < top) {
                            scrollY += top - items[selectedIndex].getY();
                        }
                    }
                    if (selectedIndex == 0) {
                        scrollY = top;
                    }
                    items[selectedIndex].focus();
                    GameConfig.navigator.repaint();
                    return;
                // Activates the selected entry the same way a pointer tap on it does.
                case Canvas.FIRE:
                    if (selectedIndex != -1) {
                        openSelected();
                    }
                    return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Remembers the press y so onDrag can tell the drag direction.
     */
    public final void onPointerPressed(int x, int y) {
        unfocusAll();
        focusAt(x, y);

        pointerY = y;
        GameConfig.navigator.repaint();
    }

    /**
     * Each drag event moves the content 10 pixels: dragging down scrolls back toward top, dragging
     * up scrolls further while top - scrollY is below maxScroll. A negative maxScroll, from
     * content shorter than the view, blocks upward scrolling.
     */
    public final void onDrag(int y) {
        if (pointerY < y) {
            if (scrollY < top) {
                scrollY += 10;
            }
        } else if (pointerY > y) {
            if (top - scrollY < maxScroll) {
                scrollY -= 10;
            }
        }
        // Marks the gesture as a drag so the following release does not open an item.
        suppressPointer = true;
        unfocusAll();
        GameConfig.navigator.repaint();
    }

    public final void onPointerReleased(int x, int y) {
        if (suppressPointer) {
            suppressPointer = false;
            return;
        }
        unfocusAll();
        GameConfig.navigator.repaint();
        // The order matters: a tap near the menu toggles it, an open menu takes any other tap,
        // then the back button, then the items.
        if (menu != null) {
            if (menu.isNear(x, y)) {
                menu.toggle();
                return;
            }
        }
        if (menu != null) {
            if (menu.expanded) {
                menu.pointerPressed(x, y);
                return;
            }
        }
        if (GameConfig.backButton.contains(x, y)) {
            loader.cancel();
            AnimationTimer.stop();
            GameConfig.navigator.popScreen();
            return;
        }
        if (hitTest(x, y)) {
            openSelected();
        }
    }

    /**
     * Items are drawn first, then the header, footer and menu over them, so scrolled content
     * slides under those bars.
     */
    public final void paint(Graphics g) {
        g.drawImage(GameConfig.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // Layout starts at scrollY, so every item position already includes the scroll offset the
        // key handlers compare against top.
        drawY = scrollY;
        if (mode == MODE_SUBCATEGORY) {
            drawY += GameConfig.buttonSpacing * 2;
            for (int i = 0; i < itemViews.size(); i++) {
                itemButton = (HelpButton) itemViews.elementAt(i);
                itemButton.draw(g, 0, drawY);
                drawY += itemButton.height + 1;
            }
        } else {
            if (itemViews.size() > 0) {
                pageItem = (ItemCell) itemViews.elementAt(0);
                if (canvasWidth() > canvasHeight()) {
                    // Landscape uses height / 20 as the gap, portrait width / 9. Example: a
                    // 240-wide portrait screen gives 26 pixels.
                    columnGap = canvasHeight() / 4 / 5;
                    columnX = columnGap;
                } else {
                    columnGap = canvasWidth() / 3 / 3;
                    columnX = columnGap;
                }
            }
            drawY += GameConfig.buttonSpacing;
            // Uses the same page formula as the Next/Previous test, e.g. 10 entries at 4 per page
            // reads "Page 1 of 3".
            String pageInfoString = new StringBuffer().append("Page ").append(page).append(" of ").append((pageCount - 1) / pageSize + 1).toString();
            font.drawText(pageInfoString, (canvasWidth() - font.measureWidth(pageInfoString)) / 2, drawY, g);
            if (canvasWidth() > canvasHeight()) {
                drawY += font.cellHeight * 2 + GameConfig.buttonSpacing * 3;
            } else {
                drawY += font.cellHeight + GameConfig.buttonSpacing * 3;
            }
            for (int i = 0; i < itemViews.size(); i++) {
                pageItem = (ItemCell) itemViews.elementAt(i);
                pageItem.draw(g, columnX, drawY);
                // Each name is wrapped to its cell width and centred under the cell, one font row
                // per line.
                String[] lines = GameUtil.wrapTextMetrics(entries[i].name, font, pageItem.getWidth());
                for (int line = 0; line < lines.length; line++) {
                    font.drawText(lines[line], columnX + ((pageItem.getWidth() - font.measureWidth(lines[line])) / 2), drawY + pageItem.getHeight() + (1 + (font.cellHeight * line)) + 3, g);
                }
                columnX += pageItem.getWidth() + columnGap;
                // Starts a new row after every full row. With 2 columns, i = 1 and i = 3 wrap;
                // with 3 columns, i = 2 and i = 5; i = 0 never wraps.
                if (i == 0 || (i + 1) % ((canvasWidth() > canvasHeight()) ? 3 : 2) != 0) {
                    continue;
                }
                columnX = columnGap;
                drawY += pageItem.getHeight() + columnGap;
            }
        }
        // Measured on the first paint of a page, while scrollY still equals top, as the content
        // height minus the visible height.
        if (this.maxScroll == 0) {
            this.maxScroll = drawY - top - visibleHeight;
        }
        GameConfig.drawHeader(g, canvasWidth(), null);
        // draw the footer background
        g.setColor(0x0c2a24);
        g.fillRect(0, canvasHeight() - GameConfig.getBackButtonY(), canvasWidth(), GameConfig.getBackButtonY());
        // draw the back button
        GameConfig.backButton.draw(g,
                canvasWidth() - GameConfig.backButton.width - GameConfig.buttonSpacing,
                canvasHeight() - GameConfig.backButton.height - GameConfig.buttonSpacing);
        // Requires showItems to have run, since the menu is only created there.
        menu.paint(g);
    }

    /**
     * Called when the request finishes; entries stays null unless the loaded data was stored into
     * it, which shows a failure message in place of the list.
     */
    public final void onAccept(String response) {
        if (entries == null) {
            GameSessionHandler.showWaitDialog(this, "No Data Available! Please try again later.", false);
            AnimationTimer.stop();
            return;
        }
        showItems(entries);
        GameSessionHandler.dismissWaitDialog();
        // A first load pushes the screen; a Next/Previous reload only refreshes the screen already
        // shown.
        if (GameConfig.navigator.currentScreen != this) { // Next/Previous reload the shown screen
            GameConfig.navigator.pushScreen(this);
        }
        AnimationTimer.start();
    }

    /**
     * Any cancelled or failed connection shows the same settings hint and stops the animation.
     */
    public final void onCancel(String message) {
        GameSessionHandler.showWaitDialog(this, "Connection could not be established. Please check your GPRS settings if problem persists", false);
        AnimationTimer.stop();
    }

    public final void onAction(Object source, String actionId) {
        // Restores the page shown before the last Next/Previous and cancels the running request.
        if (source instanceof SplashScreen) {
            page = prevPage;
            loader.cancel();
            AnimationTimer.stop();
            GameSessionHandler.dismissWaitDialog();
            return;
        }
        if (source instanceof DropdownMenu) {
            if (actionId.equalsIgnoreCase("Select") || actionId.equalsIgnoreCase("Download")) {
                openSelected();
            } else if (actionId.equalsIgnoreCase("Next")) {
                // prevPage is saved before the change so a later SplashScreen action can roll
                // back.
                prevPage = page;
                page++;
                loadCategory(categoryId); // reload
            } else if (actionId.equalsIgnoreCase("Previous")) {
                prevPage = page;
                page--;
                loadCategory(categoryId); // reload
            }
        }
    }

    /**
     * Type 3 entries are handed to the platform as a downloader URL with their id as fid; any
     * other type opens a nested screen.
     */
    private void openSelected() {
        if (entries[selectedIndex].type == 3) {
            try {
                GameConfig.midlet.platformRequest(new StringBuffer().append(GameConfig.downloaderUrl).append("?fid=").append(entries[selectedIndex].id).append("&uid=").toString());
            } catch (ConnectionNotFoundException ex) {
                ex.printStackTrace();
            }
        } else {
            // The new screen is not pushed here; it pushes itself from its own onAccept once its
            // data arrives.
            new CategoryScreen(entries[selectedIndex].type).loadCategory(new StringBuffer().append(entries[selectedIndex].id).toString());
        }
    }

    public final void refresh() {
    }

    /**
     * Requests square thumbnails sized to fit the grid, as "W_H": e.g. width 240 in portrait gives
     * "80_80", width 320 in landscape gives "80_80".
     */
    private String thumbnailSize() {
        if (canvasWidth() > canvasHeight()) {
            return new StringBuffer().append(canvasWidth() / 4).append("_").append(canvasWidth() / 4).toString();
        } else {
            return new StringBuffer().append(canvasWidth() / 3).append("_").append(canvasWidth() / 3).toString();
        }
    }

    private int computePageSize() {
        if (canvasWidth() > canvasHeight()) {
            return 3;
        }
        return 4;
    }

    /**
     * Lets the request code build entries through this screen.
     */
    public final HttpRequest.MenuItem createEntry(int id, String name, int type, Image image) {
        return new HttpRequest.MenuItem(id, name, type, image);
    }
}
