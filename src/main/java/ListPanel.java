/*
 * Scrollable menu panel for a MIDP canvas that keeps up to 160 rows in the parallel arrays cells
 * and items. update moves the panel's size toward a target chosen by setTarget, then reads keys to
 * move the cursor, page a message or call select. select runs the row's task and writes its value
 * to GameSystem.switchFlags[100]. draw renders the frame and then either the item grid, with
 * automatic scrolling and column shrinking, or a paged or self-scrolling message started by
 * showMessage. Each method other than the constructor first compares a static guard with
 * Loader.keys and does nothing on a mismatch.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListPanel {
    public boolean playSounds;
    /**
     * Task whose finished flag is held true from attach until the resize reaches its target on
     * either axis; update then clears the flag and drops the reference.
     */
    public ChunkDecoder mover;
    /**
     * Pixels the self-scrolling message has moved up; it grows by 2 per drawScrollingMessage call
     * and the scroll ends at 570.
     */
    public int scrollAnim;
    /**
     * Unformatted message text from showMessage, reformatted whenever the page changes.
     */
    public String currentKey;
    /**
     * curX and curY are the panel's current width and height, not a position; each update moves
     * them toward targetX and targetY by velocityX and velocityY.
     */
    public int curX;
    public int curY;
    public int originX;
    public int originY;
    public int columns;
    public int velocityX;
    public int velocityY;
    /**
     * Selects layout and key handling: 0 and 2 use windowed scrolling, 1 draws side arrows and
     * selects on down, 2 and 4 pass up-presses to Stepper, and 3 and 5 draw a title header, with 5
     * also drawing stat bars.
     */
    public int mode;
    /**
     * Last page index of the current message; it is 0 for a self-scrolling message.
     */
    public int maxScroll;
    /**
     * Per row: [0] text reference or -1 for literal text, [1] task run on select or -1, [2] count,
     * [3] value written on select, [4] 1 when the row ignores its count, [5] task run when the
     * cursor lands on it, [6] value read in phase 1, [7] icon image or -1.
     */
    public int[][] cells;
    /**
     * Decides what pressing up on the top row (mode 2) or on the first page (mode 4) triggers.
     */
    public int action;
    public String[] items;
    /**
     * Index of the last row rather than the number of rows: -1 when empty, at most 159.
     */
    public int count;
    public String title;
    public int cursor;
    /**
     * firstVisible and lastVisible bound the rows drawItems walks, and both are recomputed on
     * every draw.
     */
    public int lastVisible;
    /**
     * Vertical scroll in pixels; drawItems moves it in 20 or 40 pixel steps to keep the selection
     * inside the panel.
     */
    public int scrollPixels;
    public boolean hidden;
    /**
     * Set by showMessage; while it is true, up and down page the message and left and right do
     * nothing.
     */
    public boolean active;
    public String currentText;
    /**
     * highlightX, highlightY and highlightW are static, so they hold the selection of whichever
     * panel drew last.
     */
    public static int highlightY;
    public int frame;
    public boolean blink;
    public static int highlightX;
    // Guard value; the panel only works while it matches Loader.keys[19].
    public static int drawKey = 0x68b6;
    public static int highlightW;
    /**
     * Four RGB triples; the blinking border steps through them once every second frame.
     */
    public static final int[] palette = { 50, 230, 255, 30, 210, 255, 15, 170, 250, 30, 210, 255 };
    public static final int paletteSize = palette.length / 3;
    public static final int[] gradientStops = { 0, 60, 88 };
    public static final int[] gradientOffsets = { 0, 10, 30 };
    /**
     * Through bobStep, bobOffset cycles 1, 0, -1, 0 and nudges the scroll arrows by one pixel.
     */
    public int bobStep;
    public int firstVisible;
    /**
     * When 1, drawItems copies column 6 of the last row into GameSystem.currentQuest.
     */
    public int phase;
    public boolean singleColumn;
    public static boolean fireEnabled = false;
    public boolean fastScroll;
    public boolean showCounts;
    /**
     * Set when select accepts a row; reset and show clear it.
     */
    public boolean used;
    public int lastAction;
    /**
     * Current page of the message.
     */
    public int scrollIndex;
    /**
     * When set, the message scrolls up by itself instead of paging, and keys are ignored until it
     * finishes.
     */
    public boolean instant;
    /**
     * True when no resize is running; draw shows the items only then, and otherwise shows the
     * message if one is active.
     */
    public boolean idle;
    // Guard value; the panel only works while it matches Loader.keys[18].
    public static int tickKey = 0x8f6e;
    /**
     * Lets the cursor and the message pages wrap past either end.
     */
    public boolean wrap;
    public static int savedHighlightX;
    public static int savedHighlightY;
    public static int savedHighlightW;
    public int targetX;
    public static Image arrowUp;
    public int targetY;
    public static Image arrowDown;
    public boolean locked;
    public int colorIndex;
    public int bobOffset;
    public boolean showHint;

    static {
        // Arrow images are loaded once for all panels; showMessage and drawScrollingMessage size
        // the message area from their heights.
        arrowDown = GameSystem.getImage(0x2e);
        arrowUp = GameSystem.getImage(0x30);
    }

    /**
     * The panel starts at its target size, so it is idle until setTarget picks a new one.
     * fireEnabled is static and is cleared for every panel. reset then allocates the row storage.
     */
    public ListPanel(int originX, int originY, int targetX, int targetY, int columns) {
        this.originX = originX;
        this.originY = originY;
        this.curX = targetX;
        this.targetX = targetX;
        this.curY = targetY;
        this.targetY = targetY;
        this.columns = columns;
        this.velocityX = 0;
        this.velocityY = 0;
        this.scrollAnim = 0;
        this.frame = 0;
        this.colorIndex = 0;
        this.singleColumn = false;
        this.showCounts = true;
        this.hidden = false;
        this.blink = true;
        this.idle = true;
        this.locked = false;
        this.instant = false;
        this.mode = 0;
        this.action = -1;
        fireEnabled = false;
        this.wrap = false;
        this.fastScroll = false;
        this.bobOffset = 0;
        this.bobStep = 1;
        this.mover = null;
        this.scrollIndex = 0;
        this.active = false;
        this.maxScroll = 0;
        this.playSounds = true;
        this.showHint = false;
        reset();
    }

    /**
     * Appends a row whose text is given directly, with column 0 set to -1, formatted through a 900
     * by 900 box at page 0. Once index 159 is used, further rows are dropped silently. Columns 5
     * and 7 start at -1, so the row has no cursor task and no icon.
     */
    public final void addTextItem(String text, int key, int count, int value, boolean visible) {
        if (drawKey != Loader.keys[19]) {
            return;
        }
        if (this.count < 159) {
            this.count += 1;
            this.cells[this.count][0] = -1;
            this.items[this.count] = GameSystem.formatText(900, 900, 0, text);
            this.cells[this.count][1] = key;
            this.cells[this.count][2] = count;
            this.cells[this.count][3] = value;
            this.cells[this.count][4] = visible ? 1 : 0;
            this.cells[this.count][5] = -1;
            this.cells[this.count][7] = -1;
        }
    }

    /**
     * Same as addTextItem, except that the text comes from GameSystem.readString and its reference
     * is kept in column 0.
     */
    public final void addItem(int textRef, int key, int count, int value, boolean visible) {
        if (tickKey != Loader.keys[18]) {
            return;
        }
        if (this.count < 159) {
            this.count += 1;
            this.cells[this.count][0] = textRef;
            this.cells[this.count][1] = key;
            this.cells[this.count][2] = count;
            this.cells[this.count][3] = value;
            this.cells[this.count][4] = visible ? 1 : 0;
            this.cells[this.count][5] = -1;
            this.cells[this.count][7] = -1;
            String str = GameSystem.readString(textRef);
            this.items[this.count] = GameSystem.formatText(900, 900, 0, str);
        }
    }

    /**
     * Adds a row, then sets on the last row column 5, the task started when the cursor lands on
     * it, and column 6.
     */
    public final void addItemWithData(int textRef, int key, int count, int value, boolean visible, int field6, int field7) {
        if (tickKey != Loader.keys[18]) {
            return;
        }
        addItem(textRef, key, count, value, visible);
        this.cells[this.count][5] = field6;
        this.cells[this.count][6] = field7;
    }

    /**
     * Acts on the most recently added row, so call it straight after an add.
     */
    public final void setItemIcon(int icon) {
        if (tickKey != Loader.keys[18]) {
            return;
        }
        this.cells[this.count][7] = icon;
    }

    /**
     * Moves each later row's array reference up one place, then puts a fresh row with no task in
     * the freed last slot. If the list ended inside the window while scrolled, the scroll backs up
     * one row, and a cursor past the new end moves back one. Example: with count 4, removing 2
     * moves rows 3 and 4 to 2 and 3, blanks slot 4 and leaves count at 3.
     */
    public final void removeItem(int index) {
        if (tickKey != Loader.keys[18]) {
            return;
        }
        if (this.lastVisible == this.count && this.firstVisible != 0) {
            this.scrollPixels -= 20;
        }
        int i = index;
        while (i < this.count) {
            this.cells[i] = this.cells[i + 1];
            this.items[i] = this.items[i + 1];
            i++;
        }
        // Leave an empty row so the slot can be filled again by addItem.
        this.cells[i] = new int[8];
        this.cells[i][1] = -1;
        this.items[i] = null;
        this.count -= 1;
        if (this.cursor > this.count) {
            this.cursor -= 1;
        }
    }

    /**
     * Drops all rows by allocating new storage; column 1 of each row is set to -1 so an empty row
     * runs no task.
     */
    public final void reset() {
        if (drawKey != Loader.keys[19]) {
            return;
        }
        this.cells = new int[160][8];
        this.items = new String[160];
        int i = 0;
        while (i < 160) {
            this.cells[i][1] = -1;
            i++;
        }
        this.phase = 0;
        this.count = -1;
        this.used = false;
        this.scrollPixels = 0;
        this.cursor = 0;
        this.showHint = false;
    }

    /**
     * Adds one to the count of the row under the cursor.
     */
    public final void incrementCount() {
        if (drawKey != Loader.keys[19]) {
            return;
        }
        this.cells[this.cursor][2] += 1;
    }

    /**
     * Runs one frame: it advances the bob offset, moves the size toward its target, then reads
     * keys unless the panel is hidden.
     */
    public final void update() {
        if (tickKey != Loader.keys[18]) {
            return;
        }
        this.frame += 1;
        if (this.frame % 1 == 0) {
            this.bobOffset += this.bobStep;
            if (this.bobOffset >= 1 || this.bobOffset <= -1) {
                this.bobStep = -this.bobStep;
            }
        }
        int prevCursor = this.cursor;
        // Once the width passes its target it is snapped to it, the panel becomes idle and the
        // attached mover is released. Example: width 50, target 100 and speed 30 give 80, then
        // 110, which is snapped back to 100.
        this.curX += this.velocityX;
        if (this.velocityX > 0) {
            if (this.curX > this.targetX) {
                this.velocityX = 0;
                this.curX = this.targetX;
                this.idle = true;
                if (this.mover != null) {
                    this.mover.finished = false;
                    this.mover = null;
                }
            }
        } else if (this.velocityX < 0 && this.curX < this.targetX) {
            this.velocityX = 0;
            this.curX = this.targetX;
            this.idle = true;
            if (this.mover != null) {
                this.mover.finished = false;
                this.mover = null;
            }
        }
        this.curY += this.velocityY;
        if (this.velocityY > 0) {
            if (this.curY > this.targetY) {
                this.velocityY = 0;
                this.curY = this.targetY;
                this.idle = true;
                if (this.mover != null) {
                    this.mover.finished = false;
                    this.mover = null;
                }
            }
        } else if (this.velocityY < 0 && this.curY < this.targetY) {
            this.velocityY = 0;
            this.curY = this.targetY;
            this.idle = true;
            if (this.mover != null) {
                this.mover.finished = false;
                this.mover = null;
            }
        }
        // A hidden panel still finishes its resize but takes no input.
        if (this.hidden) {
            return;
        }
        if (this.singleColumn) {
            this.columns = 1;
        }
        // Keys are read only while there is a row or a message, and never while the panel is
        // locked or a self-scrolling message runs.
        if ((this.count >= 0 || this.active) && !this.locked && !this.instant) {
            if ((Keypad.state(513) != 0)) {
                moveCursorUp();
            }
            if ((Keypad.state(32770) != 0)) {
                moveCursorDown();
            }
            if ((Keypad.state(2052) != 0)) {
                moveCursorLeft();
            }
            if ((Keypad.state(8200) != 0)) {
                moveCursorRight();
            }
            // The second fire key counts only while the static fireEnabled is set, and a negative
            // cursor never selects.
            if (this.cursor >= 0 && ((Keypad.state(16) != 0) || ((Keypad.state(131072) != 0) && fireEnabled))) {
                select();
            }
        }
        // Arriving on a row that has a column 5 task starts that task once for each cursor change.
        if (prevCursor != this.cursor && this.cells[this.cursor][5] != -1) {
            GameSystem.allocateTask(this.cells[this.cursor][5]);
        }
    }

    /**
     * Sets the size to animate toward at speed pixels per update, and a negative target keeps the
     * current size on that axis. An axis already at its target gets no new velocity, and idle is
     * cleared only when some axis has to move.
     */
    public final void setTarget(int targetX, int targetY, int speed) {
        if (tickKey != Loader.keys[18]) {
            return;
        }
        this.targetX = targetX;
        this.targetY = targetY;
        if (this.targetX < 0) {
            this.targetX = this.curX;
        } else if (this.targetX > this.curX) {
            this.velocityX = speed;
        } else if (this.targetX < this.curX) {
            this.velocityX = -speed;
        }
        if (this.targetY < 0) {
            this.targetY = this.curY;
        }
        if (this.targetY > this.curY) {
            this.velocityY = speed;
        } else if (this.targetY < this.curY) {
            this.velocityY = -speed;
        }
        if (this.velocityX != 0 || this.velocityY != 0) {
            this.idle = false;
        }
    }

    /**
     * Marks the task as busy until the current resize ends, when update clears the flag again.
     */
    public final void attach(ChunkDecoder taskRef) {
        if (drawKey != Loader.keys[19]) {
            return;
        }
        this.mover = taskRef;
        this.mover.finished = true;
    }

    public final boolean isMoving() {
        if (drawKey != Loader.keys[19]) {
            return false;
        }
        if (this.velocityY != 0 || this.velocityX != 0) {
            return true;
        }
        return false;
    }

    /**
     * Draws the panel box: a gradient fill inset by one pixel, three nested outlines (black
     * inside, then two blues) and the four corner images.
     */
    public static void drawFrame(Graphics g, int x, int y, int width, int height) {
        if (drawKey != Loader.keys[19]) {
            return;
        }
        x += 1;
        width -= 2;
        y += 1;
        height -= 2;
        GameSystem.drawFramedBox(g, x, y, x + width, y, height, 0, gradientStops[0], gradientStops[1], gradientStops[2], gradientOffsets[0], gradientOffsets[1], gradientOffsets[2], 0xff, 0xff, 0xff, 8, true);
        g.setColor(0x00, 0x00, 0x00);
        g.drawRect(x + 1, y + 1, width - 2, height - 2);
        g.setColor(0x46, 0xa4, 0xbb);
        g.drawRect(x, y, width, height);
        g.setColor(0x49, 0xcd, 0xf1);
        g.drawRect(x - 1, y - 1, width + 2, height + 2);
        Image topLeft = GameSystem.getImage(0x29);
        Image topRight = GameSystem.getImage(0x2b);
        Image bottomLeft = GameSystem.getImage(0x2c);
        Image bottomRight = GameSystem.getImage(0x2d);
        g.drawImage(topLeft, x - 1, y - 1, 0);
        g.drawImage(bottomLeft, x - 1, (y + 2 + height) - bottomLeft.getWidth(), 0);
        g.drawImage(bottomRight, (width + x + 1) - bottomRight.getWidth(), (y + 2 + height) - bottomRight.getWidth(), 0);
        g.drawImage(topRight, (width + x + 1) - topRight.getWidth(), y - 1, 0);
    }

    /**
     * Draws the frame at the current animated size, then the items only when no resize is running,
     * otherwise the message if one is active.
     */
    public final void draw(Graphics g) {
        if (drawKey != Loader.keys[19]) {
            return;
        }
        if (this.hidden) {
            return;
        }
        ListPanel.drawFrame(g, this.originX, this.originY, this.curX, this.curY + 0);
        if (this.idle) {
            drawItems(g);
        } else if (this.active) {
            if (this.currentText != null) {
                drawScrollingMessage(g);
            }
        }
    }

    /**
     * Also clears used, so a caller polling used sees only selections made after the panel was
     * shown.
     */
    public final void show() {
        if (tickKey != Loader.keys[18]) {
            return;
        }
        this.hidden = false;
        this.used = false;
    }

    public final void hide() {
        if (drawKey != Loader.keys[19]) {
            return;
        }
        this.hidden = true;
    }

    /**
     * Loads the message text and switches the panel to message display. A paged message uses an
     * area curX - 20 wide and curY minus two arrow heights tall. maxScroll is read from
     * GameSystem.lineCount after a formatText call with page 999, whose returned text is
     * discarded. A self-scrolling message is formatted once, with ten times the height, as a
     * single page.
     */
    public final void showMessage(int messageId, boolean instant) {
        if (tickKey != Loader.keys[18]) {
            return;
        }
        GameSystem.lineCount = 0;
        this.idle = false;
        this.active = true;
        this.scrollIndex = 0;
        this.instant = instant;
        this.currentKey = GameSystem.readString(messageId);
        if (!this.instant) {
            GameSystem.formatText((this.curX - 20), ((this.curY - arrowUp.getHeight()) - arrowUp.getHeight()), 999, this.currentKey);
            this.maxScroll = GameSystem.lineCount - 1;
            this.currentText = GameSystem.formatText((this.curX - 20), ((this.curY - arrowUp.getHeight()) - arrowUp.getHeight()), this.scrollIndex, this.currentKey);
        } else {
            this.currentText = GameSystem.formatText((this.curX - 10), this.curY * 10, this.scrollIndex, this.currentKey);
            this.maxScroll = 0;
        }
    }

    /**
     * A paged message draws its current page, the blinking border and an arrow for each direction
     * that has more pages. A self-scrolling message is clipped to its area and moves up 2 pixels
     * per call. When scrollAnim reaches 570, after 285 calls, the instant flag is cleared and task
     * 0x3a is allocated.
     */
    private void drawScrollingMessage(Graphics g) {
        if (tickKey != Loader.keys[18]) {
            return;
        }
        String line = this.currentText;
        if (!this.instant) {
            GameSystem.drawText(g, this.originX + 10, this.originY + arrowUp.getHeight(), line);
            if (this.blink) {
                if (this.frame % 2 == 0) {
                    this.colorIndex = (this.colorIndex + 1) % paletteSize;
                }
                g.setColor(palette[(this.colorIndex * 3) + 0], palette[(this.colorIndex * 3) + 1], palette[(this.colorIndex * 3) + 2]);
                g.drawRect(this.originX + 5, this.originY + 5, this.curX - 10, this.curY - 10);
            }
            if (this.scrollIndex < this.maxScroll) {
                g.drawImage(arrowDown, ((this.originX + (this.curX / 2)) - (arrowDown.getWidth() / 2)), ((this.originY + this.curY - 5) - (arrowDown.getHeight() / 2)) + this.bobOffset, 0);
            }
            if (this.scrollIndex != 0) {
                g.drawImage(arrowUp, ((this.originX + (this.curX / 2)) - (arrowDown.getWidth() / 2)), (this.originY + 5 - (arrowDown.getHeight() / 2)) - this.bobOffset, 0);
            }
        } else {
            int w = this.curX - 10;
            int h = ((this.curY - 10) - arrowUp.getHeight()) - arrowUp.getHeight();
            g.setClip(this.originX + 5, this.originY + 5 + arrowDown.getHeight(), w, h);
            GameSystem.drawText(g, this.originX + 5, (((this.originY + 5) + arrowDown.getHeight()) + h) - this.scrollAnim + arrowDown.getHeight() - this.bobOffset, line);
            this.scrollAnim += 2;
            // Restores the full-canvas clip so later drawing is not cut off.
            g.setClip(0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight);
            if (this.scrollAnim == 570) {
                this.instant = false;
                this.scrollAnim = 0;
                GameSystem.allocateTask(0x3a);
            }
        }
    }

    /**
     * Lays rows out in a grid of cells curX / columns wide and 20 pixels high and draws the
     * visible ones. It then either scrolls 20 or 40 pixels when the selection lies outside the
     * panel, or draws the blinking selection box. A row that does not fit beside its neighbour
     * reduces columns and ends the frame early, so the layout settles over several frames.
     */
    private void drawItems(Graphics g) {
        if (tickKey != Loader.keys[18]) {
            return;
        }
        // An empty list draws nothing, except the hint text in mode 2 when showHint is set.
        if (this.count < 0) {
            if (this.mode == 2) {
                if (this.showHint) {
                    String msg = GameSystem.readString(0x285);
                    GameSystem.drawText(g, this.originX + ((this.curX - GameSystem.measureText(msg)) >> 1), this.originY + 5, msg);
                }
            }
            return;
        }
        Image downIcon;
        Image upIcon;
        // Mode 1 uses its own arrow images and places them at the left and right edges instead of
        // the top and bottom.
        if (this.mode != 1) {
            downIcon = GameSystem.getImage(0x2e);
            upIcon = GameSystem.getImage(0x30);
        } else {
            downIcon = GameSystem.getImage(0x2f);
            upIcon = GameSystem.getImage(0x31);
        }
        int showUp = 0;
        int showDown = 0;
        int col = 0;
        int row = 0;
        int x = this.originX + 4;
        int lastColW = 10;
        int selectionX = 0;
        int selectionY = 0;
        int selectionW = 0;
        int ty = this.originY;
        // Modes 3 and 5 draw a title at the top and move the item row to the panel's bottom 25
        // pixels. Mode 5 also shows four a/b pairs from GameSystem.heroStats, each with a 40 pixel
        // bar.
        if ((this.mode == 3) || (this.mode == 5)) {
            int sx = this.originX + 5;
            ty += 5;
            this.title = GameSystem.formatText(this.curX - 12, this.curY, 0, this.title);
            GameSystem.drawText(g, sx, ty, this.title);
            int statsY = ty + GameSystem.lineStep;
            if (this.mode == 5) {
                int y1 = statsY + 0;
                GameSystem.drawText(g, sx, y1, new StringBuffer().append(GameSystem.heroStats[4]).append("/").append(GameSystem.heroStats[6]).toString());
                String s = new StringBuffer().append(GameSystem.heroStats[5]).append("/").append(GameSystem.heroStats[7]).toString();
                GameSystem.drawText(g, this.originX + this.curX - 5 - GameSystem.measureText(s), y1, s);
                int barTy = (y1 + (GameSystem.lineHeight - 3));
                Stepper.drawBar(g, this.originX + 5, barTy, 40, 2, GameSystem.heroStats[4], GameSystem.heroStats[6], 0);
                Stepper.drawBar(g, (this.originX + this.curX - 5) - 40, barTy, 40, 2, GameSystem.heroStats[5], GameSystem.heroStats[7], 0);
                y1 = barTy + 2;
                GameSystem.drawText(g, sx, y1, new StringBuffer().append(GameSystem.heroStats[8]).append("/").append(GameSystem.heroStats[10]).toString());
                s = new StringBuffer().append(GameSystem.heroStats[9]).append("/").append(GameSystem.heroStats[11]).toString();
                GameSystem.drawText(g, this.originX + this.curX - 5 - GameSystem.measureText(s), y1, s);
                barTy = (y1 + (GameSystem.lineHeight + 0));
                Stepper.drawBar(g, this.originX + 5, barTy - 3, 40, 2, GameSystem.heroStats[8], GameSystem.heroStats[10], 1);
                Stepper.drawBar(g, (this.originX + this.curX - 5) - 40, barTy - 3, 40, 2, GameSystem.heroStats[9], GameSystem.heroStats[11], 1);
            }
            ty = ((this.originY + this.curY + 0) - 20) - 5;
        }
        // In modes 0 and 2 the selection is placed before the items are drawn.
        int cursorFirst = this.mode != 2 && this.mode != 0 ? 0 : 1;
        // Visible rows come from scrollPixels in 20 pixel rows, rounded up by the column count.
        // Example: scrollPixels 40, curY 105 and one column give firstVisible 2 and 5 visible
        // rows, so lastVisible is 6, capped at count.
        int firstRow = this.scrollPixels / 20;
        this.firstVisible = firstRow / this.columns + (firstRow % this.columns > 0 ? 1 : 0);
        int visibleRows = (this.curY - 5) / 20;
        this.lastVisible = visibleRows / this.columns + (visibleRows % this.columns > 0 ? 1 : 0);
        this.lastVisible = (this.lastVisible + this.firstVisible) - 1;
        this.lastVisible = this.lastVisible > this.count ? this.count : this.lastVisible;
        int scrollY;
        // Other modes walk every row and rely on the per-row top and bottom checks to skip rows
        // outside the panel.
        if (cursorFirst == 0) {
            this.firstVisible = 0;
            this.lastVisible = this.count;
            scrollY = this.scrollPixels;
        } else {
            // The selection is worked out from the cursor's own row and column, so it is known
            // even when that row is outside the drawn window.
            int cursorCol = this.cursor % this.columns;
            int cursorRow = this.cursor / this.columns;
            String text = this.items[this.cursor];
            // Rows that use their count (column 4 is 0) show it as " xN", unless it is -999.
            if (this.showCounts && (this.cells[this.cursor][4] == 0) && (this.cells[this.cursor][2] != -999)) {
                text = new StringBuffer().append(text).append(" x").append(this.cells[this.cursor][2]).toString();
            }
            lastColW = GameSystem.measureText(text);
            if (!this.singleColumn) {
                x = this.originX + (cursorCol * (this.curX / this.columns)) + 4;
            } else {
                x = this.originX + (this.curX >> 1) - (lastColW >> 1);
            }
            selectionX = x;
            selectionY = (ty + 5) + (20 * cursorRow) - this.scrollPixels;
            selectionW = lastColW;
            // The highlight is centred in the cell: with curX 120 and two columns each cell is 60
            // wide, so a 30 pixel label at x starts at x + 25 - 15 = x + 10.
            highlightX = (x + (((this.curX / this.columns) - 10) >> 1)) - (lastColW >> 1);
            highlightY = (ty + 7) + (20 * cursorRow) - this.scrollPixels;
            highlightW = lastColW;
            scrollY = 0;
        }
        int index = this.firstVisible;
        while (index <= this.lastVisible) {
            int fitsBottom = 0;
            int fitsTop = 0;
            int clipped = 0;
            int prevW = lastColW;
            String item = this.items[index];
            if (this.showCounts && (this.cells[index][4] == 0) && (this.cells[index][2] != -999)) {
                item = new StringBuffer().append(item).append(" x").append(this.cells[index][2]).toString();
            }
            if (this.phase == 1) {
                GameSystem.currentQuest = this.cells[this.count][6];
            }
            lastColW = GameSystem.measureText(item);
            int prevX = x;
            if (!this.singleColumn) {
                x = this.originX + (col * (this.curX / this.columns)) + 4;
            } else {
                x = this.originX + (this.curX >> 1) - (lastColW >> 1);
            }
            // A row is placed if it starts more than 4 pixels right of the previous label and ends
            // more than 4 pixels before the right edge, or if it opens a new line.
            if ((x > prevX + prevW + 4 && x + lastColW + 4 < this.originX + this.curX) || col == 0) {
                if (cursorFirst == 0 && index == this.cursor) {
                    selectionX = x;
                    selectionY = (ty + 5) + (20 * row) - this.scrollPixels;
                    selectionW = lastColW;
                    highlightX = (x + (((this.curX / this.columns) - 10) >> 1)) - (lastColW >> 1);
                    highlightY = (ty + 7) + (20 * row) - this.scrollPixels;
                    highlightW = lastColW;
                }
                // In windowed modes scrollY is 0 and rows are drawn whatever these checks give.
                // Elsewhere a row outside the panel counts as clipped and turns on the arrow for
                // the side it falls beyond.
                if (ty + 5 <= (ty + 5) + (20 * row) - scrollY) {
                    fitsTop = 1;
                }
                if ((ty + 5) + (20 * row) - scrollY + 13 <= ty + this.curY) {
                    fitsBottom = 1;
                }
                if ((fitsTop != 0 && fitsBottom != 0) || cursorFirst != 0) {
                    int tx = x;
                    if (!this.singleColumn) {
                        tx += (((this.curX / this.columns) - 10) >> 1) - (lastColW >> 1);
                    }
                    int icon;
                    if ((icon = this.cells[index][7]) != -1) {
                        g.drawImage(GameSystem.getImage(icon), this.originX + 10, (ty + 7) + (20 * row) - scrollY, 0);
                    }
                    GameSystem.drawText(g, tx, (ty + 7) + (20 * row) - scrollY, item);
                } else {
                    clipped = 1;
                }
                // In windowed modes the arrows depend only on whether rows exist past either end
                // of the window.
                if ((cursorFirst != 0 && this.lastVisible < this.count) || (clipped != 0 && fitsTop != 0)) {
                    showDown = 1;
                }
                if ((cursorFirst != 0 && this.firstVisible > 0) || (clipped != 0 && fitsBottom != 0)) {
                    showUp = 1;
                }
                col += 1;
                // singleColumn forces a new line after every row.
                if (col >= this.columns || this.singleColumn) {
                    x = this.originX + 4;
                    col = 0;
                    row += 1;
                }
                index += 1;
                continue;
            }
            // Item does not fit beside its neighbour: use one column less from the next frame on.
            this.columns -= 1;
            if (this.columns == 1) {
                this.singleColumn = true;
            }
            return;
        }
        // Scrolling and the selection box exclude each other, so a frame that changes scrollPixels
        // draws no box. Example: a selection 50 pixels above the top gives 50 / 20 = 2, so the
        // list moves back 40 pixels.
        if (selectionY < ty + 5) {
            int overflow = ty + 5 - selectionY;
            int step = 20;
            if ((overflow / 20) >= 2) {
                step = 40;
            }
            this.scrollPixels -= step;
        } else if (selectionY + 20 > ty + this.curY) {
            int overflow = (selectionY + 20) - (ty + this.curY);
            int step = 20;
            if ((overflow / 20) >= 2) {
                step = 40;
            }
            this.scrollPixels += step;
        } else {
            // When the label is wider than the cell, the box is widened to the label and moved
            // left by half the difference to stay centred.
            int boxW;
            if (!this.singleColumn) {
                if ((boxW = (this.curX / this.columns) - 10) < selectionW) {
                    selectionX -= (selectionW - boxW) >> 1;
                    boxW = selectionW;
                }
            } else {
                boxW = selectionW + 10;
                selectionX -= 5;
            }
            // Drawing the box also advances the border colour once every second frame.
            if (this.blink && this.count >= 0) {
                if (this.frame % 2 == 0) {
                    this.colorIndex = ((this.colorIndex + 1) % paletteSize);
                }
                g.setColor(palette[(this.colorIndex * 3) + 0], palette[(this.colorIndex * 3) + 1], palette[(this.colorIndex * 3) + 2]);
                g.drawRect(selectionX, selectionY, boxW, GameSystem.lineHeight);
            }
        }
        if (showUp != 0) {
            if (this.mode != 1) {
                g.drawImage(upIcon, (this.originX + this.curX - 5) - upIcon.getWidth(), ty + 5 + this.bobOffset, 0);
            } else {
                g.drawImage(upIcon, this.originX + 5 + this.bobOffset, this.originY + (this.curY >> 1) - (downIcon.getHeight() >> 1), 0);
            }
        }
        if (showDown != 0) {
            if (this.mode != 1) {
                g.drawImage(downIcon, (this.originX + this.curX - 5) - downIcon.getWidth(), (ty - 5 + this.curY) - downIcon.getHeight() - this.bobOffset, 0);
                return;
            }
            g.drawImage(downIcon, ((this.originX + this.curX - 5) - downIcon.getWidth()) + this.bobOffset, this.originY + (this.curY >> 1) - (downIcon.getHeight() >> 1), 0);
        }
    }

    /**
     * In mode 2 the top row passes up-presses to Stepper: action 2 steps forward and action 1
     * steps back. Mode 1 ignores up, and mode 4 on its first page calls Stepper.confirm only when
     * action is 0. Otherwise a message pages back or the cursor moves up one row.
     */
    private void moveCursorUp() {
        if (tickKey != Loader.keys[18]) {
            return;
        }
        if (this.mode == 2) {
            if (this.cursor < this.columns) {
                if (this.action == 2) {
                    Stepper.stepForward();
                    return;
                }
                if (this.action == 1) {
                    Stepper.stepBack();
                }
                return;
            }
        } else if (this.mode == 1) {
            return;
        } else {
            if (this.mode == 4 && this.scrollIndex == 0) {
                if (this.action == 0) {
                    Stepper.confirm();
                }
                return;
            }
        }
        if (this.active) {
            if (this.wrap) {
                this.scrollIndex = this.scrollIndex > 0 ? this.scrollIndex - 1 : this.maxScroll;
            } else {
                this.scrollIndex = this.scrollIndex > 0 ? this.scrollIndex - 1 : 0;
            }
            if (!this.instant) {
                this.currentText = GameSystem.formatText((this.curX - 20), ((this.curY - arrowUp.getHeight()) - arrowUp.getHeight()), this.scrollIndex, this.currentKey);
            }
            return;
        } else {
            // With no row above, the cursor steps back one place instead; stepping back past the
            // first row goes to the last row with wrap, or stays at 0. Example: with three columns
            // and cursor 1, 1 - 3 is below 0, so the cursor becomes 0.
            int oldCursor = this.cursor;
            this.cursor -= this.columns;
            if (this.cursor < 0) {
                this.cursor = oldCursor;
                this.cursor -= 1;
                if (this.cursor < 0) {
                    this.cursor = this.wrap ? this.count : 0;
                }
            }
        }
    }

    /**
     * Down selects in mode 1; otherwise it pages a message forward or moves the cursor one row
     * down.
     */
    private void moveCursorDown() {
        if (tickKey != Loader.keys[18]) {
            return;
        }
        if (this.mode == 1) {
            select();
            return;
        } else {
            if (this.active) {
                if (this.wrap) {
                    this.scrollIndex = this.scrollIndex < this.maxScroll ? this.scrollIndex + 1 : 0;
                } else {
                    this.scrollIndex = this.scrollIndex < this.maxScroll ? this.scrollIndex + 1 : this.scrollIndex;
                }
                if (!this.instant) {
                    this.currentText = GameSystem.formatText((this.curX - 20), ((this.curY - arrowUp.getHeight()) - arrowUp.getHeight()), this.scrollIndex, this.currentKey);
                }
                return;
            } else {
                // Mirrors moveCursorUp: with no row below, the cursor steps forward one place, and
                // past the last row it goes to 0 with wrap or stays on count. Example: count 4,
                // three columns, cursor 3: 6 is past the end, so the cursor becomes 4.
                int oldCursor = this.cursor;
                this.cursor += this.columns;
                if (this.cursor >= this.count + 1) {
                    this.cursor = oldCursor;
                    this.cursor += 1;
                    if (this.cursor >= this.count + 1) {
                        this.cursor = this.wrap ? 0 : this.count;
                    }
                }
            }
            return;
        }
    }

    /**
     * Moves one place, or four with fastScroll; only mode 1 wraps to the last row, and other modes
     * stop at the first.
     */
    private void moveCursorLeft() {
        if (tickKey != Loader.keys[18]) {
            return;
        }
        if (this.active) {
            return;
        }
        this.cursor = this.fastScroll ? this.cursor - 4 : this.cursor - 1;
        if (this.cursor < 0) {
            this.cursor = this.mode == 1 ? this.count : 0;
        }
    }

    /**
     * Moves one place, or four with fastScroll; only mode 1 wraps to the first row, and other
     * modes stop at the last.
     */
    private void moveCursorRight() {
        if (drawKey != Loader.keys[19]) {
            return;
        }
        if (this.active) {
            return;
        }
        this.cursor = this.fastScroll ? this.cursor + 4 : this.cursor + 1;
        if (this.cursor >= this.count + 1) {
            this.cursor = this.mode == 1 ? 0 : this.count;
        }
    }

    /**
     * Plays the select sound even when the row is refused. A row is accepted if it has a positive
     * count or ignores counts (column 4 is 1). Its value then goes to GameSystem.switchFlags[100]
     * and lastAction, a counted row loses one, and a non-negative column 1 task is allocated.
     */
    public final void select() {
        if (drawKey != Loader.keys[19]) {
            return;
        }
        if (this.playSounds) {
            GameCanvas.sound.playSound(2);
        }
        if ((this.cells[this.cursor][2] > 0) || (this.cells[this.cursor][4] == 1)) {
            GameSystem.switchFlags[100] = this.cells[this.cursor][3];
            this.lastAction = this.cells[this.cursor][3];
            if (this.cells[this.cursor][4] == 0) {
                this.cells[this.cursor][2] -= 1;
            }
            if (this.cells[this.cursor][1] >= 0) {
                GameSystem.allocateTask(this.cells[this.cursor][1]);
            }
            this.used = true;
        }
    }

    /**
     * Copies the static selection rectangle so it survives the next draw of any panel.
     */
    public static void saveHighlight() {
        if (drawKey != Loader.keys[19]) {
            return;
        }
        savedHighlightX = highlightX;
        savedHighlightY = highlightY;
        savedHighlightW = highlightW;
    }
}
