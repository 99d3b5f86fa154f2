/*
 * Receives cancelAuth's outcome: the Cancel body on success, else an error.
 */
package app.auth.callback;

import com.zallador.eopsdk.network.api.models.response.Cancel;

public interface CancelCallback extends ErrorCallback
{
	void onCancel(Cancel cancel);
}
