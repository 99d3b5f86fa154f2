package app.api.service;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.GET;

public interface ConfigService {

    /**
     * Gets configuration by path params.
     *
     * @param app_id    configuration path parameter 1
     * @param conf_type configuration path parameter 2
     * @param version   configuration path parameter 3
     * @return Call<ResponseBody>
     */
    @Headers("Content-Type: application/json")
    @GET("confapi/configuration/{app_id}/{conf_type}/{version}")
    Call<ResponseBody> fetchConfiguration(@Path("app_id") String app_id,
                               @Path("conf_type") String conf_type,
                               @Path("version") String version);


    /**
     * Probes the configuration service.
     *
     * @return Call<ResponseBody>
     */
    @Headers("Content-Type: application/json")
    @GET("confapi/configuration/probe")
    Call<ResponseBody> fetchProbe();
}
