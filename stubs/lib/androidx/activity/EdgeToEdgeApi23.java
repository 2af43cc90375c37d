// Stand-in for androidx.activity's EdgeToEdgeApi23, the variant below API 26.
package androidx.activity;

public final class EdgeToEdgeApi23 extends EdgeToEdgeImpl {
}
