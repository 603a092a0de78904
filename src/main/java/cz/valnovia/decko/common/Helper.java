package cz.valnovia.decko.common;

import cz.valnovia.decko.api.AppState;
import cz.valnovia.decko.api.DpApi;
import cz.valnovia.decko.common.amf.AmfMessage;
import cz.valnovia.decko.common.exception.ServerOrClientErrorException;
import cz.valnovia.decko.common.exception.ServerUnreachableException;
import cz.valnovia.decko.common.exception.UnsatisfiedApiResponseException;
import cz.valnovia.decko.core.DpSession;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import java8.util.function.BiFunction;
import java8.util.function.Function;

import lombok.NonNull;
import lombok.SneakyThrows;

import org.apache.commons.codec.digest.DigestUtils;
import org.lukhnos.nnio.file.Files;
import org.lukhnos.nnio.file.Path;
import org.lukhnos.nnio.file.Paths;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Shared helpers of the core: deep copies, requests to the backend, hashes and files.
 */
public final class Helper {

    private static final Logger log = Logger.getLogger(Helper.class.getName());

    /**
     * Stands for a cached null value.
     */
    public static final Object NULL = new Object();

    private Helper() {
    }

    /**
     * Deep copy: {@link DeepCopyFeature} copies itself, maps and collections are copied with their values, dates are
     * copied; other values are treated as immutable.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @SneakyThrows
    public static <T> T copyOf(T value) {
        if (value == null) {
            return null;
        }
        if (value instanceof DeepCopyFeature) {
            return ((DeepCopyFeature<?>) value).copy();
        }
        if (value instanceof Date) {
            return (T) ((Date) value).clone();
        }
        if (value instanceof Map) {
            Map copy = (Map) value.getClass().getDeclaredConstructor().newInstance();
            for (Map.Entry entry : ((Map<?, ?>) value).entrySet()) {
                copy.put(entry.getKey(), copyOf(entry.getValue()));
            }
            return (T) copy;
        }
        if (value instanceof Collection) {
            Collection copy = (Collection) value.getClass().getDeclaredConstructor().newInstance();
            for (Object item : (Collection<?>) value) {
                copy.add(copyOf(item));
            }
            return (T) copy;
        }
        return value;
    }

    /**
     * A config value (a list, an array or a comma separated text) as a list of strings.
     */
    public static List<String> asList(Object value) {
        if (value == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) {
                list.add(String.valueOf(item));
            }
        } else if (value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(String.valueOf(Array.get(value, i)));
            }
        } else {
            for (String item : value.toString().split(",")) {
                if (!item.trim().isEmpty()) {
                    list.add(item.trim());
                }
            }
        }
        return list;
    }

    /**
     * @return the result, or null when the call throws
     */
    public static <T> T callSafe(@NonNull Callable<T> callable) {
        try {
            return callable.call();
        } catch (Exception ex) {
            log.log(Level.WARNING, "Call failed:", ex);
            return null;
        }
    }

    @SneakyThrows
    public static <T> T callUnsafe(@NonNull Callable<T> callable) {
        return callable.call();
    }

    /**
     * @param skipFrames frames of the callers to leave out, the caller of this method being 1
     */
    public static String createStackTrace(int skipFrames) {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        StringBuilder text = new StringBuilder();
        for (int i = Math.min(skipFrames + 1, stack.length); i < stack.length; i++) {
            text.append("\tat ").append(stack[i]).append('\n');
        }
        return text.toString();
    }

    public static String createAppStateLogMessage() {
        return DpApi.getGson().toJson(AppState.current());
    }

    public static String createSig(String token, long ts, Object requestData) {
        return hashSha1(token + ts + DpApi.getGson().toJson(requestData));
    }

    /**
     * @return the lower-case hex SHA-1 of the UTF-8 text
     */
    public static String hashSha1(@NonNull String text) {
        return DigestUtils.sha1Hex(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The shape in which contest codes are compared: lower case, with no white space.
     */
    public static String normalizeCodeShape(@NonNull String code) {
        return code.trim().toLowerCase(Locale.ROOT).replaceAll("\\s+", "");
    }

    @SneakyThrows
    public static String readString(@NonNull InputStream input) {
        try (InputStream in = input) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    public static boolean ensureDirectoryExists(Path directory) {
        try {
            Files.createDirectories(directory);
            return Files.isDirectory(directory);
        } catch (IOException ex) {
            log.log(Level.SEVERE, "Directory not created:", ex);
            return false;
        }
    }

    public static boolean deleteDirectoryRecursive(Path directory) {
        return deleteRecursive(directory.toFile());
    }

    private static boolean deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        return file.delete() || !file.exists();
    }

    /**
     * {@code file} relative to {@code base}, with '/' separators (nnio's Path cannot relativize).
     */
    public static Path relativizePath(@NonNull Path base, @NonNull Path file) {
        String basePath = base.toFile().getAbsolutePath();
        String filePath = file.toFile().getAbsolutePath();
        if (!filePath.startsWith(basePath + File.separator)) {
            throw new IllegalArgumentException(String.format("[%s] is not inside [%s].", file, base));
        }
        return Paths.get(filePath.substring(basePath.length() + 1).replace(File.separatorChar, '/'));
    }

    /**
     * Sends a request to the backend at once and reads the single data of its answer.
     *
     * @param operation           the operation, for the log
     * @param session             the session handed to {@code request}, null before a session exists
     * @param request             builds the call from the session
     * @param requireAliveSession whether the session must be likely alive
     * @param failFactory         the exception for an answer that is not OK; null leaves the status to the caller
     * @throws ServerUnreachableException   when the backend cannot be reached
     * @throws ServerOrClientErrorException when the backend answers other than 200
     */
    public static <R extends Serializable> RequestResult<R> executeRequest(
            @NonNull String operation,
            DpSession session,
            @NonNull Function<DpSession, Call<AmfMessage<R>>> request,
            @NonNull Logger log,
            boolean requireAliveSession,
            Function<? super R, ? extends RuntimeException> failFactory) {
        if (requireAliveSession && session != null && !session.isLikelyAlive()) {
            throw new IllegalArgumentException("Session must be alive.");
        }
        Response<AmfMessage<R>> response;
        try {
            response = request.apply(session).execute();
        } catch (IOException ex) {
            log.log(Level.SEVERE, String.format("API call %s: server unreachable.", operation), ex);
            throw new ServerUnreachableException(String.format("API call %s: server unreachable.", operation), ex);
        }
        if (response.code() != 200) {
            log.log(Level.SEVERE, String.format("HTTP error [%d]: API call %s: %s", response.code(), operation, response.message()));
            throw new ServerOrClientErrorException(response);
        }
        R data = response.body() == null ? null : response.body().getSingleData();
        if (data == null) {
            throw new UnsatisfiedApiResponseException(String.format("API call %s: no data in the response.", operation));
        }
        if (failFactory != null && data instanceof BaseResponseData) {
            BaseResponseData.StatusEnum status = ((BaseResponseData) data).getStatus();
            if (status == null || !status.isOk()) {
                log.log(Level.SEVERE, String.format("Response fault [%s]: API call %s", status, operation));
                throw failFactory.apply(data);
            }
        }
        return new RequestResult<>(data, session);
    }

    /**
     * The answer of {@link #executeRequest}.
     */
    public static final class RequestResult<R> {

        private final R data;
        private final DpSession session;

        RequestResult(R data, DpSession session) {
            this.data = data;
            this.session = session;
        }

        public RequestResult<R> touchSession() {
            if (session != null) {
                session.touch();
            }
            return this;
        }

        public <X> X createResult(@NonNull BiFunction<? super R, DpSession, X> factory) {
            return factory.apply(data, session);
        }
    }
}
