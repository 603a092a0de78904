package cz.valnovia.decko.api;

import cz.valnovia.decko.staticfiles.ChecksumsFile;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * parentVersion is null for the first repository added to a register.
 */
@Data
@AllArgsConstructor
public class FileRepository implements Serializable {

    /**
     * version of repository
     */
    private final Long version;

    /**
     * version of previous repository
     */
    private final Long parentVersion;

    /**
     * checksums of the repository files
     */
    private final ChecksumsFile checksums;

}
