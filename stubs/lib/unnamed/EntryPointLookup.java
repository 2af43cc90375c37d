// Stand-in for dagger.hilt.EntryPoints: the holder's generated component, as the entry point type.
package unnamed;

public final class EntryPointLookup {
    private EntryPointLookup() {
    }

    public static <T> T get(Class<T> entryPoint, Object holder) {
        return entryPoint.cast(((GeneratedComponentHolder) holder).generatedComponent());
    }
}
