// Stand-in for the kotlinx-serialization plugin's marker on a generated $serializer class.
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface GeneratedDeclaration {
}
