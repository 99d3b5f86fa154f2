/*
 * Receives processAuth's outcome: the Process body on success, else an error.
 */
package app.auth.callback;

import com.zallador.eopsdk.network.api.models.response.Process;

public interface ProcessCallback extends ErrorCallback
{
	void onProcess(Process process);
}
