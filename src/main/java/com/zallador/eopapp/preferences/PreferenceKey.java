/*
 * Declares four plain enum constants, without fields, constructors or methods.
 */
package com.zallador.eopapp.preferences;

public enum PreferenceKey {
    /**
     * Reordering these constants changes their ordinal() values.
     */
    CONFIG_VERSION, TRUSTLIST_VERSION, TRUST_LIST_DATA, MIN_VERSION
}
