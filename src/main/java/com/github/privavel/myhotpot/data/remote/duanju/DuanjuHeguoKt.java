package com.github.privavel.myhotpot.data.remote.duanju;

import kotlinx.serialization.json.JsonObject;
import unnamed.GroupValueList;
import unnamed.MatchResult;
import unnamed.Regex;
import kotlin.text.RegexOption;

public final class DuanjuHeguoKt {

    /**
     * The non-greedy group stops at the first closing script tag after the marker. DOT_MATCHES_ALL
     * lets the JSON span line breaks.
     */
    private static final Regex NEXT_DATA = new Regex("<script id=\"__NEXT_DATA__\" type=\"application/json\">(.*?)</script>",
            RegexOption.DOT_MATCHES_ALL);

    // Reads props.pageProps from the page's embedded __NEXT_DATA__ JSON, or null when absent.
    public static final JsonObject nextPageProps(String html) {
        MatchResult match = Regex.b(NEXT_DATA, html);
        if (match != null) {
            DuanjuJson json = DuanjuJson.INSTANCE;
            // Group 1 holds the raw JSON text between the script tags.
            JsonObject root = json.parse((String) ((GroupValueList) match.a()).get(1));
            if (root != null) {
                return json.obj(json.obj(root, "props"), "pageProps");
            }
        }
        return null;
    }
}
