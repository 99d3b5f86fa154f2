package app.nfc.apdu;

import app.apdu.CommandParameter;
import app.apdu.Instruction;
import app.apdu.ReferenceControl;
import com.zallador.wrapper.HexUtils;
import app.error.CardException;
import app.error.CommunicationException;
import com.zallador.wrapper.device.ApduChannel;
import app.logging.Logger;
import com.zallador.wrapper.apdu.ApduResponse;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Class responsible for card communication. It provides several methods for
 * communication with the card.
 */
public class SecureCardChannel {
    private static final String logTag = SecureCardChannel.class.getSimpleName();
    private static final byte[] sessionEndedStatus = new byte[]{0x69, (byte) 0x82};

    private static final byte[] getResponseHeader = new byte[]{0x00, (byte) 0xC0, 0x00, 0x00};

    private final ApduChannel reader;
    private final SecureMessaging secureMessaging;

    public SecureCardChannel(final ApduChannel reader, final StaticKeys keys) {
        if (reader == null || keys == null) {
            throw new IllegalArgumentException("Null objects passed into the constructor.");
        }
        this.reader = reader;
        this.secureMessaging = new SecureMessagingImpl(keys);
    }

    /**
     * Send the given command APDU to the ICC and return its response.
     * Method handles all SW1 = 0x6C and SW1 = 0x61 status word codes.
     * Raw response is parsed through {@link ResponseApdu}.
     *
     * @param commandApdu command APDU
     * @return {@link ResponseApdu} with data if possible
     */
    private ResponseApdu transceive(byte[] commandApdu) throws CommunicationException {
        ResponseApdu response;

        while (true) {
            response = transmit(commandApdu);

            if (response.getSw1() == 0x6C && response.getSw2() != 0x00) {
                // a. When the first byte of the trailer is equal to ‘6C’, it
                // indicates incorrect P3 length and the second byte encodes the
                // length. This procedure indicates a failure of the ICC.
                // Consequently, the IFD will send a new command APDU by
                // changing the original command APDU:
                // - Response APDU trailer = ‘6C XX’ is received ( XX is RFU)
                // - The IFD processes the command header according to the
                // following rules:
                // i. repeat command APDU with Le byte = ‘XX’ and all of the
                // command APDU unchanged

                byte newLe = response.getSw2();
                if (commandApdu.length < 4) {
                    throw new IllegalArgumentException("APDU request length is smaller then 4.");
                } else if (commandApdu.length == 4) {
                    // APDU includes only CLA, INS, P1, P2, so we append Le
                    commandApdu = HexUtils.concat(commandApdu, new byte[]{newLe});
                } else if (commandApdu.length == 5) {
                    // APDU includes CLA, INS, P1, P2, Le
                    commandApdu[commandApdu.length - 1] = newLe;
                } else {
                    int lc = commandApdu[4] & 0xFF;
                    if (commandApdu.length - lc == 5) {
                        // APDU includes CLA, INS, P1, P2, Lc, Data
                        // --> we append Le
                        commandApdu = HexUtils.concat(commandApdu, new byte[]{newLe});
                    } else if (commandApdu.length - lc == 6) {
                        // APDU includes CLA, INS, P1, P2, Lc, Data, Le
                        // --> we replace original Le byte with newLe
                        commandApdu[commandApdu.length - 1] = newLe;
                    } else {
                        throw new IllegalArgumentException("Invalid command: " + HexUtils.toHex(commandApdu));
                    }
                }
            } else {
                break;
            }
        }

        while (response.getSw1() == 0x61) {
            // b. When the first byte of the trailer is equal to ‘61’, it
            // indicates that more bytes are available and the second byte
            // encodes this information (‘XX’ encodes the number of available
            // bytes). This procedure indicates a failure of the ICC.
            // Consequently, the IFD will send a new command APDU by changing
            // the original command APDU and additional procedure steps:
            // - Response APDU trailer = ‘61 XX’ is received ( XX is RFU)
            // - The IFD processes the command header according to the
            // following rules:
            // i. CLA’ = ‘00’, INS’ = ‘CO’, P1 = ‘00’, P2 = ‘00’
            // ii. ALL other bytes of the original command APDU are unchanged
            // - The IFD processes the response data received:
            // i. The data encoded by the status bytes ‘61XX’ are concatenated
            // with response data received in the response to new command APDU
            // (see above).
            // - The IFD processes the command-response pair by using CLA’ and
            // INS’.
            ResponseApdu nextResponse = transmit(HexUtils.concat(getResponseHeader, new byte[]{response.getSw2()}));
            response = new ResponseApdu(HexUtils.concat(response.getData(), nextResponse.getRaw()));
        }

        Logger.debug(logTag, "Apdu response: " + response.toString());

        return response;
    }

