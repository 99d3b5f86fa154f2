/*
 * Declares the Retrofit endpoints of the authentication gateway that AuthClient enqueues. Each one
 * puts the authentication id into the mw_id path segment, sends a JSON body, and returns a Call
 * for the matching response model.
 */
package app.network.api;

import com.zallador.eopsdk.network.api.models.requestbody.CancelRequest;
import com.zallador.eopsdk.network.api.models.requestbody.DeviceInfoWrapper;
import com.zallador.eopsdk.network.api.models.requestbody.ProcessRequest;
import com.zallador.eopsdk.network.api.models.response.Cancel;
import com.zallador.eopsdk.network.api.models.response.Init;
import com.zallador.eopsdk.network.api.models.response.Process;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public interface AuthApi
{
	/**
	 * The paths have no leading slash, so Retrofit resolves them relative to the path of the base
	 * URL.
	 */
	@Headers({"Content-Type: application/json"}) @POST("authgtw/authentication/{mw_id}/init")
	Call<Init> init(@Path("mw_id") String authId, @Body DeviceInfoWrapper info);

	@Headers({"Content-Type: application/json"}) @POST("authgtw/authentication/{mw_id}/process")
	Call<Process> process(@Path("mw_id") String authId, @Body ProcessRequest req);

	/**
	 * Cancel is the only PUT; init and process use POST.
	 */
	@Headers({"Content-Type: application/json"}) @PUT("authgtw/authentication/{mw_id}/cancel")
	Call<Cancel> cancel(@Path("mw_id") String authId, @Body CancelRequest req);
}
