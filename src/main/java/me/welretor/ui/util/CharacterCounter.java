package me.welretor.ui.util;

/**
 * Counts characters the way the input length filters do, so the remaining count shown next to a
 * field matches what the field still accepts.
 */
public final class CharacterCounter {

    private CharacterCounter() {
    }

    /**
     * A null text counts as empty.
     */
    public static int countCharacters(String text) {
        // Counts UTF-16 units, so one emoji outside the basic plane counts as 2.
        return text == null ? 0 : text.length();
    }
}
