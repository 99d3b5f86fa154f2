/*
 * Title and text pair with value equality, so two items with the same strings are equal and hash
 * alike.
 */
package com.zallador.eopapp.help.model;

public class FaqItem {

    private String title;
    private String text;

    public FaqItem(String title, String text) {
        this.title = title;
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // instanceof also rejects null, so equals(null) returns false.
        if (!(obj instanceof FaqItem)) return false;

        FaqItem that = (FaqItem) obj;

        // Calls equals on this item's fields, which therefore must not be null.
        if (!title.equals(that.title)) return false;
        return text.equals(that.text);

    }

    @Override
    public int hashCode() {
        int result = title.hashCode();
        // Uses the usual 31 multiplier so both fields contribute. Items equal by equals() always
        // get the same hash.
        result = 31 * result + text.hashCode();
        return result;
    }
}
