/*
 * Maps each DuanjuSource to a fixed list of DuanjuCategory values without any network call. Each
 * enum case produces id/name pairs, either as literals or, for FANGUO and WUGUO, from a plain name
 * list. A shared loop then turns every pair into a DuanjuCategory, keeping the same order. GUANGUO
 * has no built-in categories. Each call returns a fresh ArrayList; DuanjuCategoryCache keeps one
 * list per source.
 */
package com.github.privavel.myhotpot.data.remote.duanju;

import java.util.ArrayList;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;

public final class DuanjuCategories {
    public static final int $stable = 0;

    /**
     * Single shared instance; the constructor is private.
     */
    public static final DuanjuCategories INSTANCE = new DuanjuCategories();

    private DuanjuCategories() {
    }

    // Built-in categories of each source, given as id/name pairs.
    public static List<DuanjuCategory> staticCategories(DuanjuSource source) {
        // Every case must assign this before the shared mapping loop below. The default case
        // throws instead.
        Iterable pairs;
        ArrayList mapped;
        // Switching on a null source throws NullPointerException before any case is reached.
        switch (source) {
            case YAGUO:
                // Ids are opaque strings and need not be contiguous: here they are 1, 2, 3, 7 and
                // 9. The order written here is the order of the result.
                pairs = CollectionsKt.listOf(new Pair[]{new Pair<>("1", "\u5267\u573a"),
                        new Pair<>("2", "\u70ed\u64ad\u5267"), new Pair<>("3", "\u65b0\u5267"),
                        new Pair<>("7", "\u661f\u9009\u597d\u5267"), new Pair<>("9", "\u6392\u884c\u699c")});
                break;
            case MAOGUO:
                pairs = CollectionsKt.listOf(new Pair<>("0", "\u63a8\u8350"));
                break;
            case FANGUO:
                {
                    // The category name doubles as its id.
                    Iterable names = CollectionsKt.listOf(new String[]{"\u90fd\u5e02", "\u751c\u5ba0", "\u9006\u88ad",
                            "\u6218\u795e", "\u53e4\u88c5", "\u7a7f\u8d8a", "\u840c\u5b9d", "\u603b\u88c1",
                            "\u91cd\u751f", "\u590d\u4ec7", "\u8c6a\u95e8", "\u8650\u604b", "\u5e74\u4ee3",
                            "\u795e\u533b", "\u7384\u5e7b", "\u8a00\u60c5", "\u5bb6\u5ead", "\u5a5a\u59fb",
                            "\u5f02\u80fd", "\u8d58\u5a7f", "\u738b\u5983", "\u4fee\u4ed9", "\u6b66\u4fa0",
                            "\u5bab\u5ef7", "\u6c5f\u6e56", "\u804c\u573a", "\u9752\u6625", "\u7075\u5f02",
                            "\u5175\u738b", "\u9f99\u738b", "\u5f03\u5973", "\u771f\u5047\u5343\u91d1", "\u8ffd\u59bb",
                            "\u95ea\u5a5a", "\u79bb\u5a5a", "\u77ed\u5267"});
                    // collectionSizeOrDefault returns the size of a Collection, else 10. This list
                    // has 36 names, so the capacity is 36.
                    mapped = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(names, 10));
                    for (String name : (Iterable<String>) names) {
                        mapped.add(new Pair<>(name, name));
                    }
                    pairs = mapped;
                    break;
                }
            case XINGGUO:
                // XINGGUO uses the consecutive ids 1287 to 1291.
                pairs = CollectionsKt.listOf(new Pair[]{new Pair<>("1287", "\u63a8\u8350\u4e00"),
                        new Pair<>("1288", "\u63a8\u8350\u4e8c"), new Pair<>("1289", "\u63a8\u8350\u4e09"),
                        new Pair<>("1290", "\u63a8\u8350\u56db"), new Pair<>("1291", "\u63a8\u8350\u4e94")});
                break;
            case NIUGUO:
                pairs = CollectionsKt.listOf(new Pair[]{new Pair<>("5", "\u77ed\u5267"),
                        new Pair<>("1", "\u7535\u5f71"), new Pair<>("2", "\u7535\u89c6\u5267"),
                        new Pair<>("4", "\u52a8\u6f2b"), new Pair<>("3", "\u7efc\u827a")});
                break;
            case HEGUO:
                // Some HEGUO ids join two numbers with a hyphen, such as 417-464. They stay
                // strings and are copied into DuanjuCategory unchanged.
                pairs = CollectionsKt.listOf(new Pair[]{new Pair<>("462", "\u751c\u5ba0"),
                        new Pair<>("1102", "\u53e4\u88c5\u4ed9\u4fa0"), new Pair<>("1145", "\u73b0\u4ee3\u8a00\u60c5"),
                        new Pair<>("1170", "\u9752\u6625"), new Pair<>("585", "\u8c6a\u95e8\u6069\u6028"),
                        new Pair<>("417-464", "\u9006\u88ad"), new Pair<>("439-465", "\u91cd\u751f"),
                        new Pair<>("1159", "\u7cfb\u7edf"), new Pair<>("1147", "\u603b\u88c1"),
                        new Pair<>("943", "\u804c\u573a\u5546\u6218")});
                break;
            case PIGUO:
                pairs = CollectionsKt.listOf(new Pair[]{new Pair<>("67", "\u723d\u5267"),
                        new Pair<>("68", "\u8a00\u60c5"), new Pair<>("70", "\u7a7f\u8d8a"),
                        new Pair<>("71", "\u60ac\u7591"), new Pair<>("73", "\u53e4\u88c5"),
                        new Pair<>("80", "\u90fd\u5e02"), new Pair<>("84", "\u751c\u5ba0"),
                        new Pair<>("85", "\u604b\u7231"), new Pair<>("74", "\u5176\u4ed6")});
                break;
            case HUAGUO:
                pairs = CollectionsKt.listOf(new Pair<>("27", "\u77ed\u5267"));
                break;
            case WUGUO:
                {
                    // The category name doubles as its id.
                    Iterable names = CollectionsKt.listOf(new String[]{"\u90fd\u5e02", "\u9006\u88ad", "\u7a7f\u8d8a",
                            "\u5973\u9891", "\u7537\u9891", "\u73b0\u4ee3\u90fd\u5e02", "\u5c0f\u4eba\u7269",
                            "AI\u6f2b"});
                    // The WUGUO list has 8 names, so the capacity hint is 8.
                    mapped = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(names, 10));
                    for (String name : (Iterable<String>) names) {
                        mapped.add(new Pair<>(name, name));
                    }
                    pairs = mapped;
                    break;
                }
            case GUANGUO:
                // Yields an empty list, not null: the mapping loop adds nothing and the caller
                // gets an empty list.
                pairs = CollectionsKt.emptyList();
                break;
            default:
                // Reached only if the source is an enum constant with no case here. Adding a
                // constant to DuanjuSource without adding a case makes this throw at runtime.
                throw new NoWhenBranchMatchedException();
        }
        // Sized from the pair count; YAGUO, for example, has 5 pairs, giving a capacity of 5.
        ArrayList<DuanjuCategory> categories = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(pairs, 10));
        // Pair first becomes the id and second the name.
        for (Pair<String, String> pair : (Iterable<Pair<String, String>>) pairs) {
            String id = pair.getFirst();
            String name = pair.getSecond();
            categories.add(new DuanjuCategory(id, name));
        }
        return categories;
    }
}
