/*
 * Utility that finds constraint annotation types once, when the class loads. It does this by
 * scanning the classpath with the Reflections library for annotation types carrying @Constraint.
 * perform inspects the annotations on an object's declared fields together with those annotations'
 * own meta-annotations. main prints the constraint types the scan found.
 */
package cz.valnovia.decko.common.validation;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Set;

import lombok.NonNull;

import org.reflections.Reflections;
import org.reflections.scanners.FieldAnnotationsScanner;
import org.reflections.scanners.MethodParameterScanner;
import org.reflections.scanners.SubTypesScanner;
import org.reflections.scanners.TypeAnnotationsScanner;
import org.reflections.util.ClasspathHelper;
import org.reflections.util.ConfigurationBuilder;

public final class Validation {

    /**
     * Only classpath URLs for this package prefix are scanned, so constraint annotations declared
     * outside it are not found.
     */
    private static final String basePackage = "cz.valnovia";

    private static final Reflections reflections;
    private static final Set<Class<? extends Annotation>> constraintClasses;

    static {
        // Field, method-parameter, subtype and type-annotation scanners are registered; the lookup
        // of types annotated with @Constraint below depends on this scanned metadata.
        ConfigurationBuilder configurationBuilder = new ConfigurationBuilder()
                .setUrls(ClasspathHelper.forPackage(basePackage))
                .setScanners(
                        new FieldAnnotationsScanner(),
                        new MethodParameterScanner(),
                        new SubTypesScanner(),
                        new TypeAnnotationsScanner()
                );
        reflections = new Reflections(configurationBuilder);

        // The unchecked cast through a raw Set relies on @Constraint being allowed only on
        // annotation types by its @Target.
        constraintClasses = (Set<Class<? extends Annotation>>) (Set) reflections.getTypesAnnotatedWith(Constraint.class, false);
    }

    /**
     * Throwing here stops even reflective instantiation of this static-only class.
     */
    private Validation() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    public static ValidationContext perform(@NonNull Object obj) {
        Class<?> clazz = obj.getClass();
        Field[] fields = clazz.getDeclaredFields();

        for (Field field : fields) {
            Annotation[] annotations = field.getAnnotations();
            for (Annotation annotation : annotations) {
                Class<? extends Annotation> type = annotation.annotationType();
                Annotation[] metaAnnotations = type.getAnnotations();
            }
        }

        return null;
    }

    public static void main(String[] args) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        // Output order follows whatever Set the Reflections scan returned.
        for (Class<? extends Annotation> constraintClass : constraintClasses) {
            System.out.println(constraintClass);
        }
    }
}
