/*
 * Keeps local, per-version copies of remote static file repositories in step with a checksums list
 * fetched from the server, and serves files from those copies while offline. syncAllStaticFiles
 * reads one version number per repository key from the app config. For each key,
 * _downloadStaticFiles stores the checksums file in a zero-padded version directory, and
 * _syncFiles then deletes unlisted files and downloads listed files whose size differs, either at
 * once or in a registered async task. sweepFileRepositories later folds older version directories
 * into newer ones by moving files whose hash is unchanged. getFile looks for a file in the newest
 * version directory not above the configured version.
 */
package cz.valnovia.decko.staticfiles;

import cz.valnovia.decko.api.ApiCallContextNotRequired;
import cz.valnovia.decko.api.AppState;
import cz.valnovia.decko.api.BackendConfig;
import cz.valnovia.decko.api.DpApi;
import cz.valnovia.decko.api.FileRepository;
import cz.valnovia.decko.api.FileRepositoryRegister;
import cz.valnovia.decko.api.GuiNotification;
import cz.valnovia.decko.api.Offline;
import cz.valnovia.decko.common.AbstractDpService;
import cz.valnovia.decko.common.di.Component;
import cz.valnovia.decko.core.Config;
import cz.valnovia.decko.core.DpContextContainer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import java8.util.Comparators;
import java8.util.Objects;
import java8.util.Optional;
import java8.util.function.Function;
import java8.util.stream.StreamSupport;

import lombok.NonNull;
import lombok.SneakyThrows;

import org.apache.commons.lang3.mutable.MutableBoolean;
import org.apache.commons.lang3.tuple.Pair;
import org.lukhnos.nnio.file.FileVisitResult;
import org.lukhnos.nnio.file.Files;
import org.lukhnos.nnio.file.Path;
import org.lukhnos.nnio.file.Paths;
import org.lukhnos.nnio.file.SimpleFileVisitor;
import org.lukhnos.nnio.file.attribute.BasicFileAttributes;

import static cz.valnovia.decko.common.Helper.deleteDirectoryRecursive;
import static cz.valnovia.decko.common.Helper.ensureDirectoryExists;
import static cz.valnovia.decko.common.Helper.relativizePath;
import static cz.valnovia.decko.common.Sets.newHashSet;
import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.logging.Level.INFO;
import static java.util.logging.Level.SEVERE;
import static java8.util.Objects.requireNonNull;
import static java8.util.Optional.ofNullable;
import static java8.util.stream.Collectors.reducing;
import static org.apache.commons.lang3.math.NumberUtils.createLong;
import static org.lukhnos.nnio.file.Files.copy;

@Component
public class StaticFileService extends AbstractDpService
{
	private static final Logger log = Logger.getLogger(StaticFileService.class.getName());

	/**
	 * Name of the checksums file that syncChecksumsFile writes into every version directory;
	 * _syncFile skips it, so the directory walk never deletes or re-downloads it.
	 */
	private static final String CHECKSUMS_FILE_NAME = ".checksums.json";

	static final String REMOTE_REPOSITORY_NAME = "FLASH_APP_DATA_PACKAGES";

	/**
	 * Zero-pads versions to ten digits, e.g. 1234 becomes "0000001234", so comparing directory
	 * names as strings gives numeric order for non-negative versions below 10^10; getFile relies
	 * on this.
	 */
	private static final Function<Long, String> TO_DIR_NAME = l -> String.format("%010d", l);

	/**
	 * Performs the remote fetches of checksums lists and file bytes.
	 */
	private final StaticFileApiService apiService = new StaticFileApiService();

