/*
 * Maps numeric reader error codes to localized message strings. Codes 0x01 to 0x08, the codes from
 * 1000 upward and ERROR_UNKNOWN at -99 each name one string resource. getMessage looks a code up
 * in a table built from all constants.
 */
package com.zallador.acs;

import android.content.Context;
import android.util.SparseArray;

enum AcsError {
    ERROR_INVALID_CHECKSUM(0x01, R.string.error_invalid_checksum),
    ERROR_INVALID_DATA_LENGTH(0x02, R.string.error_invalid_data_length),
    ERROR_INVALID_COMMAND(0x03, R.string.error_invalid_command),
    ERROR_UNKNOWN_COMMAND_ID(0x04, R.string.error_unknown_command_id),
    ERROR_CARD_OPERATION(0x05, R.string.error_card_operation),
    ERROR_AUTHENTICATION_REQUIRED(0x06, R.string.error_authentication_required),
    ERROR_LOW_BATTERY(0x07, R.string.error_low_battery),
    ERROR_CHARACTERISTIC_NOT_FOUND(1000, R.string.error_characteristic_is_not_found),
    ERROR_WRITE_DATA(1001, R.string.error_write_data),
    ERROR_TIMEOUT(1002, R.string.error_timeout),
    ERROR_AUTHENTICATION_FAILED(0x08, R.string.error_authentication_failed),
    ERROR_UNDEFINED(1005, R.string.error_undefined),
    ERROR_INVALID_DATA(1006, R.string.error_invalid_data),
    ERROR_COMMAND_FAILED(1007, R.string.error_command_failed),
    ERROR_UNKNOWN(-99, R.string.error_unknown);

    /**
     * Filled on the first getMessage call and keyed by code; every code here is distinct, so no
     * constant shadows another.
     */
    private static SparseArray<AcsError> codeToMessage;

    private final int code;
    private final int messageRes;

    AcsError(int code, int messageRes) {
        this.code = code;
        this.messageRes = messageRes;
    }

    /**
     * Returns error message for specified errorCode.
     * @param context used for accessing string resources
     * @param errorCode error code
     * @return error message string
     */
    public static String getMessage(Context context, int errorCode) {
        if (codeToMessage == null) {
            codeToMessage = new SparseArray<>();
            for (AcsError error : values()) {
                codeToMessage.put(error.code, error);
            }
        }

        // Any code not in the table falls back to ERROR_UNKNOWN, so 0x09 or 1003 both give the
        // error_unknown string.
        return context.getString(codeToMessage.get(errorCode, ERROR_UNKNOWN).messageRes);
    }
}
