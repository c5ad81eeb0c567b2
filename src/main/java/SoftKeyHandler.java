import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public abstract class SoftKeyHandler extends FullCanvas
{
    public static int softKey1 = 0;
    public static int softKey2 = 0;

    public static final void detectSoftKeys()
    {
        // Both codes are reset first, so a repeat call starts the detection again.
        softKey1 = 0;
        softKey2 = 0;

        try
        {
            // Check for the Siemens Light class; if found, use the Siemens
            // soft key codes.
            Class.forName("com.siemens.mp.game.Light");
            softKey1 = -1;
            softKey2 = -4;
            return;
        }
        catch (ClassNotFoundException c) { }

        try
        {
            // Check for presence of a Motorola phonebook-related class. This
            // means that we're most likely on a Motorola phone.
            Class.forName("com.motorola.phonebook.PhoneBookRecord");

            // If key -21 is named as a soft key, the soft keys are -21 & -22.
            if (GameCanvas.instance.getKeyName(-21).toUpperCase().indexOf("SOFT") >= 0)
            {
                softKey1 = -21;
                softKey2 = -22;
                return;
            }

            // Otherwise use the positive codes 21 & 22.
             softKey1 = 21;
             softKey2 = 22;
            return;
        }
        catch (ClassNotFoundException c) { }

        // Try the usual soft key codes 21 & -21 first.
        try
        {
            if (GameCanvas.instance.getKeyName(21).toUpperCase().indexOf("SOFT") >= 0)
            {
                softKey1 = 21;
                softKey2 = 22;
                return;
            }
            else if (GameCanvas.instance.getKeyName(-21).toUpperCase().indexOf("SOFT") >= 0)
            {
                softKey1 = -21;
                softKey2 = -22;
                return;
            }
        } catch (Exception e) { }

        // Iterate through the key ids from -127 to 126 and check whether the
        // key name contains the string 'SOFT'. If it does, a '1' or '2' in the
        // name tells which soft key it is.
        for (int i = -127; i < 127; ++i)
        {
            try
            {
                // A later code whose name matches overwrites an earlier one. A name holding both
                // '1' and '2' sets both soft keys to the same code.
                if (GameCanvas.instance.getKeyName(i).toUpperCase().indexOf("SOFT") >= 0)
                {
                    if (GameCanvas.instance.getKeyName(i).indexOf("1") >= 0)
                        softKey1 = i;
                    if (GameCanvas.instance.getKeyName(i).indexOf("2") >= 0)
                        softKey2 = i;
                }
            } catch (Exception e) { }
        }

        // If neither key was found, fall back to -21 & -22.
        if ((softKey1 == 0) && (softKey2 == 0))
        {
            // The fallback is used only when neither key was found. If only one was found, the
            // other stays 0.
            softKey1 = -21;
            softKey2 = -22;
        }
    }

    // Variables used for checking of the state of various keys:
    public static int pendingKeys  = 0;
    public static int heldKeys     = 0;
    public static int pressedKeys  = 0;
    public static int releasedKeys = 0;

    /**
     * Call this once per frame before reading isHeld, isPressed or fireActionKeys. Events recorded
     * afterwards count towards the next frame.
     */
    public static final void latchKeys()
    {
        // pressedKeys must be set before heldKeys, because the held state is built from this
        // frame's presses.
        pressedKeys = pendingKeys;
        // A key pressed and released within the same frame still shows in pressedKeys for that
        // frame, but the release mask clears it from heldKeys at once. A key already held keeps
        // its bit until a release arrives.
        heldKeys = (heldKeys | pressedKeys) & ~releasedKeys;
        releasedKeys = 0;
        pendingKeys = 0;
    }

    // When checking for a key, the state is ANDed with the given mask; the
    // result is non-zero if any of the keys in the mask is held or pressed.
    // Several key bits may be OR'ed into one mask to check for them at the
    // same time.
    public static final int isHeld(int i) { return heldKeys  & i; }
    public static final int isPressed(int i){return pressedKeys & i; }

    static final int UP    = 1;
    static final int DOWN  = 1 << 1;
    static final int LEFT  = 1 << 2;
    static final int RIGHT = 1 << 3;
    static final int FIRE  = 1 << 4;
    /**
     * The soft keys use bits 17 and 18, clear of the digit, STAR, ZERO and HASH bits in 5 to 16.
     */
    static final int SOFT1 = 1 << 17;
    static final int SOFT2 = 1 << 18;
    static final int DIGIT_ONE = 1 << 8;
    /**
     * Digits 2, 4, 5, 6 and 8 also carry a direction or FIRE bit, so isHeld(UP) is also true while
     * digit 2 is held.
     */
    static final int DIGIT_TWO = (1 << 9) | UP;
    static final int DIGIT_THREE = 1 << 10;
    static final int DIGIT_FOUR = (1 << 11) | LEFT;
    static final int DIGIT_FIVE = (1 << 12) | FIRE;
    static final int DIGIT_SIX = (1 << 13) | RIGHT;
    static final int DIGIT_SEVEN = 1 << 14;
    static final int DIGIT_EIGHT= (1 << 15) | DOWN;
    static final int DIGIT_NINE = 1 << 16;
    static final int STAR = 1 << 5;
    static final int HASH = 1 << 7;
    static final int ZERO = 1 << 6;

    public final void recordKey(int code, boolean pressed)
    {
        int key = 0;

        // Soft keys are matched by absolute value, so a code of -21 and one of 21 both give SOFT1
        // when softKey1 is 21 or -21.
        if (code == KEY_NUM1)
            key = DIGIT_ONE;
        else if (code == KEY_NUM2)
            key = DIGIT_TWO;
        else if (code == KEY_NUM3)
            key = DIGIT_THREE;
        else if (code == KEY_NUM4)
            key = DIGIT_FOUR;
        else if (code == KEY_NUM5)
            key = DIGIT_FIVE;
        else if (code == KEY_NUM6)
            key = DIGIT_SIX;
        else if (code == KEY_NUM7)
            key = DIGIT_SEVEN;
        else if (code == KEY_NUM8)
            key = DIGIT_EIGHT;
        else if (code == KEY_NUM9)
            key = DIGIT_NINE;
        else if (code == KEY_NUM0)
            key = ZERO;
        else if (code == KEY_STAR)
            key = STAR;
        else if (code == KEY_POUND)
            key = HASH;
        else if (Math.abs(code) == Math.abs(softKey1))
            key = SOFT1;
        else if (Math.abs(code) == Math.abs(softKey2))
            key = SOFT2;

        try
        {
            // getGameAction may throw IllegalArgumentException for a code with no game action. The
            // catch keeps any digit or soft key bit already found.
            int action = getGameAction(code);
            if (action == FullCanvas.LEFT )
                key = key | LEFT;
            else if (action == FullCanvas.RIGHT)
                key = key | RIGHT;
            else if (action == FullCanvas.DOWN )
                key = key | DOWN;
            else if (action == FullCanvas.UP   )
                key = key | UP;
            else if (action == FullCanvas.FIRE )
                key = key | FIRE;
        }
        catch (IllegalArgumentException ex) { }
        // Presses and releases go into separate masks, so a release cannot cancel a press before
        // latchKeys has seen it.
        if (pressed) pendingKeys  = pendingKeys  | key;
        else         releasedKeys = releasedKeys | key;
    }

    public void keyPressed(int code)
    {
        recordKey(code, true);
    }
    public void keyReleased(int code)
    {
        recordKey(code, false);
    }

    /**
     * This drops presses not yet latched, but releases are kept.
     */
    public static void clearPendingKeys()
    {
        pendingKeys = 0;
    }

    private static int leftSoftKey = -1;
    private static String leftSoftKeyLabel = null;
    private static int rightSoftKey = -1;
    private static String rightSoftKeyLabel = null;
    private static int actionKey2 = -1, actionKey1 = -1;

    // Sets the label drawn for a soft key; the label text is looked up from
    // the given id. Index may be 0 for left and 1 for right.
    public static void setSoftKey(int action, int index)
    {
        // Any index other than 0 or 1 is ignored.
        if (index == 0)
        {
            leftSoftKey = action;
            leftSoftKeyLabel = Game.getString(leftSoftKey);
        }
        else if (index == 1)
        {
            rightSoftKey = action;
            rightSoftKeyLabel = Game.getString(rightSoftKey);
        }
    }

    // Reset the soft key choices to the default values: no valid key ids
    // and null text labels
    public static void clearSoftKeys()
    {
        leftSoftKey = rightSoftKey = -1;
        leftSoftKeyLabel = rightSoftKeyLabel = null;
    }

    // Sets the action fired when a soft key is pressed; index 0 is the first
    // soft key and 1 the second.
    public static void setActionKey(int action, int index)
    {
        if (index == 0)
            actionKey1 = action;
        else if (index == 1)
            actionKey2 = action;
    }
    public static void clearActionKeys()
    {
        actionKey1 = actionKey2 = -1;
    }

    public static boolean softKeysNormal = false;

    public static void fireActionKeys()
    {
        // isPressed holds only for the frame of the press, so each action fires once per press,
        // not once per frame while held.
        if ((actionKey1 != -1) && (isPressed(SOFT1) != 0))
            ScreenManager.setScreen(actionKey1);

        if ((actionKey2 != -1) && (isPressed(SOFT2) != 0))
            ScreenManager.setScreen(actionKey2);
    }

    public static void paintSoftKeys(Graphics g)
    {
        // Reset clip bounds
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        // Render the corresponding soft keys on the Canvas
        if (leftSoftKey != -1)
        {
            int text_width = Game.stringWidth(leftSoftKeyLabel);
            // softKeysNormal, set when there is no SOFTKEY_SWAP, draws each label on its own side.
            // Labels keep a 2 pixel margin and sit one line height above the bottom edge, plus 1
            // pixel.
            if (softKeysNormal)
                Game.drawString(g, 2, GameCanvas.screenHeight - Game.fontHeight + 1, leftSoftKeyLabel);
            else
                Game.drawString(g, GameCanvas.screenWidth - text_width - 2, GameCanvas.screenHeight - Game.fontHeight + 1, leftSoftKeyLabel);
        }

        if (rightSoftKey != -1)
        {
            int text_width = Game.stringWidth(rightSoftKeyLabel);
            if (softKeysNormal)
                Game.drawString(g, GameCanvas.screenWidth - text_width - 2, GameCanvas.screenHeight - Game.fontHeight + 1, rightSoftKeyLabel);
            else
                Game.drawString(g, 2, GameCanvas.screenHeight - Game.fontHeight + 1, rightSoftKeyLabel);
        }
    }
}
