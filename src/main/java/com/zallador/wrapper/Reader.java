package com.zallador.wrapper;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Bluetooth card reader known to the app. Two readers are the same device when their vendor and
 * Bluetooth address match; the alias is only the name that the user gave it.
 */
public class Reader implements Parcelable {

    private final ReaderVendor vendor;
    private final String name;
    private final String id;
    private String alias;

    public Reader(ReaderVendor vendor, String name, String id) {
        this.vendor = vendor;
        this.name = name;
        this.id = id;
    }

    protected Reader(Parcel in) {
        vendor = ReaderVendor.valueOf(in.readString());
        name = in.readString();
        id = in.readString();
        alias = in.readString();
    }

    public static final Creator<Reader> CREATOR = new Creator<Reader>() {
        @Override
        public Reader createFromParcel(Parcel in) {
            return new Reader(in);
        }

        @Override
        public Reader[] newArray(int size) {
            return new Reader[size];
        }
    };

    /**
     * @return the Bluetooth address of the reader
     */
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the name the user gave the reader, or its own name when it was never renamed
     */
    public String getAlias() {
        return alias != null ? alias : name;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public ReaderVendor getVendor() {
        return vendor;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Reader)) {
            return false;
        }
        Reader other = (Reader) o;
        return vendor == other.vendor && (id == null ? other.id == null : id.equals(other.id));
    }

    @Override
    public int hashCode() {
        return 31 * vendor.hashCode() + (id == null ? 0 : id.hashCode());
    }

    @Override
    public String toString() {
        return vendor + " " + getAlias() + " (" + id + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(vendor.name());
        dest.writeString(name);
        dest.writeString(id);
        dest.writeString(alias);
    }
}
