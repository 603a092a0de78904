/*
 * Scans the base package for component classes and post-construct methods, then builds and wires
 * instances by reflection. When the source resources directory exists, a live scan runs and is
 * saved as JSON into the source tree; otherwise that JSON is loaded from the classpath. Singletons
 * live in a map whose get builds missing entries on demand, while prototypes are built fresh on
 * each call. Building an instance fills its @Inject fields across its class hierarchy, then runs
 * the @PostConstruct methods that apply to it.
 */
package cz.valnovia.decko.common.di;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import cz.valnovia.decko.common.Helper;

import java.io.BufferedWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import java8.util.J8Arrays;
import java8.util.Objects;
import java8.util.Optional;
import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

import javax.annotation.Nonnull;
import javax.annotation.PostConstruct;

import lombok.NonNull;
import lombok.SneakyThrows;

import org.lukhnos.nnio.file.Files;
import org.lukhnos.nnio.file.Paths;
import org.reflections.Reflections;
import org.reflections.scanners.MethodAnnotationsScanner;
import org.reflections.scanners.SubTypesScanner;
import org.reflections.scanners.TypeAnnotationsScanner;
import org.reflections.util.ClasspathHelper;
import org.reflections.util.ConfigurationBuilder;

/**
 * Simple DI (dependency injection). Enable initialize objects from classes annotated with
 * '{@link Component}' or '{@link ComponentPrototype}' annotation.
 */
public final class Di {

    /**
     * Absolute classpath resource, read with getResourceAsStream when no source tree is present.
     */
    private static final String REFLECTIONS_DATA_PATH = "/META-INF/reflections/dp-core-reflections.json";

    /**
     * Resolved against the working directory; whether its parent directory exists decides between
     * scanning and loading.
     */
    private static final String REFLECTIONS_SOURCE_DATA_PATH = "src/main/resources" + REFLECTIONS_DATA_PATH;

    private static final String BASE_PACKAGE = "cz.valnovia.decko";

    private static final Logger log = Logger.getLogger(Di.class.getName());

    /**
     * Assigned once in the static block, either from a live scan or from the saved JSON.
     */
    private static Reflections REFLECTIONS;

    /**
     * Abstract types are dropped because getConstructor().newInstance() cannot build them.
     */
    private static final Set<Class<?>> COMPONENT_CLASSES;

    private static final Set<Class<?>> PROTOTYPE_CLASSES;

    /**
     * Shared across all classes; initPostConstruct picks the ones that apply to a given instance.
     */
    private static final Set<Method> POST_CONSTRUCT_METHOD;

    private static final Map<Class, Object> singletons;

    static {
        final Gson gson = new GsonBuilder()
                .setPrettyPrinting()
                .create();
        // Scan mode holds only when the working directory contains the source resources folder.
        if (Files.isDirectory(Paths.get(REFLECTIONS_SOURCE_DATA_PATH).getParent())) {
            // create reflections
            final ConfigurationBuilder reflectionsConfiguration = new ConfigurationBuilder()
                    .setUrls(ClasspathHelper.forPackage(BASE_PACKAGE))
                    .setScanners(new MethodAnnotationsScanner(), new SubTypesScanner(), new TypeAnnotationsScanner());
            REFLECTIONS = new Reflections(reflectionsConfiguration);

            // The saved file is written only when the scan found components, so an empty scan does
            // not overwrite it.
            if (!StreamSupport.stream(REFLECTIONS.getTypesAnnotatedWith(Component.class, false)).collect(Collectors.toSet()).isEmpty()) {
                try {
                    // The whole Reflections object is serialized with the same Gson that the else
                    // branch uses to read it back.
                    final String data = gson.toJson(REFLECTIONS);
                    try (BufferedWriter writer = Files.newBufferedWriter(Paths.get(REFLECTIONS_SOURCE_DATA_PATH),
                            StandardCharsets.UTF_8)) {
                        writer.write(data);
                    }
                } catch (Exception e) {
                    // A failed save is only logged; the in-memory scan is still used.
                    log.log(Level.SEVERE, "Reflections save error:", e);
                }
            }
        } else {
            // A missing resource throws an Error from the static initializer, so Di's class
            // initialization fails.
            REFLECTIONS = Optional.ofNullable(Di.class.getResourceAsStream(REFLECTIONS_DATA_PATH))
                    .map(Helper::readString)
                    .map(s -> gson.fromJson(s, Reflections.class))
                    .orElseThrow(() -> new Error("Reflections data not found."));
        }

        COMPONENT_CLASSES = StreamSupport.stream(REFLECTIONS.getTypesAnnotatedWith(Component.class, false))
                .filter(p -> !Modifier.isAbstract(p.getModifiers()))
                .collect(Collectors.toSet());
        PROTOTYPE_CLASSES = REFLECTIONS.getTypesAnnotatedWith(ComponentPrototype.class, false);
        POST_CONSTRUCT_METHOD = REFLECTIONS.getMethodsAnnotatedWith(PostConstruct.class);

        // The class name sets are built only when FINEST logging is enabled.
        if (log.isLoggable(Level.FINEST)) {
            log.log(Level.FINEST, String.format("Components singletons: %s", StreamSupport.stream(COMPONENT_CLASSES)
                    .map(Class::getName)
                    .collect(Collectors.toSet())
                    .toString()));
            log.log(Level.FINEST, String.format("Components prototype: %s", StreamSupport.stream(PROTOTYPE_CLASSES)
                    .map(Class::getName)
                    .collect(Collectors.toSet())
                    .toString()));
        }

        //noinspection serial
        singletons = new HashMap<Class, Object>(COMPONENT_CLASSES.size()) {

            // Holds the classes whose instance has not yet been stored by put below.
            private final Set<Class> inCreation = new HashSet<>();

            @SuppressWarnings("unchecked")
            @Override
            public Object get(Object key) {
                final Object value = super.get(key);
                if (value != null) {
                    return value;
                }

                Class componentClass = ((Class) key);
                // A class outside COMPONENT_CLASSES, such as an abstract or unannotated one,
                // raises IllegalArgumentException rather than being created.
                if (!COMPONENT_CLASSES.contains(componentClass)) {
                    throw new IllegalArgumentException(
                            String.format("Class [%s] is not a component class.", componentClass.getName()));
                }

                // Field cycles never reach this check: if A injects B and B injects A, get(A)
                // stores A before init, so get(A) during B's init returns that stored, not yet
                // post-constructed A. It fires only when a class is requested again from its own
                // constructor.
                if (inCreation.contains(componentClass)) {
                    throw new IllegalStateException(String.format("Component cyclic creation [%s].", componentClass.getName()));
                }

                inCreation.add(componentClass);
                try {
                    // Null when construction fails; initComponent then throws on it.
                    final Object instance = createInstance(componentClass);
                    // Stored before initComponent so that injection cycles resolve to this
                    // instance.
                    put(componentClass, instance);
                    initComponent(instance);

                    return instance;
                } catch (RuntimeException e) {
                    // A null or half-initialized instance is not kept.
                    remove(componentClass);
                    // The exception propagates after removal, and the finally block clears
                    // inCreation, so a later get may retry creation.
                    throw e;
                } finally {
                    inCreation.remove(componentClass);
                }
            }
        };
    }