    /**
     * Send the bytes to the device and return parsed {@link ResponseApdu}.
     *
     * @param reqApdu request APDU in byte array
     * @return parsed {@link ResponseApdu}
     */
    private ResponseApdu transmit(byte[] reqApdu) throws CommunicationException {
        Logger.debug(logTag, "Command: " + HexUtils.toHex(reqApdu));
        ApduResponse apduResponse = reader.transmit(reqApdu);
        if (apduResponse == null) {
            throw new CommunicationException("Response from reader is null.");
        }
        if (apduResponse.getErrorMessage() != null) {
            throw new CommunicationException(apduResponse.getErrorMessage());
        }

        if (apduResponse.getBytes() == null || apduResponse.getBytes().length < 2) {
            throw new CommunicationException("Length of response is invalid.");
        }
        Logger.debug(logTag, "Response: " + HexUtils.toHex(apduResponse.getBytes()));
        return new ResponseApdu(apduResponse.getBytes());
    }

    /**
     * Send an already built command without secure messaging and parse its
     * response through {@link ResponseApdu}.
     */
    public ResponseApdu send(byte[] wrappedApdu) throws CardException {
        return dispatch(wrappedApdu, false);
    }

    /**
     * Sends the command to the card protected via secure messaging. Command
     * can have one of the 4 forms {4, 5, 3+Lc, 4+Lc}. In case when there is
     * Le field too high in this command, the card returns 0x6C error and this
     * is automatically handled in {@link #transceive}.
     *
     * @param command byte array containing APDU command in bytes
     */
    public ResponseApdu sendCommand(final byte[] command) throws CardException {
        if (command.length < 4) {
            throw new IllegalArgumentException("Invalid APDU command: " + HexUtils.toHex(command));
        } else if (command.length == 4) {
            // CLA, INS, P1 and P2 bytes
            return buildAndSend(command[1], command[2], command[3], null, null, true);
        } else if (command.length == 5) {
            // CLA, INS, P1, P2 and Le bytes
            return buildAndSend(command[1], command[2], command[3], null, command[4], true);
        } else {
            int lc = command[4] & 0xFF;
            if (command.length == 5 + lc) {
                // CLA, INS, P1, P2, Lc and cmd bytes
                byte[] data = Arrays.copyOfRange(command, 5, command.length);
                return buildAndSend(command[1], command[2], command[3], data, null, true);
            } else if (command.length == 6 + lc) {
                // CLA, INS, P1, P2, Lc, cmd and Le bytes
                byte[] data = Arrays.copyOfRange(command, 5, command.length - 1);
                return buildAndSend(command[1], command[2], command[3], data, command[command.length - 1], true);
            } else {
                throw new IllegalArgumentException("Invalid APDU command format: " + HexUtils.toHex(command));
            }
        }
    }

    /**
     * Sends the command to the card without protecting it via secure
     * messaging. In case when there is Le field too high in this command, the
     * card returns 0x6C error and this is automatically handled in
     * {@link #transceive}.
     *
     * @param instruction     instruction code
     * @param refControl      reference control
     * @param commandArgument command parameter
     * @param commandData     command content (if available)
     * @return answer depending on application
     */
    public ResponseApdu sendInstruction(Instruction instruction, ReferenceControl refControl,
                                        CommandParameter commandArgument, byte[] commandData) throws CardException {
        return buildAndSend(instruction.getCode(), refControl.getCode(), commandArgument.getCode(), commandData, null,
                false);
    }

