/*
 * Works out the registrable domain of a host from public-suffix rules held in three static sets,
 * and converts non-ASCII hosts to ASCII form. The sets start as null and are filled together on
 * the first call to loadRules, which getRegistrableDomain invokes before every lookup. A non-null
 * exactHosts marks the load as done. Lookups compare whole dot-joined suffixes as exact,
 * case-sensitive strings and host is not lowercased here, so callers should pass it in the rules'
 * form, for example after toAsciiHost.
 */
package autofill;

import java.net.IDN;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Public Suffix List 的轻量实现：求主机名的可注册域（eTLD+1）。
 * 规则数据来自 {@link PublicSuffixData}，按需懒加载。
 */
public final class PublicSuffixList {

    @NotNull
    public static final PublicSuffixList INSTANCE = new PublicSuffixList();

    /**
     * 精确后缀匹配（例如 {@code com}、{@code co.uk}、{@code blogspot.com}）。
     */
    @Nullable
    public static Set<String> exactHosts;
    /**
     * 通配符规则 {@code *.x}，存去掉前导 {@code *.} 后的部分 {@code x}。
     */
    @Nullable
    public static Set<String> wildcardHosts;
    /**
     * 例外规则（{@code !city.kawasaki.jp}），存去掉前导 {@code !} 后的部分。
     */
    @Nullable
    public static Set<String> exceptionHosts;

    /**
     * 内置 Public Suffix List 快照的时间戳。
     */
    @NotNull
    public String getListVersion() {
        return "2026-08-19_19-18-48_UTC";
    }

    public synchronized void loadRules() {
        // Once loaded, later calls return at once; synchronized keeps two first callers from
        // parsing the data twice.
        if (exactHosts != null) return;

        Set<String> exact = new HashSet<>(8192);
        Set<String> wildcard = new HashSet<>(512);
        Set<String> exception = new HashSet<>(16);

        String[] rules = PublicSuffixData.getRules();

        for (String raw : rules) {
            // One element of the rule data may hold many rules separated by newlines, and empty
            // lines are skipped below.
            List<String> lines = StringsKt.split(raw, new char[]{'\n'}, false, 0);
            for (String line : lines) {
                if (line.length() == 0) continue;
                if (StringsKt.startsWith(line, "!", false)) {
                    exception.add(line.substring(1));
                } else if (StringsKt.startsWith(line, "*.", false)) {
                    wildcard.add(line.substring(2));
                } else {
                    exact.add(line);
                }
            }
        }

        // The sets are assigned only after parsing finishes, so a non-null exactHosts means the
        // other two are set as well.
        exactHosts = exact;
        wildcardHosts = wildcard;
        exceptionHosts = exception;
    }

    /**
     * 返回 {@code host} 的可注册域（eTLD+1）：公共后缀再加一个标签。
     * 命中例外规则时直接返回该例外；若 host 本身就是公共后缀，返回 {@code null}。
     */
    @Nullable
    public String getRegistrableDomain(@NotNull String host) {
        Intrinsics.checkNotNullParameter(host, "host");
        // An empty host returns null before any rule data is loaded.
        if (host.length() == 0) return null;
        loadRules();
        Set<String> exact = exactHosts;
        Intrinsics.checkNotNull(exact);
        Set<String> wildcard = wildcardHosts;
        Intrinsics.checkNotNull(wildcard);
        Set<String> exception = exceptionHosts;
        Intrinsics.checkNotNull(exception);

        List<String> rawLabels = StringsKt.split(host, new char[]{'.'}, false, 0);
        int labelCount = rawLabels.size();

        // 例外规则优先：从最长后缀开始，命中的例外本身即为可注册域。
        for (int i = 0; i < labelCount; i++) {
            String suffix = CollectionsKt.joinToString(rawLabels.subList(i, labelCount), ".", "", "", -1, "...", null);
            if (exception.contains(suffix)) {
                return suffix;
            }
        }

        int matchedTldLabelCount = 0;
        for (int i = 0; i < labelCount; i++) {
            int suffixLen = labelCount - i;
            // Each pass rebuilds the suffix by joining labels, so the work grows with the square
            // of the label count.
            String suffix = CollectionsKt.joinToString(rawLabels.subList(i, labelCount), ".", "", "", -1, "...", null);

            // 精确规则：保留匹配标签数最多的后缀。
            if (exact.contains(suffix) && suffixLen > matchedTldLabelCount) {
                // Example: if co.uk and uk are both exact rules, host a.example.co.uk ends with 2
                // here, and the result starts at index 4 - 2 - 1 = 1, giving example.co.uk.
                matchedTldLabelCount = suffixLen;
            }

            // 通配符规则 *.x：x 之上再多一个标签即为公共后缀，同样取最深命中。
            if (suffixLen >= 2 && wildcard.contains(CollectionsKt.joinToString(rawLabels.subList(i + 1, labelCount), ".", "", "", -1, "...", null))
                    && suffixLen > matchedTldLabelCount) {
                // Example: rule *.kawasaki.jp is stored as kawasaki.jp. For x.foo.kawasaki.jp at i
                // = 1, suffixLen is 3 and the tail from i + 1 is kawasaki.jp, so foo.kawasaki.jp
                // counts as a three-label suffix and the result is the whole host.
                matchedTldLabelCount = suffixLen;
            }
        }

        // 默认：单标签公共后缀。
        if (matchedTldLabelCount == 0) {
            // With no rule hit, the last label counts as the suffix, so foo.test yields foo.test.
            // A single-label host such as localhost yields null, because 1 is not less than its
            // label count of 1.
            matchedTldLabelCount = 1;
        }

        // 若主机只是一个 eTLD（无子域名），则无可注册域名。
        if (matchedTldLabelCount >= labelCount) return null;

        // 取 TLD 标签 + 一条额外。
        return CollectionsKt.joinToString(rawLabels.subList(labelCount - matchedTldLabelCount - 1, labelCount), ".", "", "", -1, "...", null);
    }

    /**
     * 主机含非 ASCII 字符时用 {@link IDN#toASCII} 转成 ASCII；转换失败则原样返回。
     */
    @NotNull
    public String toAsciiHost(@NotNull String host) {
        Intrinsics.checkNotNullParameter(host, "host");
        if (host.length() == 0) return host;
        boolean allAscii = true;
        for (int i = 0; i < host.length(); i++) {
            // Any char at or above 0x80 means non-ASCII; pure ASCII hosts skip IDN and come back
            // unchanged.
            if (host.charAt(i) >= '\u0080') {
                allAscii = false;
                break;
            }
        }
        if (allAscii) return host;
        try {
            String converted = IDN.toASCII(host);
            Intrinsics.checkNotNull(converted);
            return converted;
        } catch (Exception e) {
            // IDN.toASCII throws on input it rejects, and the caller then gets the original host,
            // still non-ASCII.
            return host;
        }
    }
}
