package cz.valnovia.decko.api;

import cz.valnovia.decko.staticfiles.ChecksumsFile;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import java8.util.Optional;

import lombok.Data;

/**
 * last version of file register record
 *
 */
@Data
public class FileRepositoryRegister implements Serializable {

    private static final Logger log = Logger.getLogger(FileRepositoryRegister.class.getName());

    private Long lastVersion;

    /**
     * Key is version of registry
     */
    private final Map<Long, FileRepository> repositories = new HashMap<>();

    /**
     * Get last file repository
     * @return FileRepository or null if not repository exist
     */
    public FileRepository getLastRepository() {
        // Returns null while lastVersion is null, because nothing has been added yet.
        return repositories.get(lastVersion);
    }

    /**
     * Add new file repository into register.
     * @param version version of registry
     * @param checksums checksums of the repository files
     */
    public void addRepository(Long version, ChecksumsFile checksums) {
        if (version == null) throw new NullPointerException("version is marked non-null but is null");
        if (checksums == null) throw new NullPointerException("checksums is marked non-null but is null");
        // A lower version is only logged. It is still stored and becomes lastVersion.
        if (lastVersion != null && version < lastVersion) {
            log.log(Level.SEVERE, String.format("Next file repository version error: version [%s] is not bigger than last version [%s].", version, lastVersion));
        }
        // Add parent
        Optional<FileRepository> lastFileRepositoryOpt = Optional.ofNullable(repositories.get(lastVersion));
        Long parentVersion;

        // Re-adding the current last version keeps its existing parent, so a repository never
        // becomes its own parent. For example, last 5 with parent 3: adding 5 keeps parent 3, and
        // adding 7 then gets parent 5.
        if (lastFileRepositoryOpt.map(FileRepository::getVersion).filter(version::equals).isPresent()) {
            FileRepository lastRepository = lastFileRepositoryOpt.get();
            parentVersion = lastRepository.getParentVersion();
        } else {
            // Otherwise the parent is the previous last version, or null on the first add.
            parentVersion = lastFileRepositoryOpt.map(FileRepository::getVersion).orElse(null);
        }
        // Replace existing, save parent
        repositories.put(version, new FileRepository(version, parentVersion, checksums));
        lastVersion = version;
    }
}
