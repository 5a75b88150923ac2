/*
 * Fetches update metadata and files over HTTP from the configured server, as a Spring service
 * active only when ConnectedModeCondition holds. refreshLatestVersions posts to the "q" path and
 * parses a version list. A header is fetched in one GET, written to a path the storage provides,
 * checked by reading it as a header, then handed back to the storage. An archive or diff takes two
 * GETs: the first returns a JSON descriptor, and the second streams "f/<id>" into the download
 * path before the storage stores it. A failed download has its folder cleaned before the exception
 * propagates, and proxy settings can be swapped at runtime through an event.
 */
package com.telteno.common.guts2.download;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.telteno.common.guts2.exception.ResourceNotReadyException;
import com.telteno.common.guts2.exception.UpdateVersionExpiredException;
import com.telteno.common.guts2.updates.Archive;
import com.telteno.common.guts2.updates.Guts2Header;
import com.telteno.common.guts2.updates.Guts2UpdatesStorage;
import com.telteno.common.guts2.updates.UpdateVersion;
import com.telteno.common.http.HttpProxyUpdated;
import com.telteno.common.http.ProxyDependencies;
import com.telteno.common.http.ProxySetting;
import com.telteno.common.http.RequestContext;
import com.telteno.common.util.NotFoundException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Service;

import static com.telteno.common.guts2.exception.ResourceNotReadyException.downloadDiffNotReady;
import static com.telteno.common.guts2.exception.ResourceNotReadyException.downloadHeaderNotReady;
import static com.telteno.common.guts2.exception.ResourceNotReadyException.downloadResourceNotReady;
import static com.telteno.common.io.IOUtils.DEFAULT_BUFFER_SIZE;
import static com.telteno.common.io.IOUtils.copyStream;
import static com.telteno.common.json.util.JsonUtils.fromJson;
import static com.telteno.common.lang.ClassExtensionsKt.thisClass;
import static com.telteno.common.lang.LongUtils.parseLongIfValid;
import static java.lang.String.format;
import static java.util.Optional.of;
import static java.util.Optional.ofNullable;
import static org.apache.http.HttpStatus.SC_MOVED_PERMANENTLY;
import static org.apache.http.HttpStatus.SC_NOT_FOUND;
import static org.apache.http.HttpStatus.SC_OK;
import static org.apache.http.HttpStatus.SC_SERVICE_UNAVAILABLE;
import static org.apache.http.util.EntityUtils.consumeQuietly;

@Service
@Conditional(ConnectedModeCondition.class)
public class Guts2DownloaderImpl implements Guts2Downloader {

    private static final Logger logger = LoggerFactory.getLogger(thisClass());
    private static final Pattern LOCATION_PATTERN = Pattern.compile("\\S+t=([\\w,\\-]+);v=(\\d+);c=(\\w+)");

    private final HttpClient httpClient;
    private final Guts2UpdatesStorage updatesStorage;
    private final RequestConfig baseRequestConfig;
    private final Optional<CredentialsProvider> credentialsProvider;

    private String guts2ServerUrl;
    /**
     * Volatile because the event listener replaces it while downloads may be running; each request
     * reads it once when its RequestContext is built.
     */
    private volatile ProxyDependencies proxyDependencies;

    /**
     * Client, server URL, base request config and credentials are taken once from the source; only
     * the proxy part can change later.
     */
    public Guts2DownloaderImpl(
            Guts2UpdatesSource guts2UpdatesSource,
            Optional<ProxySetting> httpProxy,
            Guts2UpdatesStorage updatesStorage) {
        this.httpClient = guts2UpdatesSource.getHttpClient();
        this.guts2ServerUrl = guts2UpdatesSource.getUpdatesUrl();
        this.baseRequestConfig = guts2UpdatesSource.getRequestConfig();
        this.credentialsProvider = guts2UpdatesSource.getCredentialsProvider();
        this.proxyDependencies = ProxyDependencies.createProxyDependencies(httpProxy, baseRequestConfig, credentialsProvider, logger);
        this.updatesStorage = updatesStorage;
    }

    /**
     * Rebuilds the proxy dependencies from the same base config and credentials; a null proxy
     * setting becomes an empty Optional. Requests already started keep their old context.
     */
    @EventListener
    public void onApplicationEvent(HttpProxyUpdated event) {
        proxyDependencies = ProxyDependencies.createProxyDependencies(
                ofNullable(event.getProxySetting()),
                baseRequestConfig,
                credentialsProvider,
                logger);
    }

