package com.zallador.eopapp.activities.reader;

/**
 * What sits in the reader.
 */
public enum CardState {
    EOP,
    NO_CARD,
    UNKNOWN_CARD,
    IOK_BLOCKED,
    IOK_NOT_INIT
}
