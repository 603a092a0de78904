package cz.valnovia.decko.staticfiles;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

import lombok.Data;

/**
 * The type Checksum file.
 */
@Data
public class ChecksumFile implements Serializable {

    /**
     * Relative path of file within given directory.
     */
    @Expose
    private String path;

    /**
     * The Hash of the file.
     */
    @Expose
    private String hash;

    /**
     * The Size of the file.
     */
    @Expose
    private Long size;

    /**
     * The Last modified of the file.
     */
    @Expose
    private Long lastModified;
}
