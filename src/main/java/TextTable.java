/**
 * Stores the UI strings in flat lookup tables for menu and gameplay screens.
 */
class TextTable {
    /**
     * Used only while the class initializes: each constant below takes the next value in
     * declaration order, so TEXT_LOADING is 0 and TEXT_EMPTY is 23.
     */
    private static short nextIndex = 0;

    static final short TEXT_LOADING = nextIndex++;
    static final short TEXT_NAME_LABEL = nextIndex++;
    static final short TEXT_ABOUT = nextIndex++;
    static final short TEXT_BACK = nextIndex++;
    static final short TEXT_CONTINUE = nextIndex++;
    static final short TEXT_EDIT = nextIndex++;
    static final short TEXT_EXIT = nextIndex++;
    static final short TEXT_SAVE = nextIndex++;
    static final short TEXT_INSTRUCTIONS = nextIndex++;
    static final short TEXT_NEW_GAME = nextIndex++;
    static final short TEXT_HIGH_SCORES = nextIndex++;
    static final short TEXT_MODIFY = nextIndex++;
    static final short TEXT_OFF = nextIndex++;
    static final short TEXT_ON = nextIndex++;
    static final short TEXT_SETTINGS = nextIndex++;
    static final short TEXT_SOUND = nextIndex++;
    static final short TEXT_VERSION = nextIndex++;
    static final short TEXT_VIBRATION = nextIndex++;
    static final short TEXT_AUTO_FIRE = nextIndex++;
    static final short TEXT_WELL_DONE = nextIndex++;
    static final short TEXT_USE_SOFTKEY_TO_QUIT = nextIndex++;
    static final short TEXT_PRESS_ANY_KEY = nextIndex++;
    static final short TEXT_LIVES = nextIndex++;
    static final short TEXT_EMPTY = nextIndex++;
    /**
     * Read after the last increment, so it equals the number of ids, 24, and sizes the table. A
     * new id declared above this line grows the table on its own, but it still needs a string in
     * buildTexts.
     */
    static final short TEXT_COUNT = nextIndex;

    private static TextTable instance = null;

    private String[] texts;

    TextTable(String locale, String encoding) {
        // The strings are built once per instance, so each getText call is a plain array read.
        this.texts = buildTexts();
    }

    private String[] buildTexts() {
        // Entries are stored by id, so the order of these assignments does not matter; an id left
        // unassigned reads as null.
        String[] strings = new String[TEXT_COUNT];
        strings[TEXT_LOADING] = "Loading...";
        strings[TEXT_NAME_LABEL] = "Name :";
        strings[TEXT_ABOUT] = "About";
        strings[TEXT_BACK] = "Back";
        strings[TEXT_CONTINUE] = "Continue";
        strings[TEXT_EDIT] = "Edit";
        strings[TEXT_EXIT] = "Exit";
        strings[TEXT_SAVE] = "Save";
        strings[TEXT_INSTRUCTIONS] = "Instructions";
        strings[TEXT_MODIFY] = "Modify";
        strings[TEXT_NEW_GAME] = "New game";
        strings[TEXT_HIGH_SCORES] = "High Scores";
        strings[TEXT_OFF] = "off";
        strings[TEXT_ON] = "on";
        strings[TEXT_SETTINGS] = "Settings";
        strings[TEXT_SOUND] = "Sound";
        strings[TEXT_VERSION] = "Version";
        strings[TEXT_VIBRATION] = "Vibration";
        strings[TEXT_AUTO_FIRE] = "AutoFire";
        strings[TEXT_WELL_DONE] = "Well Done...";
        strings[TEXT_LIVES] = "lives";
        strings[TEXT_PRESS_ANY_KEY] = "Press a key to resume";
        strings[TEXT_USE_SOFTKEY_TO_QUIT] = "Use softkey to quit";

        strings[TEXT_EMPTY] = "";
        return strings;
    }

    String getText(int id) {
        // Only ids 0 to TEXT_COUNT - 1 are valid. Anything else, including TEXT_COUNT itself,
        // throws with the id and the table length.
        if (id < 0 || id >= texts.length) {
            throw new IllegalArgumentException(
                    "id=" + id + " is out of bounds. max=" + texts.length);
        }
        return texts[id];
    }
}
