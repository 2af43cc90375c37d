// Stand-in for androidx.activity's EdgeToEdgeApi35.
package androidx.activity;

public final class EdgeToEdgeApi35 extends EdgeToEdgeApi30 {
}
