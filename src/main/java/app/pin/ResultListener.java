/*
 * Receives a finished run's result and response frame, or an error.
 */
package app.pin;

import app.pin.message.CommandFrame;

public interface ResultListener {

    void onResult(ResultCode code, CommandFrame secureMessage);

    void onError(byte[] commandReceived, Exception err);
}
