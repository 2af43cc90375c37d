// Stand-in for kotlin.jvm.functions.Function1 as the code types its lambdas.
package unnamed;

import kotlin.jvm.functions.Function1;

public interface FailureCallback extends Function1<Object, Object> {
}