    /**
     * Every request gets a fresh context so it picks up the current proxy dependencies.
     */
    private RequestContext initRequestContext(String targetUrl) {
        return new RequestContext(httpClient, proxyDependencies, targetUrl);
    }

    /**
     * The response entity is released in finally whether parsing succeeds or throws, so the pooled
     * connection is freed.
     */
    @Override
    public Collection<UpdateVersion> refreshLatestVersions() throws IOException {
        RequestContext context = initRequestContext(requestUrl("q"));

        HttpResponse response = context.post();
        try {
            HttpEntity entity = getResponseEntity(response, context);
            return readUpdateVersions(entity);
        } finally {
            HttpEntity entity = response.getEntity();
            consumeQuietly(entity);
        }
    }

    /**
     * Jackson parse and mapping failures are rethrown as IOException, so callers only handle I/O
     * failures; the stream is closed by try-with-resources.
     */
    private Set<UpdateVersion> readUpdateVersions(HttpEntity entity) throws IOException {
        try (InputStream in = entity.getContent()) {
            UpdatesVersionsResponse updates = fromJson(in, UpdatesVersionsResponse.class);
            // Copying into a HashSet drops duplicate versions, as judged by UpdateVersion
            // equality.
            return new HashSet<>(updates.updates);
        } catch (JsonParseException | JsonMappingException e) {
            throw new IOException(e);
        }
    }

    /**
     * Downloads guts2 update header from the server.
     *
     * @param updateVersion update version
     * @return path to the stored header or {@code empty} if the storage gives no download path
     * @throws IOException
     */
    @Override
    public Optional<Path> downloadUpdateHeader(UpdateVersion updateVersion) throws IOException {
        // An empty path from the storage means nothing is downloaded and empty is returned without
        // any request.
        Optional<Path> downloadHeaderPath = updatesStorage.getDownloadHeaderPath(updateVersion);
        if (downloadHeaderPath.isPresent()) {
            // With name "abc", version 42 and cookie "xyz", the path becomes "h;t=abc;v=42;c=xyz".
            String urlParams = format("h;t=%s;v=%d;c=%s",
                                            updateVersion.getName(),
                                            updateVersion.getVersion(),
                                            updateVersion.getCookie());

            try {
                RequestContext context = initRequestContext(requestUrl(urlParams));

                HttpResponse response = context.get();
                try {
                    HttpEntity entity = getResponseEntity(response, context);
                    copyFile(downloadHeaderPath.get(), entity);
                } finally {
                    HttpEntity entity = response.getEntity();
                    consumeQuietly(entity);
                }
                // Reading the written file as a header makes a corrupt download fail here, inside
                // the try, so its folder is cleaned.
                validateHeader(downloadHeaderPath.get());
            } catch (ResourceNotReadyException e) {
                updatesStorage.cleanDownloadFolder(downloadHeaderPath.get());
                throw downloadHeaderNotReady(updateVersion);
            } catch (Exception e) {
                updatesStorage.cleanDownloadFolder(downloadHeaderPath.get());
                throw e;
            }

            // Storing happens only after a successful download and validation.
            return updatesStorage.storeUpdateHeader(updateVersion, downloadHeaderPath.get());
        }
        return Optional.empty();
    }

    private Guts2Header validateHeader(Path downloadHeaderPath) {
        return Guts2Header.readGuts2Header(downloadHeaderPath);
    }

    /**
     * FileOutputStream truncates an existing file, so a retry overwrites earlier content; both
     * streams are closed even if copying fails.
     */
    private void copyFile(Path filePath, HttpEntity entity) throws IOException {
        try (InputStream in = entity.getContent(); FileOutputStream out = new FileOutputStream(filePath.toFile())) {
            copyStream(in, out, DEFAULT_BUFFER_SIZE);
        }
    }

