package app.pin.protocol;

public final class Outcome {

    private Info info;

    public Outcome(byte flags, int messageLength, Info info) {
        new ProtocolFlags(flags);
        this.info = info;
    }

    public final Info getInfo() {
        return info;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || Outcome.class != obj.getClass()) return false;
        Outcome target = (Outcome)obj;
        return info.equals(target.info);
    }

    @Override
    public final int hashCode() { return info.hashCode(); }

    @Override
    public final String toString() { return info.toString(); }
}
