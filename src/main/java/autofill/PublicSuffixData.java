package autofill;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import kotlin.jvm.internal.Intrinsics;

/**
 * Rule data for {@link PublicSuffixList}: the Public Suffix List's text, which the build copies
 * from Debian's {@code publicsuffix} package next to this class.
 */
public final class PublicSuffixData {

    public static String[] getRules() {
        try (InputStream in = PublicSuffixData.class.getResourceAsStream("public_suffix_list.dat")) {
            Intrinsics.checkNotNull(in);
            return new String[]{new String(in.readAllBytes(), StandardCharsets.UTF_8)};
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
