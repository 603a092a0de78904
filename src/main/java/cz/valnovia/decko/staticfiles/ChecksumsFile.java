package cz.valnovia.decko.staticfiles;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import java8.util.function.Functions;
import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

import javax.annotation.Nonnull;

import lombok.Data;

/**
 * The Checksums file.
 */
@Data
public class ChecksumsFile implements Serializable {

	/**
	 * The Hash method used to make files hashes.
	 */
	@Expose
	private String hashMethod;

	/**
	 * The list of files with theirs hashes.
	 */
	@Expose
	private List<ChecksumFile> files = new ArrayList<>();

	/**
	 * The map of files mapped by their path.
	 */
	private transient Map<String, ChecksumFile> filesRegister;

	/**
	 * Gets files register.
	 *
	 * @return the files register
	 */
	@Nonnull
	public Map<String, ChecksumFile> getFilesRegister() {
		if (filesRegister  == null) {
			// Built only once from the current files list and then cached, so later changes to
			// files are not reflected. Two entries with the same path make toMap throw
			// IllegalStateException.
			filesRegister = StreamSupport.stream(getFiles()).collect(Collectors.toMap(ChecksumFile::getPath, Functions.identity()));
		}
		return filesRegister;
	}
}
