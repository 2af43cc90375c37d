// Stand-in for Hilt's GeneratedComponentManagerHolder: whatever holds a generated component.
package unnamed;

public interface GeneratedComponentHolder {
    Object generatedComponent();
}