    /**
     * Downloads full guts2 update archive from the server.
     *
     * @param updateVersion update version
     * @return path to the stored archive or {@code empty} if the storage gives no download path
     * @throws IOException
     * @throws ResourceNotReadyException
     */
    @Override
    public Optional<Path> downloadUpdateArchive(UpdateVersion updateVersion) throws IOException {
        Objects.requireNonNull(updateVersion);

        // A null old version asks the storage for a full-archive path; downloadDiff passes the old
        // version instead.
        Optional<Path> downloadArchivePath = updatesStorage.getDownloadArchivePath(updateVersion, null);
        if (downloadArchivePath.isPresent()) {
            logger.info("Downloading \"{}\" full archive version \"{}\" ...", updateVersion.getName(), updateVersion.getVersion());

            try {
                // The JSON descriptor must be fetched first, because the archive id used to build
                // the content URL comes from it.
                Archive archive = queryUpdateArchive(updateVersion);
                downloadContent(archive, downloadArchivePath.get());
            } catch (Exception e) {
                updatesStorage.cleanDownloadFolder(downloadArchivePath.get());
                throw e;
            }

            // Wrapped with of, which requires storeArchive to return a non-null path.
            return of(updatesStorage.storeArchive(updateVersion, null, downloadArchivePath.get()));
        }
        return Optional.empty();
    }

    /**
     * Uses the same parameter layout as the header request, with "o" instead of "h" as the first
     * segment.
     */
    private Archive queryUpdateArchive(UpdateVersion updateVersion) throws IOException {
        String urlParams = format("o;t=%s;v=%d;c=%s",
                                        updateVersion.getName(),
                                        updateVersion.getVersion(),
                                        updateVersion.getCookie());

        RequestContext context = initRequestContext(requestUrl(urlParams));

        HttpResponse response = context.get();
        try {
            HttpEntity entity = getResponseEntity(response, context);
            return getUpdateArchive(entity);
        } finally {
            HttpEntity entity = response.getEntity();
            consumeQuietly(entity);
        }
    }

    /**
     * A body missing the mapped property yields a null archive, which later fails when its id is
     * read.
     */
    private Archive getUpdateArchive(HttpEntity entity) throws IOException {
        try (InputStream in = entity.getContent()) {
            DownloadOptionsResponse downloadOptions = fromJson(in, DownloadOptionsResponse.class);
            return downloadOptions.archive;
        } catch (JsonParseException | JsonMappingException e) {
            throw new IOException(e);
        }
    }

    /**
     * Streams the bytes for the descriptor's id into the given path; errors from getResponseEntity
     * propagate to the caller, which cleans the folder.
     */
    private Path downloadContent(Archive archive, Path archiveFilePath) throws IOException {
        RequestContext requestContext = initRequestContext(requestUrl(format("f/%s", archive.getId())));

        HttpResponse response = requestContext.get();
        try {
            HttpEntity entity = getResponseEntity(response, requestContext);
            copyFile(archiveFilePath, entity);
        } finally {
            HttpEntity entity = response.getEntity();
            consumeQuietly(entity);
        }

        return archiveFilePath;
    }

    /**
     * Downloads guts2 update diff from the server.
     *
     * @param targetVersion update version to get diff for
     * @param oldVersion    the version of the older update that should be used as a source for the diff generation
     * @return path to the stored diff or {@code empty} if the storage gives no download path
     * @throws IOException
     * @throws ResourceNotReadyException
     * @throws UpdateVersionExpiredException
     */
    @Override
    public Optional<Path> downloadDiff(UpdateVersion targetVersion, UpdateVersion oldVersion) throws IOException {
        // Both versions are required: the target names the update and the old version is the diff
        // source.
        Objects.requireNonNull(targetVersion);
        Objects.requireNonNull(oldVersion);

        // Passing the old version asks the storage for a diff path rather than a full-archive
        // path.
        Optional<Path> downloadDiffPath = updatesStorage.getDownloadArchivePath(targetVersion, oldVersion);
        if (downloadDiffPath.isPresent()) {
            logger.info("Downloading \"{}\" diff from version \"{}\" to \"{}\" ...",
                        targetVersion.getName(), oldVersion.getVersion(), targetVersion.getVersion());

            // With target ("abc", 42, "xyz") and old (40, "uvw") the path is
            // "o;t=abc;v=42;c=xyz;pv=40;pc=uvw".
            String urlParams = format("o;t=%s;v=%d;c=%s;pv=%d;pc=%s",
                                            targetVersion.getName(),
                                            targetVersion.getVersion(),
                                            targetVersion.getCookie(),
                                            oldVersion.getVersion(),
                                            oldVersion.getCookie());

            try {
                Archive archive = queryDiffArchive(urlParams, oldVersion, targetVersion);
                downloadContent(archive, downloadDiffPath.get());
            } catch (Exception e) {
                updatesStorage.cleanDownloadFolder(downloadDiffPath.get());
                throw e;
            }

            return of(updatesStorage.storeArchive(targetVersion, oldVersion, downloadDiffPath.get()));
        }
        return Optional.empty();
    }

