/*
 * Holds a single feature bit, value 1, which is stored and returned as a short.
 */
package app.modes;

public enum PersonalRosterFeature {
    rf_personal_roster((short) 1);

    private final short value;

    PersonalRosterFeature(final short value) {
        this.value = value;
    }

    public short getValue() {
        return this.value;
    }
}
