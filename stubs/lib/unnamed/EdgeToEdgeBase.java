// Stand-in for androidx.activity's EdgeToEdgeApi23, the variant below API 26.
package unnamed;

public final class EdgeToEdgeBase extends EdgeToEdgeImpl {
}
