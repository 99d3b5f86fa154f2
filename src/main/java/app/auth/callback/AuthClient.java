/*
 * Sends the three authentication steps (init, process and cancel) to a REST gateway through the
 * Retrofit service that ApiClient returns for the stored base URL and certificate pins. Each
 * method enqueues its call, so the outcome arrives later through the caller's callback. A 2xx
 * response goes to the step's own success method. Any other HTTP status becomes an ApiError
 * carrying its code and message. A transport failure, or an exception thrown while the call is
 * being built, goes to onException.
 */
package app.auth.callback;

import app.net.ApiClient;
import app.pin.message.CommandFrame;
import app.pinning.CertificatePin;
import com.zallador.eopsdk.network.api.models.error.ApiError;
import com.zallador.eopsdk.network.api.models.requestbody.CancelRequest;
import com.zallador.eopsdk.network.api.models.requestbody.DeviceInfo;
import com.zallador.eopsdk.network.api.models.requestbody.DeviceInfoWrapper;
import com.zallador.eopsdk.network.api.models.requestbody.ProcessRequest;
import com.zallador.eopsdk.network.api.models.response.Cancel;
import com.zallador.eopsdk.network.api.models.response.Init;
import com.zallador.eopsdk.network.api.models.response.Process;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AuthClient
{
	private String baseUrl;
	private List<CertificatePin> trustLists;

	public AuthClient(String baseUrl, List<CertificatePin> trustLists)
	{
		this.baseUrl = baseUrl;
		this.trustLists = trustLists;
	}

	public void initAuth(String mwId, DeviceInfo deviceInfo, final InitCallback initCallback)
	{
		try
		{
			// A service is requested from ApiClient on every call with the same URL and pins;
			// enqueue returns at once and the Callback runs when the request completes.
			ApiClient.getService(baseUrl, trustLists).init(mwId, new DeviceInfoWrapper(deviceInfo)).enqueue(new Callback<Init>()
			{
				@Override
				public void onResponse(Call<Init> call, Response<Init> response) {
					// isSuccessful covers HTTP 200–299, and the body is passed on as is, which
					// Retrofit leaves null for 204 or 205.
					if (response.isSuccessful())
					{
						initCallback.onInit(response.body());
					}
					else
					{
						initCallback.onApiError(new ApiError(response.code(), response.message()));
					}
				}

				@Override
				public void onFailure(Call<Init> call, Throwable t)
				{
					// The Throwable is wrapped so that every failure path delivers an Exception.
					initCallback.onException(new Exception(t));
				}
			});
		}
		catch (Exception e)
		{
			// Catches failures raised synchronously before anything is sent, such as from
			// ApiClient.getService.
			initCallback.onException(e);
		}
	}

	public void processAuth(String mwId, CommandFrame commandFrame, final ProcessCallback processCallback) {
		try
		{
			// The command frame travels Base64-encoded inside the JSON body; a null commandFrame
			// throws here and lands in the catch below.
			ApiClient.getService(baseUrl, trustLists).process(mwId, new ProcessRequest(commandFrame.toBase64())).enqueue(new Callback<Process>()
			{
				@Override
				public void onResponse(Call<Process> call, Response<Process> response) {
					if (response.isSuccessful())
					{
						processCallback.onProcess(response.body());
					}
					else
					{
						processCallback.onApiError(new ApiError(response.code(), response.message()));
					}
				}

				@Override
				public void onFailure(Call<Process> call, Throwable t) {
					processCallback.onException(new Exception(t));
				}
			});
		}
		catch (Exception e)
		{
			processCallback.onException(e);
		}
	}

	/**
	 * Cancel is sent with PUT rather than POST (see AuthApi).
	 */
	public void cancelAuth(String mwId, CancelRequest.CanceledReason cancelReason, final CancelCallback cancelCallback) {
		try
		{
			ApiClient.getService(baseUrl, trustLists).cancel(mwId, new CancelRequest(cancelReason)).enqueue(new Callback<Cancel>()
			{
				@Override
				public void onResponse(Call<Cancel> call, Response<Cancel> response) {
					if (response.isSuccessful())
					{
						cancelCallback.onCancel(response.body());
					}
					else
					{
						cancelCallback.onApiError(new ApiError(response.code(), response.message()));
					}
				}

				@Override
				public void onFailure(Call<Cancel> call, Throwable t) {
					cancelCallback.onException(new Exception(t));
				}
			});
		}
		catch (Exception e)
		{
			cancelCallback.onException(e);
		}
	}
}
