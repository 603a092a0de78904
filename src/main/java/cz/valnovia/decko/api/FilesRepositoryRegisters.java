package cz.valnovia.decko.api;

import cz.valnovia.decko.common.ChangeFeature;
import cz.valnovia.decko.common.DeepCopyFeature;

import java.util.HashMap;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

/**
 * File repositories register.
 *
 */
final class FilesRepositoryRegisters extends HashMap<String, FileRepositoryRegister>
    implements DeepCopyFeature<FilesRepositoryRegisters>, ChangeFeature {

    @Setter @Getter
    private transient boolean change = false;

    public FilesRepositoryRegisters() {
    }

    /**
     * This is a shallow copy. Both maps share the same register objects, so changes through one
     * show in the other.
     */
    FilesRepositoryRegisters(@NonNull FilesRepositoryRegisters other) {
        putAll(other);
    }

    @Override public FilesRepositoryRegisters copy() {
        return new FilesRepositoryRegisters(this);
    }

    @Override
    public FileRepositoryRegister get(@NonNull Object o) {
        FileRepositoryRegister fileRepositoryRegister = super.get(o);
        if (fileRepositoryRegister != null) return fileRepositoryRegister;
        fileRepositoryRegister = new FileRepositoryRegister();
        this.put(o.toString(), fileRepositoryRegister);
        return fileRepositoryRegister;
    }

}