    private Di() {
        // Also blocks instantiation through reflection.
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    @Nonnull
    @SuppressWarnings("unchecked")
    public static synchronized <T> T singleton(@NonNull Class<T> componentClass) {
        // Synchronized on Di.class, which is what guards the singleton map and its inCreation set
        // during on-demand creation.
        return (T) Objects.requireNonNull(singletons.get(componentClass));
    }

    @Nonnull
    public static synchronized <T> T prototype(@NonNull Class<T> componentClass) {
        // Nothing is cached and no annotation check is made; any class with a public no-argument
        // constructor can be built.
        return Objects.requireNonNull(createComponent(componentClass));
    }

    private static <T> T createInstance(@Nonnull Class<T> componentClass) {
        try {
            // getConstructor finds only a public no-argument constructor; setAccessible still
            // matters when the class itself is not public.
            Constructor<T> constructor = componentClass.getConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            // A failure is printed and turned into null; each caller decides how to treat that
            // null.
            e.printStackTrace();
        }
        return null;
    }

    @Nonnull
    private static <T> T createComponent(@NonNull Class<T> componentClass) {
        final T component = createInstance(componentClass);
        // A null from createInstance becomes IllegalArgumentException, so prototype never returns
        // null.
        if (component == null) {
            throw new IllegalArgumentException(String.format("Unable to create component instance for class [%s].", componentClass.getName()));
        }

        initComponent(component);

        return component;
    }

    /**
     * Fields are injected first so that post-construct methods see their dependencies; it is
     * public so objects built elsewhere can be wired too.
     */
    public static <T> void initComponent(@NonNull T component) {
        initComponentFields(component);
        initPostConstruct(component);
    }

    private static void initComponentFields(@NonNull Object component) {
        // Walking from the runtime class up to Object also reaches private @Inject fields declared
        // in superclasses.
        for (Class componentClass = component.getClass();
             componentClass != Object.class;
             componentClass = componentClass.getSuperclass()) {
            J8Arrays.stream(componentClass.getDeclaredFields())
                    .forEach(field -> initComponentField(field, component));
        }
    }

    @SneakyThrows
    private static void initComponentField(@Nonnull Field field, @Nonnull Object component) {
        if (field.getAnnotation(Inject.class) != null) {

            field.setAccessible(true);

            final Class<?> fieldClass = field.getType();

            // final field has only one initialization and we dont want to override value.
            if (Modifier.isFinal(field.getModifiers()) || field.get(component) != null) {
                return;
            }

            // find instance or create one
            Object fieldInstance;
            // A component type gets the shared singleton; any other type gets a new instance that
            // is not itself wired and may be null if construction failed.
            if (COMPONENT_CLASSES.contains(fieldClass)) {
                fieldInstance = singletons.get(fieldClass);
            } else {
                fieldInstance = createInstance(fieldClass);
            }

            // for outer(class) static field use null field for setter
            final Object fieldSubject = Modifier.isStatic(field.getModifiers()) ? null : component;

            // For a static field the instance argument is ignored, so the value is shared by every
            // instance of that class.
            field.set(fieldSubject, fieldInstance);
        }

    }

    private static void initPostConstruct(@Nonnull Object component) {
        // A method declared in a superclass or interface of the instance's class also runs on it.
        StreamSupport.stream(POST_CONSTRUCT_METHOD)
                .filter(m -> m.getDeclaringClass().isInstance(component))
                .forEach(m -> runPostConstructMethod(component, m));
    }

    @SneakyThrows
    private static void runPostConstructMethod(@Nonnull Object component, @Nonnull Method postConstructMethod) {
        postConstructMethod.setAccessible(true);
        // The method is invoked with no arguments; any reflective exception is rethrown unchecked
        // through @SneakyThrows.
        postConstructMethod.invoke(component);
    }
}
