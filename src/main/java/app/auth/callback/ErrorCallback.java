/*
 * Error paths shared by every auth callback: HTTP errors and thrown exceptions.
 */
package app.auth.callback;

import com.zallador.eopsdk.network.api.models.error.ApiError;

public interface ErrorCallback
{
	void onApiError(ApiError apiError);

	void onException(Exception e);
}
