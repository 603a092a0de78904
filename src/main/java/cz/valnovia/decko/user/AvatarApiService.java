/*
 * Fetches a user's avatar image bytes from the backend over HTTP. A static initializer builds one
 * shared OkHttpClient at class load, with an on-disk response cache under the sync local store
 * path and header-level logging. getAvatarImage builds the URL from the base endpoint, user id and
 * extension, optionally adds a size query, and runs a blocking call, returning null for any
 * non-successful status.
 */
package cz.valnovia.decko.user;

import cz.valnovia.decko.api.ApiCallContextNotRequired;
import cz.valnovia.decko.api.BackendConfig;
import cz.valnovia.decko.common.AbstractDpService;

import java.io.IOException;
import java.util.logging.Logger;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.apache.commons.lang3.StringUtils;
import org.lukhnos.nnio.file.Path;

@ApiCallContextNotRequired
public class AvatarApiService extends AbstractDpService {

    private static final Logger log = Logger.getLogger(AvatarApiService.class.getName());

    /**
     * Computed once at class load; for userId 42 and extension "png" the request goes to this base
     * followed by "42.png".
     */
    private static final String endpointBaseUrl = BackendConfig.getServerUrlStatic() + "rest/Avatar/avatar/";
    private final static Path cachePath;
    static private final OkHttpClient client;

    static {
        final BackendConfig config = BackendConfig.current();

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);

        cachePath = config.getSyncLocalStorePath().resolve(".cache/http-files");

        // The cache is capped at 5 * 1024 * 1024 = 5,242,880 bytes; as a network interceptor,
        // logging sees only requests that actually reach the network, not cache hits.
        client = new OkHttpClient.Builder()
                .cache(new Cache(cachePath.toFile(), 5 * 1024 * 1024))
                .addNetworkInterceptor(logging)
                .build();
    }

    /**
     * call backend avatar endpoint
     *
     * @param userId user id
     * @param size   specify size, e.g. 64x64
     * @return byte array with img
     * @throws IOException exception
     */
    byte[] getAvatarImage(long userId, String extension, String size) throws IOException {
        // The extension goes into the URL as userId + "." + extension.
        if (extension == null) throw new NullPointerException("extension is marked non-null but is null");
        HttpUrl endpointUrl = HttpUrl.parse(endpointBaseUrl + userId + "." + extension);

        // Both null and "" skip the query, while "64x64" yields ?size=64x64.
        if (!StringUtils.isEmpty(size)) {
            endpointUrl = endpointUrl.newBuilder()
                    .addQueryParameter("size", size)
                    .build();
        }
        Request request = new Request.Builder()
                .get()
                .url(endpointUrl)
                .build();
        // execute blocks the calling thread, and transport failures surface as IOException.
        Response response = client.newCall(request).execute();
        if (!response.isSuccessful()) {
            // Closing here releases the connection, since callers only get null and cannot close
            // it themselves.
            response.close();
            return null;
        }
        return response.body().bytes();
    }

}