    /**
     * Behaves exactly the same as {@link #sendInstruction} except adding Le
     * to the command, thus informing the card what to send as a response.
     *
     * @param instruction     instruction code
     * @param refControl      reference control
     * @param commandArgument command parameter
     * @param commandData     command content (if available)
     * @param le              length of the expected response
     * @return answer depending on application
     */
    public ResponseApdu sendInstructionWithLe(Instruction instruction, ReferenceControl refControl,
                                              CommandParameter commandArgument, byte[] commandData, Byte le) throws CardException {
        return buildAndSend(instruction.getCode(), refControl.getCode(), commandArgument.getCode(), commandData, le,
                false);
    }

    /**
     * Behaves exactly the same as {@link #sendInstruction} except adding Le
     * to the command, thus informing the card what to send as a response.
     *
     * @param instruction     instruction code
     * @param refControl      reference control
     * @param commandArgument command parameter
     * @param le              length of the expected response
     * @return answer depending on application
     */
    public ResponseApdu sendInstructionLe(Instruction instruction, ReferenceControl refControl,
                                          CommandParameter commandArgument, Byte le) throws CardException {
        return buildAndSend(instruction.getCode(), refControl.getCode(), commandArgument.getCode(), null, le, false);
    }

    /**
     * Process APDU command. For specific steps see function {@link #transceive}
     *
     * @param reqApdu request APDU as byte array
     * @param isSm    whether the APDU is in format for secure messaging or not
     * @return response of the card
     */
    private ResponseApdu dispatch(byte[] reqApdu, boolean isSm) throws CardException {
        if (reqApdu.length < 4) {
            throw new IllegalArgumentException("Invalid APDU command: " + HexUtils.toHex(reqApdu));
        }

        // If operation is performed without SM, destroy SecureSession.
        if (!isSm)
            secureMessaging.destroy();
        ResponseApdu answer = transceive(reqApdu);

        if (isSm && answer.getData() != null) {
            if (Arrays.equals(answer.getStatusBytes(), sessionEndedStatus)) {
                // Session ended
                secureMessaging.destroy();
                return answer;
            }
            // A plain status with no data, as the card gives an error, is returned as it is
            if (answer.getData().length > 0) {
                answer = secureMessaging.unwrap(answer.getData());
            }
        }
        return answer;
    }

    /**
     * Build the APDU request and execute it afterwards.
     *
     * @param instruction     instruction code
     * @param refControl       reference control
     * @param commandArgument command parameter
     * @param commandData     command content (if available)
     * @param le              length of the expected response (if available)
     * @param secureMessaging whether the APDU should be wrapped for secure messaging or not
     * @return APDU response of the card parsed to {@link ResponseApdu} including status words
     */
    private ResponseApdu buildAndSend(byte instruction, byte refControl, byte commandArgument,
                                      byte[] commandData, Byte le, boolean secureMessaging) throws CardException {
        ByteArrayOutputStream command = new ByteArrayOutputStream();
        command.write(secureMessaging ? 0x0C : 0x00);
        command.write(instruction);
        command.write(refControl);
        command.write(commandArgument);

        // If secureMessaging is used, command must be wrapped
        byte[] reqApdu;
        if (secureMessaging) {
            this.secureMessaging.attach(this);
            reqApdu = this.secureMessaging.wrap(command.toByteArray(), commandData, le);
        } else {
            if (commandData != null && commandData.length > 0) {
                command.write((byte) commandData.length);
                command.write(commandData, 0, commandData.length);
            }
            if (le != null) {
                command.write(le);
            }
            reqApdu = command.toByteArray();
        }

        return dispatch(reqApdu, secureMessaging);
    }
}
