/*
 * Orders chapters in ascending order of their number field, using its natural compareTo.
 */
package com.github.privavel.myhotpot.data.remote.huangguo

import com.github.privavel.myhotpot.core.model.Chapter

internal val ChapterNumberComparator = Comparator<Chapter> { left, right ->
    left.number.compareTo(right.number)
}
