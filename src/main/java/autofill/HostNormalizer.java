/*
 * Tells whether a host is an IPv4 literal and rewrites such a host without leading zeros.
 * normalize parses every dot-separated part with Integer.parseInt, so it needs a host that
 * canNormalize accepted; a part such as "a" makes it throw NumberFormatException.
 */
package autofill;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

/**
 * IPv4 字面量主机名的规范化：四段十进制数，每段 0 到 255。
 */
public final class HostNormalizer {

    @NotNull
    public static final HostNormalizer instance = new HostNormalizer();

    public final boolean canNormalize(@NotNull String host) {
        Intrinsics.checkNotNullParameter(host, "host");
        // Empty parts are kept, so "1..2.3" fails the length check below and "1.2.3.4." splits
        // into five parts.
        List<String> parts = StringsKt.split(host, new char[]{'.'}, false, 0);
        if (parts.size() != 4) {
            return false;
        }
        for (String part : parts) {
            // At most three digits, so the value always fits an int.
            if (part.length() == 0 || part.length() > 3) {
                return false;
            }
            for (int i = 0; i < part.length(); i++) {
                char c = part.charAt(i);
                // Only ASCII digits pass, so signs and other scripts' digits, which parseInt would
                // accept, are rejected here.
                if (c < '0' || c > '9') {
                    return false;
                }
            }
            if (Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }

    // Leading zeros are dropped, so "192.168.001.010" gives "192.168.1.10".
    @NotNull
    public final String normalize(@NotNull String host) {
        Intrinsics.checkNotNullParameter(host, "host");
        List<String> parts = StringsKt.split(host, new char[]{'.'}, false, 0);
        return CollectionsKt.joinToString(parts, ".", "", "", -1, "...", part -> String.valueOf(Integer.parseInt(part)));
    }
}
