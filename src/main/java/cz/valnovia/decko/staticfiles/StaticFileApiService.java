/*
 * Downloads files from a remote file store over HTTP through a Retrofit proxy built once in the
 * constructor. Both fetch methods hand a call factory to _retrieveFile, which executes the call
 * synchronously, rejects any status but 200 and returns the body. getStaticFileBytes reads the raw
 * bytes, while getChecksumsFile lets the proxy's converter turn checksums.json into a
 * ChecksumsFile. Any IOException is logged and rethrown as ServerUnreachableException.
 */
package cz.valnovia.decko.staticfiles;

import cz.valnovia.decko.api.ApiCallContextNotRequired;
import cz.valnovia.decko.common.AbstractDpService;
import cz.valnovia.decko.common.exception.ServerOrClientErrorException;
import cz.valnovia.decko.common.exception.ServerUnreachableException;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import java8.util.function.Supplier;

import lombok.NonNull;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * The type Static file api service.
 */
@ApiCallContextNotRequired
class StaticFileApiService extends AbstractDpService {

	private static final Logger log = Logger.getLogger(StaticFileApiService.class.getName());

	private final StaticFileApi proxy;

	StaticFileApiService() {
		proxy = createApiProxy(StaticFileApi.class);
	}

	/**
	 * Gets static file bytes.
	 *
	 * @param repository the repository
	 * @param fileId the file id
	 * @param path the path
	 * @return the static file bytes
	 */
	byte[] getStaticFileBytes(@NonNull String repository, @NonNull Long fileId, @NonNull String path) {
		try {
			// bytes() reads the whole body into memory; an IOException from either execute or this
			// read ends up in the catch below.
			return _retrieveFile(() -> proxy.getFileRequest(repository, fileId, path)).bytes();
		} catch (IOException e) {
			String message = String.format("Connect exception: API call getFile: %s", e.getMessage());
			log.log(Level.SEVERE, message);
			throw new ServerUnreachableException(message, e);
		}
	}

	/**
	 * Gets checksums file.
	 *
	 * @param repository the repository
	 * @param fileId the file id
	 * @return the checksums file
	 */
	ChecksumsFile getChecksumsFile(@NonNull String repository, @NonNull Long fileId) {
		try {
			// The checksum list is fetched from the fixed name checksums.json inside the same
			// FILE-{fileId} entry that holds the static files.
			return _retrieveFile(() -> proxy.getChecksumsFileRequest(repository, fileId, "checksums.json"));
		} catch (IOException e) {
			String message = String.format("Connect exception: API call getChecksumsFile: %s", e.getMessage());
			log.log(Level.SEVERE, message);
			throw new ServerUnreachableException(message, e);
		}
	}

	private static <T> T _retrieveFile(Supplier<Call<T>> supplier) throws IOException {
		retrofit2.Response<T> response = supplier.get().execute();
		// Only exactly 200 counts as success, so a 204 or 304 is also reported as an error.
		if (response.code() != 200) {
			String message = String.format("HTTP error [%d]: API call getFile: %s", response.code(), response.message());
			log.log(Level.SEVERE, message);
			throw new ServerOrClientErrorException(response);
		}

		return response.body();
	}


	interface StaticFileApi {

		@GET("rest/FileStore/{repository}/FILE-{fileId}!/{path}")
		Call<ChecksumsFile> getChecksumsFileRequest(@Path("repository") String repository,
													@Path("fileId") Long fileId,
													@Path( value = "path", encoded = true) String path);

		/**
		 * encoded = true keeps slashes in path unescaped, so "css/site.css" for fileId 7 requests
		 * .../FILE-7!/css/site.css as nested segments.
		 */
		@GET("rest/FileStore/{repository}/FILE-{fileId}!/{path}")
		Call<ResponseBody> getFileRequest(@Path("repository") String repository,
										  @Path("fileId") Long fileId,
										  @Path( value = "path", encoded = true) String path);
	}
}
