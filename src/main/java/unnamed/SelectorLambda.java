package unnamed;

import java.util.List;
import java.util.zip.ZipEntry;

import com.github.privavel.myhotpot.data.remote.github.ApkArchiveInspector;
import com.github.privavel.myhotpot.data.remote.github.ApkSignerComparator;

import kotlin.jvm.functions.Function1;

/**
 * The app's one-argument lambdas that capture nothing, merged into one class and picked by id:
 * 24-26 split, filter and name the APK's native-library entries, 27 formats a digest byte.
 */
public final class SelectorLambda implements Function1<Object, Object> {
    private final byte id;

    public SelectorLambda(byte id) {
        this.id = id;
    }

    @Override
    public Object invoke(Object it) {
        switch (id) {
            case 24:
                return ApkArchiveInspector.entryPathSegments((ZipEntry) it);
            case 25:
                return ApkArchiveInspector.isNativeLibraryEntry((List) it);
            case 26:
                return ApkArchiveInspector.libraryNameOf((List) it);
            case 27:
                return ApkSignerComparator.byteHex((Byte) it);
            default:
                throw new AssertionError(id);
        }
    }
}
