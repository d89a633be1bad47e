/*
 * Two-state enum with values 0 and 1. fromValue maps an int back and returns none both for 0 and
 * for any unmatched int, such as 5.
 */
package app.input;

public enum TranslationMode {
    none(0),
    translate(1);

    private final int value;

    TranslationMode(int i) {
        this.value = i;
    }

    public static TranslationMode fromValue(int i) {
        for (TranslationMode translationMode : values()) {
            if (translationMode.getValue() == i) {
                return translationMode;
            }
        }
        return none;
    }

    public int getValue() {
        return this.value;
    }
}