    private Archive queryDiffArchive(String urlParams, UpdateVersion oldVersion, UpdateVersion targetVersion) throws IOException {
        RequestContext context = initRequestContext(requestUrl(urlParams));

        HttpResponse response = context.get();
        try {
            // The status is checked by getDiffArchive instead of getResponseEntity so that 503 and
            // 301 map to diff-specific exceptions.
            return getDiffArchive(oldVersion, targetVersion, response);
        } finally {
            HttpEntity entity = response.getEntity();
            consumeQuietly(entity);
        }
    }

    /**
     * Checks run in order: 503 means the diff is not ready; 301 means the target version has
     * expired; any other non-200 status, including 404, becomes a plain IOException. No connection
     * logging is done on this path.
     */
    private Archive getDiffArchive(UpdateVersion oldVersion, UpdateVersion targetVersion, HttpResponse response) throws IOException {
        if (response.getStatusLine().getStatusCode() == SC_SERVICE_UNAVAILABLE) {
            throw downloadDiffNotReady(targetVersion, oldVersion);
        }
        if (response.getStatusLine().getStatusCode() == SC_MOVED_PERMANENTLY) {
            // The Location header can name the version to move to; if it is missing or unparsable,
            // the expired exception falls back to the requested target.
            UpdateVersion latestVersion = parseLocationHeader(response.getFirstHeader("Location"));
            throw new UpdateVersionExpiredException(latestVersion != null ? latestVersion : targetVersion, oldVersion);
        }
        if (response.getStatusLine().getStatusCode() != SC_OK) {
            throw new IOException(format("%d status code", response.getStatusLine().getStatusCode()));
        }
        // A 200 response without a body is treated as a failure rather than a null archive.
        if (response.getEntity() == null) {
            throw new IOException("Null content");
        }
        try {
            DownloadOptionsResponse downloadOptions = fromJson(response.getEntity().getContent(), DownloadOptionsResponse.class);
            return downloadOptions.archive;
        } catch (JsonParseException | JsonMappingException e) {
            throw new IOException(e);
        }
    }

    /**
     * Returns null when the header is absent, the value does not match the pattern, or the version
     * digits do not parse as a long.
     */
    private UpdateVersion parseLocationHeader(Header locationHeader) {
        Matcher m = locationHeader != null ? LOCATION_PATTERN.matcher(locationHeader.getValue()) : null;
        if (m != null && m.matches()) {
            String channel = m.group(1);
            // Digits too long for a long give -1, so "v=99999999999999999999" yields null rather
            // than a version.
            long version = parseLongIfValid(m.group(2), -1);
            String cookie = m.group(3);
            // The first group is passed as the version name, together with the parsed version and
            // the cookie.
            return version != -1 ? UpdateVersion.version(channel, version, cookie) : null;
        }
        return null;
    }

    /**
     * Maps statuses in a fixed order: 503 means the resource is not ready, 404 raises
     * NotFoundException, any other non-200 status is logged as a bad response and raised as
     * IOException, and a missing body is an IOException. Only a 200 with a body is logged as a
     * successful connection.
     */
    private HttpEntity getResponseEntity(HttpResponse response, RequestContext requestContext) throws IOException {
        StatusLine statusLine = response.getStatusLine();
        if (statusLine.getStatusCode() == SC_SERVICE_UNAVAILABLE) {
            throw downloadResourceNotReady(statusLine.getReasonPhrase());
        }
        if (statusLine.getStatusCode() == SC_NOT_FOUND) {
            throw new NotFoundException("Requested resource is not found");
        }
        if (statusLine.getStatusCode() != SC_OK) {
            requestContext.getConnLogger().badResponseCode(requestContext.getTargetUrl(), statusLine);
            throw new IOException(format("%d status code, %s", statusLine.getStatusCode(), statusLine.getReasonPhrase()));
        }
        if (response.getEntity() == null) {
            throw new IOException("Null content");
        }
        requestContext.getConnLogger().connectedSuccessfully(requestContext.getTargetUrl());
        return response.getEntity();
    }

    private String requestUrl(String parameters) {
        return format("%s/%s", guts2ServerUrl, parameters);
    }

}
