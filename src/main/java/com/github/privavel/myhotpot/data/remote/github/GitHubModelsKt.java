package com.github.privavel.myhotpot.data.remote.github;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AppIntrinsics;
import unnamed.CollectionSizesKt;
import unnamed.CollectionUtilsKt;
import unnamed.RegexGroup;
import unnamed.RegexGroups;
import unnamed.RegexMatch;
import unnamed.StringPredicatesKt;
import unnamed.StringUtilsKt;

public final class GitHubModelsKt {
    public static final int compareAppVersions(String current, String other) {
        Integer zero = 0;
        ParsedVersion currentVersion = parseVersion(current);
        ParsedVersion otherVersion = parseVersion(other);
        if (currentVersion != null && otherVersion != null) {
            int max = Math.max(currentVersion.getNumbers().size(), otherVersion.getNumbers().size());
            for (int index = 0; index < max; index++) {
                // Missing version components count as 0.
                List currentNumbers = currentVersion.getNumbers();
                int currentNumber = ((Number) (index < currentNumbers.size() ? currentNumbers.get(index) : zero)).intValue();
                List otherNumbers = otherVersion.getNumbers();
                int otherNumber = ((Number) (index < otherNumbers.size() ? otherNumbers.get(index) : zero)).intValue();
                if (currentNumber != otherNumber) {
                    return AppIntrinsics.compare(currentNumber, otherNumber);
                }
            }
            if (AppIntrinsics.areEqual(currentVersion.getPreRelease(), otherVersion.getPreRelease())) {
                return 0;
            }
            // A release ranks above any pre-release of the same version.
            if (currentVersion.getPreRelease() == null) {
                return 1;
            }
            if (otherVersion.getPreRelease() == null) {
                return -1;
            }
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
        List currentParts = StringUtilsKt.split(current, new char[]{}, 0, 6);
        List releaseParts = StringUtilsKt.split(release, new char[]{}, 0, 6);
        for (int index = 0; index < Math.max(currentParts.size(), releaseParts.size()); index++) {
            final String currentPart = (String) CollectionUtilsKt.getOrNull(index, currentParts);
            if (currentPart == null) {
                return -1;
            }
            final String releasePart = (String) CollectionUtilsKt.getOrNull(index, releaseParts);
            if (releasePart == null) {
                return 1;
            }
            if (currentPart.equals(releasePart)) {
                continue;
            } else {
                // Numeric identifiers rank below alphanumeric ones.
                Integer currentNumber = StringPredicatesKt.toIntOrNull(10, currentPart);
                Integer releaseNumber = StringPredicatesKt.toIntOrNull(10, releasePart);
                if (currentNumber == null || releaseNumber == null) {
                    if (currentNumber != null) {
                        return -1;
                    }
                    if (releaseNumber != null) {
                        return 1;
                    }
                    return currentPart.compareTo(releasePart);
                }
                return AppIntrinsics.compare(currentNumber.intValue(), releaseNumber.intValue());
            }
        }
        return 0;
    }

    static final ParsedVersion parseVersion(String version) {
        String normalized = StringUtilsKt.removePrefix(StringUtilsKt.removePrefix(StringUtilsKt.trim(version).toString(), ""), "");
        Pattern pattern = Pattern.compile("");
        Matcher matcher = pattern.matcher(normalized);
        RegexMatch match;
        if (!matcher.matches()) {
            match = null;
        } else {
            match = new RegexMatch(matcher, normalized);
        }
        if (match != null) {
            Iterable parts = StringUtilsKt.split((CharSequence) ((RegexGroups) match.getGroupValues()).get(1), new char[]{}, 0, 6);
            ArrayList<Integer> numbers = new ArrayList<>(CollectionSizesKt.collectionSizeOrDefault(parts, 10));
            for (String part : (Iterable<String>) parts) {
                Integer number = StringPredicatesKt.toIntOrNull(10, part);
                if (number != null) {
                    numbers.add(number);
                    continue;
                }
                return null;
            }
            RegexGroup preRelease = match.groups.get(2);
            return new ParsedVersion(numbers, preRelease != null ? preRelease.value : null);
        }
        return null;
    }
}
