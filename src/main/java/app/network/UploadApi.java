package app.network;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The SDK server's log upload; answers {"code": 200} when the file was taken.
 */
public interface UploadApi {

    @POST("api/log/upload")
    Call<ResponseBody> upload(@Body RequestBody body, @Header("appId") String appId);
}