	/**
	 * Downloads one file of the given version and writes it under the local repository at the same
	 * relative path; returns the written path, or null if the parent directory can't be created.
	 * The copy does not replace an existing file, so callers delete any old copy first.
	 */
	Path _downloadStaticFile(@NonNull Path localRepository, @NonNull String remoteRepositoryName, @NonNull Long version, @NonNull Path filePath) throws IOException
	{
		if (filePath.isAbsolute())
		{
			final String message = String.format("Local target repository path must be relative path but is [%s].", filePath);
			throw new IllegalArgumentException(message);
		}

		Path targetPath = localRepository.resolve(filePath);
		// filePath must be checked after resolving, because a relative path containing ".." can
		// still leave the repository.
		if (!_isInside(localRepository, targetPath))
		{
			final String message = String.format("File path [%s] points outside of repository [%s].", filePath, localRepository);
			throw new IllegalArgumentException(message);
		}

		byte[] bytes = apiService.getStaticFileBytes(remoteRepositoryName, version, filePath.toString());
		if (log.isLoggable(Level.INFO))
		{
			String message = String.format("Downloaded file [%s] version [%s].", filePath, version);
			log.log(Level.INFO, message);
		}

		// Creates missing intermediate directories for nested paths such as "img/a/b.png".
		if (!ensureDirectoryExists(targetPath.getParent()))
		{
			return null;
		}
		copy(new ByteArrayInputStream(bytes), targetPath);
		if (log.isLoggable(Level.INFO))
		{
			String message = String.format("Stored file [%s] version [%s] to repository [%s].", filePath, version, localRepository.toAbsolutePath());
			log.log(Level.INFO, message);
		}

		return targetPath;
	}

	/**
	 * Both paths are made canonical before the prefix test, so ".." segments cannot pass as inside
	 * the base (nnio's Path cannot normalize).
	 */
	private static boolean _isInside(Path base, Path path)
	{
		try
		{
			// The trailing separator is added to both sides so a sibling such as "/store/repo2"
			// does not pass as inside "/store/repo". The base itself also counts as inside.
			return (path.toFile().getCanonicalPath() + File.separator).startsWith(base.toFile().getCanonicalPath() + File.separator);
		}
		catch (IOException e)
		{
			// A path that can't be made canonical is treated as outside, so every caller rejects
			// it.
			return false;
		}
	}

	ChecksumsFile getChecksumsFile(String remoteRepositoryName, Long version)
	{
		return apiService.getChecksumsFile(remoteRepositoryName, version);
	}

	/**
	 * Online-only entry point used by syncAllStaticFiles; the register supplies the last known
	 * repository so that unchanged files are not checked again.
	 */
	ChecksumsFile syncStaticFiles(@NonNull Path localRepository, @NonNull String remoteRepositoryName, @NonNull Long version,
			FileRepositoryRegister register, boolean async) throws IOException
	{
		requireOnline();
		return _downloadStaticFiles(localRepository, remoteRepositoryName, version, register, async);
	}

	/**
	 * Same as syncStaticFiles, but always synchronous and with no previous repository, so every
	 * file on disk is compared with the new list.
	 */
	ChecksumsFile downloadStaticFiles(@NonNull Path localRepository, @NonNull String remoteRepositoryName, @NonNull Long version) throws IOException
	{
		requireOnline();
		return _downloadStaticFiles(localRepository, remoteRepositoryName, version, null, false);
	}

