// Stand-in for a kotlin.reflect.KClass reference: hands on to Kotlin's own class reference.
package unnamed;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

public final class KClassRef {
    private final KClass<?> kClass;

    KClassRef(KClass<?> kClass) {
        this.kClass = kClass;
    }

    public String getQualifiedName() {
        return kClass.getQualifiedName();
    }

    public Class<?> getJavaClass() {
        return JvmClassMappingKt.getJavaClass(kClass);
    }
}
