// Stand-in for androidx.activity's EdgeToEdgeApi26.
package androidx.activity;

public class EdgeToEdgeApi26 extends EdgeToEdgeImpl {
}
