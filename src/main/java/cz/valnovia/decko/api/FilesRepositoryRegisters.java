/*
 * Maps a string key to a FileRepositoryRegister and carries a transient change flag. It offers a
 * deep copy and a get that creates an empty register on a miss.
 */
package cz.valnovia.decko.api;

import cz.valnovia.decko.common.ChangeFeature;
import cz.valnovia.decko.common.DeepCopyFeature;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

/**
 * File repositories register.
 *
 */
final class FilesRepositoryRegisters extends HashMap<String, FileRepositoryRegister>
    implements DeepCopyFeature<FilesRepositoryRegisters>, ChangeFeature {

    /**
     * Transient, so it is not serialized, and the copy constructor leaves it false in the new map.
     */
    @Setter @Getter
    private transient boolean change = false;

    public FilesRepositoryRegisters() {
    }

    /**
     * Each register is copied, so changes through one map do not show in the other.
     */
    FilesRepositoryRegisters(@NonNull FilesRepositoryRegisters other) {
        // New registers are made, but putAll copies references, so both maps share the same
        // FileRepository objects.
        for (Map.Entry<String, FileRepositoryRegister> entry : other.entrySet()) {
            FileRepositoryRegister register = new FileRepositoryRegister();
            register.setLastVersion(entry.getValue().getLastVersion());
            register.getRepositories().putAll(entry.getValue().getRepositories());
            put(entry.getKey(), register);
        }
    }

    @Override public FilesRepositoryRegisters copy() {
        return new FilesRepositoryRegisters(this);
    }

    /**
     * On a miss, a new empty register is stored under o.toString() and returned, so get never
     * returns null but can add entries.
     */
    @Override
    public FileRepositoryRegister get(@NonNull Object o) {
        FileRepositoryRegister fileRepositoryRegister = super.get(o);
        if (fileRepositoryRegister != null) return fileRepositoryRegister;
        fileRepositoryRegister = new FileRepositoryRegister();
        this.put(o.toString(), fileRepositoryRegister);
        return fileRepositoryRegister;
    }

}
