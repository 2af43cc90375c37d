/*
 * Compares version strings. parseVersion normalizes a string and matches it against a pattern,
 * giving integer components and an optional pre-release label, or null. compareAppVersions
 * compares two parsed versions component by component, then by label, and passes differing labels
 * to comparePreRelease. A negative result means current is lower, zero means equal and a positive
 * result means higher.
 */
package com.github.privavel.myhotpot.data.remote.github;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.MatchGroup;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class GitHubModelsKt {
    /**
     * Unparsable inputs rank below parsable ones, and two unparsable inputs compare equal, so
     * garbage against any valid version returns -1.
     */
    public static final int compareAppVersions(String current, String other) {
        ParsedVersion currentVersion = parseVersion(current);
        ParsedVersion otherVersion = parseVersion(other);
        if (currentVersion != null && otherVersion != null) {
            // With components [1, 2] and [1, 2, 0] the loop runs three times and finds no
            // difference, so the pre-release step decides.
            int max = Math.max(currentVersion.getNumbers().size(), otherVersion.getNumbers().size());
            for (int index = 0; index < max; index++) {
                // Missing version components count as 0.
                List<Integer> currentNumbers = currentVersion.getNumbers();
                int currentNumber = index < currentNumbers.size() ? currentNumbers.get(index) : 0;
                List<Integer> otherNumbers = otherVersion.getNumbers();
                int otherNumber = index < otherNumbers.size() ? otherNumbers.get(index) : 0;
                if (currentNumber != otherNumber) {
                    return Intrinsics.compare(currentNumber, otherNumber);
                }
            }
            // This also covers two releases, whose labels are both null.
            if (Intrinsics.areEqual(currentVersion.getPreRelease(), otherVersion.getPreRelease())) {
                return 0;
            }
            // A release ranks above any pre-release of the same version.
            if (currentVersion.getPreRelease() == null) {
                return 1;
            }
            if (otherVersion.getPreRelease() == null) {
                return -1;
            }
            // Reached only when both labels are present and different.
            return comparePreRelease(currentVersion.getPreRelease(), otherVersion.getPreRelease());
        }
        if (currentVersion == null && otherVersion == null) {
            return 0;
        }
        if (currentVersion == null) {
            return -1;
        }
        return 1;
    }

    private static final int comparePreRelease(String current, String release) {
        // split with limit 0 keeps empty identifiers, which then compare as non-numeric text.
        List<String> currentParts = StringsKt.split(current, new char[]{}, false, 0);
        List<String> releaseParts = StringsKt.split(release, new char[]{}, false, 0);
        for (int index = 0; index < Math.max(currentParts.size(), releaseParts.size()); index++) {
            final String currentPart = CollectionsKt.getOrNull(currentParts, index);
            // When the labels share a prefix, the one that runs out first ranks lower, so a label
            // with fewer identifiers sorts first.
            if (currentPart == null) {
                return -1;
            }
            final String releasePart = CollectionsKt.getOrNull(releaseParts, index);
            if (releasePart == null) {
                return 1;
            }
            if (currentPart.equals(releasePart)) {
                continue;
            } else {
                // Numeric identifiers rank below alphanumeric ones.
                Integer currentNumber = StringsKt.toIntOrNull(currentPart);
                Integer releaseNumber = StringsKt.toIntOrNull(releasePart);
                if (currentNumber == null || releaseNumber == null) {
                    if (currentNumber != null) {
                        return -1;
                    }
                    if (releaseNumber != null) {
                        return 1;
                    }
                    // String.compareTo may return any magnitude, not just -1 or 1, so callers
                    // should test only the sign.
                    return currentPart.compareTo(releasePart);
                }
                // Numeric parts compare by value, so 2 ranks below 10 even though the text "10"
                // sorts first; parts beyond the int range fail toIntOrNull and are compared as
                // text.
                return Intrinsics.compare(currentNumber.intValue(), releaseNumber.intValue());
            }
        }
        return 0;
    }

    static final ParsedVersion parseVersion(String version) {
        // Trimming happens before prefix removal, so leading whitespace does not stop a prefix
        // from being removed.
        String normalized = StringsKt.removePrefix(StringsKt.removePrefix(StringsKt.trim(version).toString(), ""), "");
        // matchEntire requires the whole normalized string to match, so any extra trailing text
        // makes the version unparsable.
        MatchResult match = new Regex("").matchEntire(normalized);
        if (match != null) {
            List<String> parts = StringsKt.split(match.getGroupValues().get(1), new char[]{}, false, 0);
            ArrayList<Integer> numbers = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(parts, 10));
            for (String part : parts) {
                // A single component that is not an int, including one too large for int, makes
                // the whole version null.
                Integer number = StringsKt.toIntOrNull(part);
                if (number != null) {
                    numbers.add(number);
                    continue;
                }
                return null;
            }
            // The group is null when it did not take part in the match, which gives a version
            // without a pre-release label.
            MatchGroup preRelease = match.getGroups().get(2);
            return new ParsedVersion(numbers, preRelease != null ? preRelease.getValue() : null);
        }
        return null;
    }
}
