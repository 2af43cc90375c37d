/*
 * Pulls page props out of HTML that embeds its data as JSON in a script tag with id __NEXT_DATA__,
 * and returns null when the tag is missing or its JSON does not parse.
 */
package com.github.privavel.myhotpot.data.remote.duanju;

import kotlinx.serialization.json.JsonObject;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.RegexOption;

public final class DuanjuHeguoKt {

    /**
     * The lazy group ends at the first closing script tag after the opening one. DOT_MATCHES_ALL
     * lets the JSON span several lines. The opening tag must match exactly, with id before type.
     */
    private static final Regex NEXT_DATA = new Regex("<script id=\"__NEXT_DATA__\" type=\"application/json\">(.*?)</script>",
            RegexOption.DOT_MATCHES_ALL);

    // Reads props.pageProps from the page's embedded __NEXT_DATA__ JSON, or null when absent.
    public static final JsonObject nextPageProps(String html) {
        // Only the first matching tag in the page is used. Group 1 holds the raw JSON text between
        // the tags.
        MatchResult match = NEXT_DATA.find(html, 0);
        if (match != null) {
            JsonObject root = DuanjuJson.parse(match.getGroupValues().get(1));
            if (root != null) {
                // obj is applied twice, descending first into props and then into pageProps.
                return DuanjuJson.obj(DuanjuJson.obj(root, "props"), "pageProps");
            }
        }
        return null;
    }
}
