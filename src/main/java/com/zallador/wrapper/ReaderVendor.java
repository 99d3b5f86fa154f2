package com.zallador.wrapper;

/**
 * Maker of a card reader; each has its own driver.
 */
public enum ReaderVendor {
    ACS,
    FEITIAN
}
