/*
 * Receives initAuth's outcome: the Init body on success, else an error.
 */
package app.auth.callback;

import com.zallador.eopsdk.network.api.models.response.Init;

public interface InitCallback extends ErrorCallback
{
	void onInit(Init init);
}
