// Stand-in for kotlin.collections.builders.ListBuilder (buildList) as the code fills it.
package unnamed;

import java.util.ArrayList;

public final class UrlCollector extends ArrayList<Object> {
}
