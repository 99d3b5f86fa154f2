/*
 * Holds the label a command jumps to when its check fails; equality, hash and text come from that
 * label alone.
 */
package app.pin.protocol;

public final class Outcome {

    private Info errorLabel;

    public Outcome(byte flags, int messageLength, Info errorLabel) {
        this.errorLabel = errorLabel;
    }

    public final Info getErrorLabel() {
        return errorLabel;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || Outcome.class != obj.getClass()) return false;
        Outcome target = (Outcome)obj;
        // Requires a non-null errorLabel, since it is dereferenced here and in hashCode and
        // toString.
        return errorLabel.equals(target.errorLabel);
    }

    @Override
    public final int hashCode() { return errorLabel.hashCode(); }

    @Override
    public final String toString() { return errorLabel.toString(); }
}
