package app.secure.script;

import app.command.parse.CommandStreamParser;
import app.crypto.model.Artifact;
import app.pin.model.HashAlgorithm;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class ScriptParser
{
	public ScriptParser()
	{
	}

	/**
	 * Parses secured script.
	 */
	static SecuredScript parseSecured(byte[] input)
	{
		int hashLength = ByteBuffer.wrap(Arrays.copyOfRange(input, 2, 6)).getInt();
		int signatureLength;
		SecuredScriptBuilder builder = new SecuredScriptBuilder();
		builder.algorithm(HashAlgorithm.fromCode(input[0]))
			.version(input[1])
			.hashLength(hashLength);

		/*if signature algorithm is none - read rest of bytes and return*/
		if (input[0] == HashAlgorithm.ALG_NONE.getCode())
		{
			return builder.payload(Arrays.copyOfRange(input, 6, input.length)).build();
		}
		else
		{
			/*else get signature length*/
			signatureLength = ByteBuffer.wrap(Arrays.copyOfRange(input, 6 + hashLength, input.length)).getInt();

			/*and rest of bytes except payload are signature parts*/
			return builder.signature(Arrays.copyOfRange(input, input.length - signatureLength, input.length))
				.reserved(signatureLength)
				.payload(Arrays.copyOfRange(input, 6, input.length - 4 - signatureLength))
				.build();
		}
	}

	/**
	 * Parses both secured script or normal script to SecuredScript object.
	 */
	public SecuredScript parse(byte[] input)
	{
		SecuredScript secSc = parseSecured(input);
		List<Artifact> scripts = CommandStreamParser.parse(secSc.getPayload());

		secSc.setScripts(new ScriptList(scripts));

		return secSc;
	}
}