	/**
	 * Returns the checksums list once it is stored. In async mode that happens before any file is
	 * downloaded, so the caller may record a version whose files are still arriving.
	 */
	private ChecksumsFile _downloadStaticFiles(@NonNull Path repository, @NonNull String remoteRepositoryName, @NonNull Long version, FileRepositoryRegister register, boolean async) throws IOException
	{
		Path versionPath = repository.resolve(TO_DIR_NAME.apply(version));
		// Vytvoření lokálního úložiště podle verze.
		if (!ensureDirectoryExists(versionPath))
		{
			String message = String.format("Can't create local repository directory [%s].", versionPath);
			throw new IOException(message);
		}

		// Stáhnutí seznamu kontrolních součtů.
		ChecksumsFile checksumsFile = syncChecksumsFile(versionPath, remoteRepositoryName, version);
		// syncChecksumsFile returns null only when an old checksums file can't be deleted; this
		// turns that into a failure for the whole repository.
		if (checksumsFile == null)
			throw new IOException(
					String.format("Can't store checksum file [%s] version [%s] to repository [%s].", CHECKSUMS_FILE_NAME, version,
							versionPath));

		// Read before the async task is registered, so the task compares against the repository
		// that was last when syncing started, even if the register changes meanwhile.
		FileRepository lastRepository = (register == null) ? null : register.getLastRepository();

		if (async)
		{
			// The task runs later on the call context's scheduler; failures inside it don't reach
			// this method's caller.
			DpApi.getCallContext().registerAsyncTask(() -> {
				boolean infoLoggable = log.isLoggable(Level.INFO);
				if (infoLoggable)
					log.log(Level.INFO, String.format("Files synchronization start >>> ([%s], [%s]) -> [%s]", remoteRepositoryName, version,
							versionPath));

				_syncFiles(versionPath, remoteRepositoryName, version, checksumsFile, lastRepository);

				if (infoLoggable)
					log.log(Level.INFO, String.format("Files synchronization stop  <<< ([%s], [%s]) -> [%s]", remoteRepositoryName, version,
							versionPath));

				// Tells the GUI that the background download has ended; this is sent only after
				// _syncFiles returns without throwing.
				getAppState().notifyGui(GuiNotification.StaticFilesSynchronizationFinishedNotification.builder().build());

				return null;
			});
		}
		else
			_syncFiles(versionPath, remoteRepositoryName, version, checksumsFile, lastRepository);

		return checksumsFile;
	}

	/**
	 * Returns true when a file must be checked against disk: when either list is missing, when the
	 * file is absent from either list, or when its size or hash differs. Only equal size and equal
	 * hash skip the check.
	 */
	private boolean _isChangedFile(ChecksumsFile checksums, ChecksumsFile lastChecksums, String fileKey)
	{
		if ((checksums == null) || (lastChecksums == null))
			return true;

		ChecksumFile localFile = checksums.getFilesRegister().get(fileKey);
		ChecksumFile lastFile = lastChecksums.getFilesRegister().get(fileKey);

		if ((localFile == null) || (lastFile == null))
			return true;

		return !Objects.equals(localFile.getSize(), lastFile.getSize()) || !Objects.equals(localFile.getHash(), lastFile.getHash());
	}

