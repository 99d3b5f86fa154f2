/*
 * Translates integer status codes returned by the reader into named constants; the lookup table is
 * built once, on the first call to fromCode, from every constant's code, and any code without a
 * constant resolves to ERROR_UNKNOWN.
 */
package com.zallador.feitian;

import android.util.SparseArray;

/**
 * Error codes returned by the reader when sending APDU commands.
 */
enum ReaderError {
    RETURN_ERROR(0xff01),
    ERROR_RECEIVE_LRC(0xf0),
    PROTO_NOT_SUPPORT(-1),

    IFD_COMMUNICATION_ERROR(0x0264),
    IFD_NOT_SUPPORTED(0x0266),

    TRANS_RETURN_ERROR(0xf001),
    BUFFER_NOT_ENOUGH(0xf002),
    NOMOREDATA(0xf003),
    TIMEOUT(0xf004),

    CARD_TIMEOUT(0xf005),
    CARD_STATUS(0xe001),
    READER_NOT_SUPPORT(0xe003),

    ERROR_LENGTH(0x6c80),
    ERROR_CMDLENGTH(0x6c81),

    UID_EXIST(0x6c82),
    UID_GEN_ERROR(0x6c83),

    FLASH_ERROR_WRITE(0x6c89),
    FLASH_ERROR_READ(0x6c88),
    ERROR_SEED(0x6c8a),
    FLASH_ERROR_ERASE(0x6c87),

    ERROR_UNKNOWN(-99);

    private static SparseArray<ReaderError> codeMap;
    private final int code;

    ReaderError(int code) {
        this.code = code;
    }

    public static ReaderError fromCode(int code) {
        if (codeMap == null) {
            codeMap = new SparseArray<>();
            for (ReaderError error : ReaderError.values()) {
                codeMap.put(error.code, error);
            }
        }

        // For example, 0xf004 returns TIMEOUT, while a code such as 0x1234 that no constant
        // carries returns ERROR_UNKNOWN.
        return codeMap.get(code) == null ? ERROR_UNKNOWN : codeMap.get(code);
    }
}
