package cz.valnovia.decko.core;

import cz.valnovia.decko.common.DeepCopyFeature;
import cz.valnovia.decko.common.Helper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import java8.util.Optional;
import java8.util.function.Function;
import java8.util.function.Functions;
import java8.util.function.Supplier;

import lombok.NonNull;
import lombok.SneakyThrows;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Application config.
 */
public class Config implements Serializable, DeepCopyFeature<Config> {

	/**
	 * Parsed results are keyed by section and key only, not by getter or mapper. The first cached
	 * read of a pair fixes the value that later cached reads of that pair return. This map is
	 * excluded from serialization; readObject gives a deserialized config a new empty one.
	 */
	private transient Map<Pair<String, String>, Object> dataCache = new HashMap<>();
	
	/**
	 * Holds the map passed in, uncopied. setValue and removeValue write straight into it.
	 */
	private final Map<String, Map<String, Object>> data;

	public Config(@NonNull Map<String, Map<String, Object>> data) {
		this.data = data;
	}

	public Config() {
		this(new HashMap<>());
	}

	private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		this.dataCache = new HashMap<>();
	}
	
	
	/**
	 * The copy starts with an empty cache, so nothing parsed on this instance carries over.
	 */
	@Override
	public Config copy() {
		// deep copy of data map
		return new Config(Helper.copyOf(this.data));
	}

	
	/**
	 * Check if a section is present in config options.
	 *
	 * @param section Section to look up.
	 * @return {@code true} if section is present, {@code false} if not.
	 */
	public boolean hasSection(@NonNull String section) {
		// A section mapped to null counts as absent.
		return this.data.get(section) != null;
	}

	
	/**
	 * Get a value from given section with given key.
	 *
	 * @param section Section to search through
	 * @param key     Key to search for.
	 * @return Found value, or {@code null} if not present.
	 */
	public <T> T getValueObject(@NonNull String section, @NonNull String key) {
		return this.getValueObject(section, key, (Function<String, T>) (Function) Functions.identity());
	}

	/**
	 * Get a value from given section with given key.
	 *
	 * @param section Section to search through
	 * @param key     Key to search for.
	 * @param mapper  Mapping object, transformer.
	 * @return Found value, or {@code null} if not present.
	 */
	public <T> T getValueObject(@NonNull String section, @NonNull String key, Function<String, T> mapper) {

		return this.getValueObject(section, key, mapper, null);

	}

	
	/**
	 * Get a value from given section with given key.
	 *
	 * @param section Section to search through
	 * @param key     Key to search for.
	 * @return Found value, or {@code defaultValue} if not present.
	 */
	public <T> T getValueObject(@NonNull String section, @NonNull String key, T defaultValue) {
		return this.getValueObject(section, key, (Function<String, T>) (Function) Functions.identity(), defaultValue);
	}

	
	/**
	 * Get a value from given section with given key.
	 *
	 * @param section Section to search through
	 * @param key     Key to search for.
	 * @param mapper  Mapping object, transformer.
	 * @return Found value, or {@code defaultValue} if not present.
	 */
	public <T> T getValueObject(@NonNull String section, @NonNull String key, Function<String, ? extends T> mapper, T defaultValue) {

		// The mapper runs only on a cache miss. Later calls for this pair get its result, or its
		// absence, without mapping again.
		return this._getCachedValue(section, key, () -> this.<String>_getValueObject(section, key).<T>map(mapper)).orElse(defaultValue);

	}

	
	/**
	 * Get a string value from given section with given key.
	 *
	 * @param section Section to search through
	 * @param key     Key to search for.
	 * @return Found value as String, or {@code null} if not present.
	 */
	public String getValueString(@NonNull String section, @NonNull String key) {
		return this.getValueString(section, key, null);
	}

	
	/**
	 * Get a string value from given section with given key.
	 *
	 * @param section Section to search through
	 * @param key     Key to search for.
	 * @return Found value as String, or {@code defaultValue} if not present.
	 */
	public String getValueString(@NonNull String section, @NonNull String key, String defaultValue) {

		// Not cached, so it always reflects the current data. Any stored type is turned into text,
		// e.g. a Long 5 gives "5".
		return this
				._getValueObject(section, key)
				.map(String::valueOf)
				.orElse(defaultValue);
	}

	
	/**
	 * Get a raw value from given section with given key.
	 *
	 * @param section Section to search through
	 * @param key     Key to search for.
	 * @param <T>     requested value datatype
	 * @return Found value, or {@code Optional} with no value.
	 */
	@SuppressWarnings("unchecked")
	private <T> Optional<T> _getValueObject(String section, String key) {

		// A missing section, a missing key and a key mapped to null all give an empty Optional,
		// because map treats a null result as no value.
		return Optional
				.ofNullable(
						this.data.get(section)
				)
				.map(sectionValue -> (T) sectionValue.get(key));

	}

	
	/**
	 * Get a Date value from given section with given key.
	 *
	 * @param section Section to search through
	 * @param key     Key to search for.
	 * @return Found value as Date, or {@code defaultValue} if not present.
	 */
	public Date getValueDate(@NonNull String section, @NonNull String key, Date defaultValue) {

		// Parse failures propagate instead of falling back to the default. Nothing is cached for
		// the pair then, and non-String values fail the cast in _parseDate.
		return this
				._getCachedValue(section, key, () -> this._getValueObject(section, key).map(Config::_parseDate))
				.orElse(defaultValue);
	}

	
	/**
	 * Parse date from object. Format is: yyyy-MM-dd HH:mm .
	 * Parse errors are rethrown.
	 *
	 * @param toBeParsed object to be parsed.
	 * @return Parsed Date.
	 */
	@SneakyThrows
	private static Date _parseDate(Object toBeParsed) {
		// A new SimpleDateFormat per call because instances of that class are not thread-safe.
		// ParseException is rethrown unchecked.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse((String) toBeParsed);
	}

	
	/**
	 * Get a Long value from given section with given key.
	 *
	 * @param section Section to search through
	 * @param key     Key to search for.
	 * @return Found value as long, or {@code null} if not present.
	 */
	public Long getValueLong(@NonNull String section, @NonNull String key) {
		return this.getValueLong(section, key, null);
	}

	
	/**
	 * Get a Long value from given section with given key.
	 *
	 * @param section Section to search through
	 * @param key     Key to search for.
	 * @return Found value as long, or {@code defaultValue} if not present.
	 */
	public Long getValueLong(@NonNull String section, @NonNull String key, Long defaultValue) {
		// Parse failures propagate, the default is not used, and nothing is cached for the pair.
		return this
				._getCachedValue(section, key, () -> this._getValueObject(section, key).map(Config::_parseLong))
				.orElse(defaultValue);
	}

	
	/**
	 * Parse long from object.
	 * Throws if the value can not be parsed.
	 *
	 * @param toBeParsed object to be parsed.
	 * @return Parsed long.
	 */
	private static Long _parseLong(Object toBeParsed) {

		if (toBeParsed instanceof Long)
			return (Long) toBeParsed;

		// Fractions are truncated: a Double 3.9 gives 3.
		if (toBeParsed instanceof Number)
			return ((Number) toBeParsed).longValue();

		// e.g. "17" gives 17, while "abc" throws NumberFormatException.
		return Long.parseLong(toBeParsed.toString());

	}

	
	/**
	 * Get an Enum value from given section with given key.
	 *
	 * @param section Section to search through
	 * @param key     Key to search for.
	 * @param cls     Enum class.
	 * @return Found value as Enum object, or {@code null} if not present.
	 */
	public <T extends Enum> T getValueEnum(@NonNull String section, @NonNull String key, @NonNull Class<T> cls) {
		return this.getValueEnum(section, key, cls, null);
	}

	
	/**
	 * Get an Enum value from given section with given key.
	 *
	 * @param section Section to search through
	 * @param key     Key to search for.
	 * @param cls     Enum class.
	 * @return Found value as Enum object, or {@code defaultValue} if not present.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Enum> T getValueEnum(@NonNull String section, @NonNull String key, @NonNull Class<T> cls, T defaultValue) {

		// The stored text must match a constant name exactly, case included. An unknown name
		// throws IllegalArgumentException.
		return (T) this
				._getCachedValue(section, key, () -> this._getValueObject(section, key).map(str -> Enum.valueOf(cls, (String) str)))
				.orElse(defaultValue);
	}

	
	/**
	 * Get a Boolean value from given section with given key.
	 *
	 * @param section Section to search through
	 * @param key     Key to search for.
	 * @return Found value as Boolean, or {@code null} if not present.
	 */
	public Boolean getValueBoolean(@NonNull String section, @NonNull String key) {
		return this.getValueBoolean(section, key, null);
	}

	
	/**
	 * Get a Boolean value from given section with given key.
	 *
	 * @param section Section to search through
	 * @param key     Key to search for.
	 * @return Found value as Boolean, or {@code defaultValue} if not present.
	 */
	public Boolean getValueBoolean(@NonNull String section, @NonNull String key, Boolean defaultValue) {

		return this
				._getCachedValue(section, key, () -> this._getValueObject(section, key).map(Config::_parseBoolean))
				.orElse(defaultValue);
	}

	
	/**
	 * Parse boolean from object.
	 * Null input gives null.
	 *
	 * @param toBeParsed object to be parsed.
	 * @return Parsed value or null
	 */
	private static Boolean _parseBoolean(Object toBeParsed) {

		if (toBeParsed == null)
			return null;

		if (toBeParsed instanceof Boolean)
			return (Boolean) toBeParsed;

		// True only for "true" in any case. Text such as "yes" or "1" gives false.
		if (toBeParsed instanceof String)
			return Boolean.valueOf((String) toBeParsed);

		// Any non-zero whole part is true, while 0.5 truncates to 0 and gives false.
		if (toBeParsed instanceof Number)
			return ((Number) toBeParsed).longValue() != 0;

		return Boolean.valueOf(String.valueOf(toBeParsed));
	}

	
	/**
	 * Get the cached/parsed value from config data.
	 * On a cache miss the value is extracted and stored, null results included.
	 *
	 * @param section   Section to search through
	 * @param key       Key to search for.
	 * @param extractor Produces the value on a cache miss.
	 * @return Cached value or null.
	 */
	private <T> T _getCachedValue(String section, String key, Supplier<T> extractor) {

		final Pair<String, String> paramKey = Pair.of(section, key);

		// try to load from cache
		Object cachedValue = Optional
				.ofNullable(this.dataCache.get(paramKey))
				.orElseGet(() -> {
					// If the extractor throws, nothing is stored and the next call tries again.
					Object extractedValue = extractor.get();

					// extracted value is null, save "null" cache
					if (extractedValue == null) {
						// Helper.NULL marks an absent result, because HashMap.get also returns
						// null for a missing key. Without it, absent values would be extracted
						// again on every call.
						this.dataCache.put(paramKey, Helper.NULL);
						return null;
					} else {
						this.dataCache.put(paramKey, extractedValue);
						return extractedValue;
					}
				});
		
		// null-cache is converted to null originalValue
		if (cachedValue == Helper.NULL) cachedValue = null;
		
		return (T) cachedValue;
	}

	
	public void removeValue(@NonNull String section, @NonNull String key) {

		Optional
				.ofNullable(
						this.data.get(section)
				)
				.ifPresent(sectionData -> {
					sectionData.remove(key);
				});

		// Evicting after the change keeps later reads from returning the old parsed value. An
		// emptied section stays in the data map.
		this.dataCache.remove(Pair.of(section, key));
	}

	
	/**
	 * Creates the section when missing. Null values are rejected, so removeValue is the way to
	 * clear a key.
	 */
	public void setValue(@NonNull String section, @NonNull String key, @NonNull Object value) {

		Optional
				.ofNullable(
						this.data.get(section)
				)
				.orElseGet(() -> {
					final Map<String, Object> sectionData = new HashMap<>();
					this.data.put(section, sectionData);
					return sectionData;
				})
				.put(key, value);

		// Same eviction as in removeValue.
		this.dataCache.remove(Pair.of(section, key));

	}


	@Override
	public String toString() {
		return this.data.toString();
	}

}