	/**
	 * Runs in two passes. The tree walk visits every file on disk and checks those changed since
	 * the last repository. The second pass checks every key in the new list, which downloads
	 * listed files absent from disk.
	 */
	private void _syncFiles(@NonNull Path localRepository, @NonNull String remoteRepositoryName, @NonNull Long version,
			@NonNull ChecksumsFile checksumsFile, FileRepository lastRepository) throws IOException
	{
		final Map<String, ChecksumFile> filesRegister = checksumsFile.getFilesRegister();
		// A copy of the keys, taken before the walk, which drives the second pass.
		final Set<String> keySet = newHashSet(filesRegister.keySet());

		final ChecksumsFile lastChecksumsFile = ((lastRepository == null) ? null : lastRepository.getChecksums());

		// Visits files before their directory's postVisitDirectory, so directories emptied by
		// deletions are removed on the way back up.
		Files.walkFileTree(localRepository, new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attributes) throws IOException
			{
				// přebytečné soubory smazat
				Path relativeFilePath = relativizePath(localRepository, file);

				// Files whose size and hash match the last repository's list are left untouched
				// here.
				if (_isChangedFile(checksumsFile, lastChecksumsFile, relativeFilePath.toString()))
					_syncFile(file, relativeFilePath, filesRegister, localRepository, remoteRepositoryName, version);

				return super.visitFile(file, attributes);
			}

			@Override
			public FileVisitResult postVisitDirectory(Path directory, IOException exc) throws IOException
			{
				// An error while listing the directory aborts the whole walk and propagates out of
				// _syncFiles.
				if (exc != null)
					throw exc;

				// smazat prázdné adresáře
				if ((directory.toFile().list().length == 0) && !directory.toFile().delete())
				{
					String message = String.format("Can't remove empty directory [%s] from repository.", directory);
					log.severe(message);
				}

				return super.postVisitDirectory(directory, exc);
			}
		});

		// Each listed key is checked again even when the walk already handled it; a file that was
		// just downloaded then matches its size, so it is not fetched twice.
		if (!keySet.isEmpty())
			StreamSupport.stream(keySet).forEach((fileName) -> _syncFile(localRepository.resolve(fileName), Paths.get(fileName), filesRegister,
					localRepository, remoteRepositoryName, version));
	}

	@SneakyThrows
	private void _syncFile(final Path file, final Path relativeFilePath, final Map<String, ChecksumFile> filesRegister, @NonNull Path localRepository,
			@NonNull String remoteRepositoryName, @NonNull Long version)
	{
		if (CHECKSUMS_FILE_NAME.equals(file.getFileName().toString()))
			return;

		// Guards keys from the server list, which are resolved without any check in the second
		// pass of _syncFiles.
		if (!_isInside(localRepository, localRepository.resolve(file)))
			throw new IOException(String.format("File [%s] points outside of repository [%s].", relativeFilePath, localRepository));

		// je file v registru, stáhnout, jinak smazat
		ChecksumFile checksumFile = filesRegister.get(relativeFilePath.toString());
		// A file on disk with no entry in the new list is deleted; failure to delete aborts the
		// sync.
		if (checksumFile == null)
		{
			if (!localRepository.resolve(file).toFile().delete())
				throw new IOException(String.format("Can't remove file [%s] from repository [%s].", relativeFilePath, localRepository));
		}
		else
		{ // File nemusí existovat, ale velikost se neshoduje.
			Long size = checksumFile.getSize();
			File diskFile = file.toFile();
			// Only the size is compared on disk, and a missing size forces a download. Example: a
			// listed file absent from disk has length 0, so it is downloaded unless its listed
			// size is 0.
			if ((size == null) || (diskFile.length() != size))
			{
				// The old copy must go first, because _downloadStaticFile does not replace an
				// existing file.
				if (diskFile.exists() && !diskFile.delete())
					throw new IOException(String.format("Can't remove file [%s] from repository [%s].", relativeFilePath, localRepository));

				if (_downloadStaticFile(localRepository, remoteRepositoryName, version, relativeFilePath) == null)
					throw new IOException(String.format("Can't sychronize file [%s] version [%s] in repository [%s].", relativeFilePath, version,
							localRepository));
			}
		}
	}

	/**
	 * Synchronizuje metadata adresáře. Získá nová metadata ze serveru a uloží na disk. Pokud je soubor na disku smaže ho a tvoří ho znovu.
	 */
	private ChecksumsFile syncChecksumsFile(@NonNull Path localRepository, @NonNull String remoteRepositoryName, @NonNull Long version)
			throws IOException
	{
		// Leaving the labeled block with break skips the write and reaches the null return.
		store: {
			// The list is fetched and serialized before the old file is touched, so a fetch
			// failure leaves the existing file in place.
			ChecksumsFile checksumsFile = getChecksumsFile(remoteRepositoryName, version);
			String json = DpContextContainer.getGson().toJson(checksumsFile);

			Path checksumsFilePath = localRepository.resolve(CHECKSUMS_FILE_NAME);
			File checkSumsFileOnDisk = checksumsFilePath.toFile();
			if (checkSumsFileOnDisk.exists() && !checkSumsFileOnDisk.delete())
			{
				String message = String.format("Can't store file [%s] to repository.", checksumsFilePath);
				log.severe(message);
				break store;
			}
			copy(new ByteArrayInputStream(json.getBytes(UTF_8)), checksumsFilePath);

			return checksumsFile;
		}

		return null;
	}

	/**
	 * Turns a config value into a version number: numbers are used directly, while other values
	 * are read as strings with a trailing "!/" and a leading "FILE-" removed. Example: "FILE-42!/"
	 * gives 42; a string that is not a number makes createLong throw NumberFormatException.
	 */
	private static Long _cfgToFileNumber(Object object)
	{
		if (object instanceof Number)
			return ((Number) object).longValue();

		String s = object.toString();

		if (s.endsWith("!/"))
			s = s.substring(0, s.length() - 2);

		return createLong(s.startsWith("FILE-") ? s.substring(5) : s);
	}

	/**
	 * Maps each key in the backend sync config to the version read from the app config at that
	 * key's (left, right) location. Keys whose config value is null are left out, so they are
	 * neither synced nor swept.
	 */
	@NonNull
	private Map<String, Long> _createVersionMap(Config config, BackendConfig backendConfig)
	{
		Map<String, Pair<String, String>> syncContentConfig = backendConfig.getSyncContentConfig();

		final Map<String, Long> versionMap = new HashMap<>();

		for (Entry<String, Pair<String, String>> e : syncContentConfig.entrySet())
		{
			String fileKey = e.getKey();
			Pair<String, String> pathToValue = e.getValue();
			ofNullable(config.getValueObject(pathToValue.getLeft(), pathToValue.getRight())).map(StaticFileService::_cfgToFileNumber).ifPresent(
					version -> versionMap.put(fileKey, version));
		}

		return versionMap;
	}

	/**
	 * Metoda synchronizuje dočasné úložiště pro javascript. Z konfigurace se zjistí čísla verzí jednotlivých repository. Podle nich se do
	 * lokálního úložiště uloží soubor checksums.json a na základě jeho obsahu se adresář doplní ze serveru nebo se z něj smažou přebytečné
	 * soubory.
	 *
	 * @param async
	 * 		spusti stahovani paralelne pomoci schedulleru
	 *
	 * @return vrati, zdali probehlo stahovani uspesne anebo se alespon zacalo stahovat uspesne.
	 */
	public boolean syncAllStaticFiles(boolean async)
	{
		// Each repository key is synced on its own; a failure is logged and recorded, and the loop
		// goes on with the next key.
		requireOnline();

		AppState appState = getAppState();
		BackendConfig backendConfig = BackendConfig.current();
		Map<String, Long> versionMap = _createVersionMap(appState.getConfig(), backendConfig);
		Map<String, FileRepositoryRegister> registerMap = appState.getFilesRepositoryRegisters();

		boolean resultOK = true;
		Iterator<Entry<String, Long>> iterator = versionMap.entrySet().iterator();
		while (iterator.hasNext())
		{
			Entry<String, Long> entry = iterator.next();
			String fileKey = entry.getKey();
			Long version = entry.getValue();
			FileRepositoryRegister register = registerMap.get(fileKey);
			try
			{
				Path syncLocalStorePath = backendConfig.getSyncLocalStorePath();
				Path localRepository = syncLocalStorePath.resolve(fileKey);
				// Every key uses the same remote repository name; only the version and the local
				// directory differ per key.
				ChecksumsFile checksumsFile = syncStaticFiles(localRepository, REMOTE_REPOSITORY_NAME, version, register, async);
				if (checksumsFile != null)
				{
					// Records the new version in the register and marks the app state changed, so
					// later syncs and sweeps see it as a known repository.
					register.addRepository(version, checksumsFile);
					appState.changed();
				}
				else
					resultOK = false;
			}
			catch (IOException ex)
			{
				String message = String.format("Unable to synchronize static file repository [%s] [%s] [%s].", backendConfig.getSyncLocalStorePath(),
						REMOTE_REPOSITORY_NAME, version);
				log.log(SEVERE, message, ex);
				// The result is false if any key failed. Keys that succeeded stay registered.
				resultOK = false;
			}
		}

		return resultOK;
	}

	/**
	 * 1) Smaže adresáře verzí, které jsou starší než verze v konfiguraci.
	 *
	 * 2) Ze starší verze do novější přesune soubory, které se nezměnily. Porovnává se podle hash kontrolních součtů.
	 */
	@Offline
	public boolean sweepFileRepositories()
	{
		// Runs offline, and uses only the registered checksums lists and local directories.
		AppState appState = getAppState();
		BackendConfig backendConfig = BackendConfig.current();
		Map<String, Long> versionMap = _createVersionMap(appState.getConfig(), backendConfig);
		Map<String, FileRepositoryRegister> filesRepositoryRegisterMap = appState.getFilesRepositoryRegisters();
		MutableBoolean success = new MutableBoolean(true);
		Iterator<Entry<String, Long>> iterator = versionMap.entrySet().iterator();
		while (iterator.hasNext())
		{
			Entry<String, Long> entry = iterator.next();
			String fileKey = entry.getKey();
			Long version = entry.getValue();
			FileRepositoryRegister filesRepositoryRegister = filesRepositoryRegisterMap.get(fileKey);
			// Copies the registered version numbers so the reduction below can remove entries from
			// the register while it streams.
			final Set<Long> newerVersions = newHashSet(filesRepositoryRegister.getRepositories().keySet());

			// Keeps only versions below the configured one, oldest first. Example: registered {3,
			// 5, 7} with config 7 gives 3 and 5, so one merge runs with 3 as old and 5 as new.
			// Version 5 stays as the base for the configured version, and a single older version
			// leads to no merge.
			StreamSupport.stream(newerVersions).filter(fileVersion -> version.compareTo(fileVersion) > 0).sorted() // nejstarší první
					.map(filesRepositoryRegister.getRepositories()::get).collect(reducing((oldRepo, newRepo) -> {
				Path syncLocalStorePath = backendConfig.getSyncLocalStorePath();
				Path relativeRepoPath = syncLocalStorePath.resolve(fileKey);
				Path newerRepositoryPath = relativeRepoPath.resolve(TO_DIR_NAME.apply(newRepo.getVersion()));
				Path olderRepositoryPath = relativeRepoPath.resolve(TO_DIR_NAME.apply(oldRepo.getVersion()));
				boolean filesMoved = true;
				Set<Entry<String, ChecksumFile>> entrySet = newRepo.getChecksums().getFilesRegister().entrySet();
				Iterator<Entry<String, ChecksumFile>> fileIterator = entrySet.iterator();
				while (fileIterator.hasNext())
				{
					Entry<String, ChecksumFile> fileEntry = fileIterator.next();
					String fileName = fileEntry.getKey();

					Path newerFilePath = newerRepositoryPath.resolve(fileName);
					// A name that leaves either directory is skipped without touching filesMoved,
					// so it alone does not keep the older directory.
					if (!_isInside(newerRepositoryPath, newerFilePath) || !_isInside(olderRepositoryPath, olderRepositoryPath.resolve(fileName)))
					{
						log.severe(String.format("File [%s] points outside of repository [%s].", fileName, relativeRepoPath));
						continue;
					}
					// A file already present in the newer directory is kept as is, and the older
					// copy is deleted with its directory.
					if (Files.exists(newerFilePath))
					{
						String message = String.format("Soubor [%s] v nove verzi [%s] jiz existuje.", fileName, newRepo.getVersion());
						log.log(INFO, message);
					}
					else
					{
						ChecksumFile checksumFile = fileEntry.getValue();
						ChecksumFile oldChecksumFile = oldRepo.getChecksums().getFilesRegister().get(fileName);
						// Files are moved only when the hash matches; a file that changed or is
						// missing from the older list must be downloaded for the newer version.
						if ((oldChecksumFile != null) && Objects.equals(oldChecksumFile.getHash(), checksumFile.getHash()))
						{
							String message = String.format("Soubor [%s] ve verzi [%s] bude prenesen do verze [%s].", fileName, oldRepo.getVersion(),
									newRepo.getVersion());
							log.log(INFO, message);
							Path newerFileParentDirectoryPath = newerFilePath.getParent();
							if (!ensureDirectoryExists(newerFileParentDirectoryPath))
							{
								success.setFalse();
								filesMoved = false;
								log.severe(String.format("Can't create directory [%s] to repository [%s].", newerFileParentDirectoryPath, newRepo));
								continue;
							}

							Path olderFilePath = olderRepositoryPath.resolve(fileName);
							try
							{
								// If any move fails, filesMoved stays false and the older directory
								// is kept.
								Files.move(olderFilePath, newerFilePath);
							}
							catch (IOException error)
							{
								String errorMessage = String.format("Soubor [%s] se nepodarilo presunout z verze [%s] do verze [%s].", fileName,
										oldRepo.getVersion(), newRepo.getVersion());
								log.log(SEVERE, errorMessage);
								filesMoved = false;
							}
						}
						else
						{
							String message = String
									.format("Soubor [%s] ve verzi [%s] v nove verzi [%s] bud neexistuje nebo je jine verze.", fileName,
											oldRepo.getVersion(), newRepo.getVersion());
							log.log(INFO, message);
						}
					}
				}

				// The older directory and its register entry go only if every needed directory and
				// move succeeded; otherwise both stay and the sweep reports false.
				if (filesMoved)
				{
					if (deleteDirectoryRecursive(olderRepositoryPath))
					{
						filesRepositoryRegister.getRepositories().remove(oldRepo.getVersion());
						appState.changed();
					}
					else
						success.setFalse();
				}
				else
					success.setFalse();

				return newRepo;
			}));
		}//while

		// True only if every merge in every repository key succeeded.
		return success.booleanValue();
	}

	/**
	 * @throws IllegalArgumentException
	 * 		pokud je zadané repository neznámé nebo cesta k souboru není relativní.
	 * @throws FileNotFoundException
	 * 		pokud soubor není v žádné vhodné verzi repository dostupný.
	 */
	@ApiCallContextNotRequired
	@Offline
	public File getFile(@NonNull String repositoryName, @NonNull Path filePath) throws FileNotFoundException
	{
		// A relative path is required because it is resolved under each candidate version
		// directory.
		checkArgument(!filePath.isAbsolute(), () -> String.format("Path to repository must be relative [%s].", filePath));

		AppState appState = getAppState();
		BackendConfig backendConfig = BackendConfig.current();
		// Uses the offline config, so the lookup works without a server connection.
		Config offlineConfig = requireNonNull(appState.getConfigOffline(), "Config is not available.");
		// Throws IllegalArgumentException when the name is not in the sync config or its config
		// value is null.
		Long fileVersionNumber = ofNullable(backendConfig.getSyncContentConfig())
				.map(m -> m.get(repositoryName))//nalezne v backend configu záznam s cestou k hodnotě v konfiguraci
				.map(pathToValue -> offlineConfig.getValueObject(pathToValue.getLeft(), pathToValue.getRight())) //vezme hodnotu z konfigurace
				.map(StaticFileService::_cfgToFileNumber) //převede hodnotu na číslo verze repository
				.orElseThrow(() -> new IllegalArgumentException(String.format("Nezname jmeno repository [%s].", repositoryName)));

		Path versionRepositoryPath = backendConfig.getSyncLocalStorePath().resolve(repositoryName); //místo do kterého se tomu repository cachuje
		String fileVersionName = TO_DIR_NAME.apply(fileVersionNumber);// udělá z verze "1234" veze "0000001234"
		//FIXME pokud se smaže větší repository, ale menší zůstane v cache a nestihne se odmazat, může se otevřít soubor ze staré repository.
		Optional<Path> foundFilePath = ofNullable(versionRepositoryPath.toFile().listFiles())//načti adresáře z "cache" pro daný repository
				.map(Arrays::asList)
				.map(StreamSupport::stream)
				.flatMap(files -> files//vyfiltruj adresáře verzí, které nejsou novější než hledaná verze
						.filter(e -> fileVersionName.compareTo(e.getName()) >= 0)
						.sorted(Comparators.reverseOrder())
						.map(e -> Paths.get(e.toString()).resolve(filePath))//převeď adresáře na path, resolvni pomocí relativního path toho souboru
						.filter(p -> _isInside(versionRepositoryPath, p))
						.filter(Files::exists)//vyfiltruj, které soubory existují
						.findFirst());//najdi první soubor, který existuje

		// Reached when no version directory up to the configured one holds the file, or when every
		// candidate lies outside the repository.
		if (!foundFilePath.isPresent())
			throw new FileNotFoundException(String.format("Souboru [%s] / [%s] neni dostupny.", repositoryName, filePath));

		return foundFilePath.get().toFile();
	}
}
