/*
 * Walks every window of an AssistStructure into one flat pre-order list of ViewNodes and wraps
 * each one in an AssistStructureFieldNode. It then picks the first username, password and
 * new-password text fields, the first focused text field, and the first non-editable node that
 * SignalAnalyzer flags. A list index is the shared key: parsed, labelCache, editableIndices and
 * every chosen index refer to the same positions. When no username is classified, the closest
 * usable text field before the password may be accepted by score. parseStrict and parseOrReport
 * wrap parseStructure and drop results that ParseResult reports as incomplete.
 */
package autofill;

import android.app.assist.AssistStructure;
import android.content.ComponentName;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.autofill.AutofillId;
import android.view.autofill.AutofillValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import androidx.annotation.RequiresApi;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 把平台提供的 AssistStructure 解析成自动填充目标：用户名 / 密码 / 新密码字段、
 * 聚焦字段、页面域名以及表单上下文提示。
 */
@RequiresApi(26)
public final class AutofillStructureParser {

    /**
     * Shared instance; the class keeps only static final fields, so no state carries over between
     * parses.
     */
    @NotNull
    public static final AutofillStructureParser instance = new AutofillStructureParser();

    private static final String TAG = "LockboxAutofill";

    private AutofillStructureParser() {
    }

    /**
     * Returns null only when the activity component or its package name is absent; otherwise it
     * returns a ParseResult even when no field was found, along with a diagnostic string built
     * from the counts below.
     */
    public final ParseResult parseStructure(AssistStructure structure, boolean isCompat) {
        ComponentName activityComponent = structure.getActivityComponent();
        if (activityComponent == null) {
            return null;
        }
        String packageName = activityComponent.getPackageName();
        if (packageName == null) {
            return null;
        }

        // Windows are visited in order and each tree in pre-order, so a lower index means earlier
        // in window order and tree order; "first of each kind" below relies on this.
        List<AssistStructure.ViewNode> autofillNodes = new ArrayList<>();
        int windowNodeCount = structure.getWindowNodeCount();
        for (int i = 0; i < windowNodeCount; i++) {
            AssistStructure.ViewNode rootViewNode = structure.getWindowNodeAt(i).getRootViewNode();
            collectNodes(rootViewNode, autofillNodes);
        }

        // parsed.get(i) wraps autofillNodes.get(i); the two lists must stay index-aligned because
        // later steps look up both by the same index.
        List<AssistStructureFieldNode> parsed = new ArrayList<>(autofillNodes.size());
        for (AssistStructure.ViewNode n : autofillNodes) {
            parsed.add(new AssistStructureFieldNode(n));
        }

        // Each index stays null until its first match; later matches of the same kind are ignored.
        Integer usernameIndex = null;
        Integer passwordIndex = null;
        Integer newPasswordIndex = null;
        Integer nonEditableIndex = null;
        Integer firstFocusedIndex = null;
        String webDomain = null;

        // 可编辑候选节点的下标（与 parsed 对应），以及按下标缓存的字段标签
        List<Integer> editableIndices = new ArrayList<>();
        Map<Integer, String> labelCache = new LinkedHashMap<>();

        for (int i = 0; i < parsed.size(); i++) {
            AssistStructureFieldNode node = parsed.get(i);
            AssistStructure.ViewNode nativeNode = autofillNodes.get(i);
            // Keeps looking while the domain is null or blank, so the first node with a non-blank
            // web domain wins. Locale.ROOT lowercasing keeps the result independent of the device
            // locale.
            if (webDomain == null || StringsKt.isBlank(webDomain)) {
                String raw = nativeNode.getWebDomain();
                if (raw != null) {
                    webDomain = raw.toLowerCase(Locale.ROOT);
                } else {
                    webDomain = null;
                }
            }
            // Non-text nodes are never classified; only the first one that SignalAnalyzer flags as
            // a non-editable hint is kept, and its raw id and autofill type go into the result.
            if (!node.isTextField()) {
                if (nonEditableIndex == null && SignalAnalyzer.INSTANCE.isNonEditableHint(node)) {
                    nonEditableIndex = i;
                }
                continue;
            }
            // editableIndices stays in ascending order, which the username fallback relies on when
            // it slices the entries that come before the password.
            editableIndices.add(i);
            if (firstFocusedIndex == null && node.isFocused()) {
                firstFocusedIndex = i;
            }
            // Labels are computed once per index through labelCache and reused by the fallback
            // below.
            FormFieldType kind = FormFieldClassifier.classify(node, cachedLabel(labelCache, i, node));
            switch (kind) {
                case USERNAME:
                    if (usernameIndex == null) {
                        usernameIndex = i;
                    }
                    break;
                case PASSWORD:
                    if (passwordIndex == null) {
                        passwordIndex = i;
                    }
                    break;
                case NEW_PASSWORD:
                    if (newPasswordIndex == null) {
                        newPasswordIndex = i;
                    }
                    break;
                case UNKNOWN:
                    break;
            }
        }

        // Runs only when a password was found but no username. passwordFieldIndex is the
        // password's position among text fields, not in the flat list; 0 means no text field
        // precedes it, so nothing is tried.
        if (usernameIndex == null && passwordIndex != null) {
            int passwordFieldIndex = editableIndices.indexOf(passwordIndex);
            if (passwordFieldIndex > 0) {
                List<Integer> beforePassword = editableIndices.subList(0, passwordFieldIndex);
                Integer candidate = null;
                // Scans backwards. The first field that is not rejected becomes the only
                // candidate, and fields farther back are not tried even if this one fails the
                // score.
                for (int j = beforePassword.size() - 1; j >= 0; j--) {
                    int beforeIndex = beforePassword.get(j);
                    AssistStructureFieldNode beforeNode = parsed.get(beforeIndex);
                    String label = cachedLabel(labelCache, beforeIndex, beforeNode);
                    // 取密码框之前最近的字段，跳过噪声标签以及手机号 / 搜索 / 验证码类字段
                    String fillText = SignalAnalyzer.INSTANCE.textOf(beforeNode);
                    if (SignalAnalyzer.INSTANCE.isNoiseLabel(beforeNode, label)
                            || SignalAnalyzer.INSTANCE.isPhoneLike(fillText)
                            || SignalAnalyzer.INSTANCE.isSearchLike(fillText)
                            || SignalAnalyzer.INSTANCE.isCaptchaLike(fillText)) {
                        continue;
                    }
                    candidate = beforeIndex;
                    break;
                }
                if (candidate != null) {
                    // 兼容模式阈值较低，严格模式要求更高的用户名得分
                    int threshold = isCompat ? 20 : 35;
                    // The candidate gets a flat +20, so compat mode accepts any raw usernameScore
                    // of 0 or more and strict mode needs at least 15. For example, a raw score of
                    // 10 gives 30: accepted in compat (30 >= 20) but rejected in strict (30 < 35).
                    int score = SignalAnalyzer.INSTANCE.usernameScore(parsed.get(candidate), cachedLabel(labelCache, candidate, parsed.get(candidate))) + 20;
                    boolean accepted = score >= threshold;
                    if (accepted) usernameIndex = candidate;
                    Log.i(TAG, "usernameFallback: score=" + score + " threshold=" + threshold + " isCompat=" + isCompat + " accepted=" + accepted);
                }
            }
        }

        // 兼容模式下页面没有提供 webDomain 时，从节点文本中推断域名
        if (isCompat && (webDomain == null || StringsKt.isBlank(webDomain))) {
            // Outside compat mode a null or blank domain from the nodes is kept as is.
            webDomain = detectWebDomain(autofillNodes);
        }
        // The username's input type is passed only when a username was chosen; otherwise it is 0.
        FormHint formHint = SignalAnalyzer.INSTANCE.deriveFormHint(
                usernameIndex != null,
                passwordIndex != null,
                editableIndices.size(),
                usernameIndex == null ? 0 : parsed.get(usernameIndex).getInputType(),
                SignalAnalyzer.INSTANCE.collectHints(parsed));

        AssistStructure.ViewNode usernameNode = usernameIndex != null
                ? autofillNodes.get(usernameIndex) : null;
        AssistStructure.ViewNode passwordNode = passwordIndex != null
                ? autofillNodes.get(passwordIndex) : null;
        AssistStructure.ViewNode newPasswordNode = newPasswordIndex != null
                ? autofillNodes.get(newPasswordIndex) : null;
        AssistStructure.ViewNode focused = firstFocusedIndex != null
                ? autofillNodes.get(firstFocusedIndex) : null;
        AssistStructure.ViewNode nonEditable = nonEditableIndex != null
                ? autofillNodes.get(nonEditableIndex) : null;
        // Only text-field nodes are listed, in tree order; the description shows at most the first
        // 12.
        Collection<AssistStructure.ViewNode> nodes = new ArrayList<>();
        for (int i : editableIndices) {
            nodes.add(autofillNodes.get(i));
        }

        StringBuilder description = new StringBuilder("parse failed");
        description.append(" package=").append(packageName);
        description.append(" webDomain=").append(webDomain);
        description.append(" totalNodes=").append(autofillNodes.size());
        description.append(" editableCandidates=").append(editableIndices.size());
        description.append(" usernameFound=").append(usernameNode != null);
        description.append(" passwordFound=").append(passwordNode != null);
        description.append(" newPasswordFound=").append(newPasswordNode != null);
        description.append(" formContextHint=").append(formHint);
        if (!nodes.isEmpty()) {
            description.append(" candidates=[")
                    .append(nodes.stream().limit(12).map(AutofillStructureParser::describeNode).collect(Collectors.joining(" | ")))
                    .append("]");
        }
        String debugMessage = description.toString();

        // Field ids go through toAutofillId, while the non-editable node's id is passed raw; its
        // autofill type is -1 when no such node was found.
        return new ParseResult(
                packageName,
                webDomain,
                toAutofillId(usernameNode),
                toAutofillId(passwordNode),
                toAutofillId(newPasswordNode),
                toAutofillId(focused),
                extractText(usernameNode),
                extractText(passwordNode),
                extractText(newPasswordNode),
                nonEditable != null ? nonEditable.getAutofillId() : null,
                nonEditable != null ? getAutofillType(nonEditable) : -1,
                formHint,
                debugMessage);
    }

    /**
     * When bit 2 of mask is set, isCompat is replaced by its default false before delegating.
     */
    public static ParseResult parseStructureDefaults(AutofillStructureParser parser, AssistStructure structure, boolean isCompat, int mask, Object marker) {
        return parser.parseStructure(structure, (mask & 2) != 0 ? false : isCompat);
    }

    /**
     * Same masking as parseStructureDefaults: bit 2 forces isCompat to false.
     */
    public static ParseResult parseStrictDefaults(AutofillStructureParser parser, AssistStructure structure, boolean isCompat, int mask, Object marker) {
        return parser.parseStrict(structure, (mask & 2) != 0 ? false : isCompat);
    }

    @Nullable
    public final ParseResult parseStrict(@NotNull AssistStructure structure, boolean isCompat) {
        // Same parse as parseStructure, but any result that isComplete rejects becomes null,
        // without reporting why.
        ParseResult result = parseStructure(structure, isCompat);
        if (result == null || !result.isComplete()) {
            return null;
        }
        return result;
    }

    /**
     * Bit 2 of mask replaces onParseFailed with null and bit 4 replaces isCompat with false.
     */
    public static AutofillTargets parseOrReportDefaults(AutofillStructureParser parser, AssistStructure structure, Function1 onParseFailed, boolean isCompat, int mask, Object marker) {
        return parser.parseOrReport(structure, (mask & 2) != 0 ? null : onParseFailed, (mask & 4) != 0 ? false : isCompat);
    }

    @Nullable
    public final AutofillTargets parseOrReport(@NotNull AssistStructure structure, @Nullable Function1<? super String, Unit> onParseFailed, boolean isCompat) {
        // A null result from parseStructure returns null without invoking the callback; only an
        // incomplete result reports failureMessage.
        ParseResult result = parseStructure(structure, isCompat);
        if (result == null) return null;
        if (!result.isComplete()) {
            if (onParseFailed != null) {
                onParseFailed.invoke(result.failureMessage());
            }
            return null;
        }
        return new AutofillTargets(
                result.packageName(),
                result.webDomain(),
                result.usernameId(),
                result.passwordId(),
                result.newPasswordId(),
                result.focusedId(),
                result.usernameValue(),
                result.passwordValue(),
                result.newPasswordValue(),
                result.hintText());
    }

    /** 按节点下标缓存字段标签，缺失时现算并写入缓存。 */
    public static final String cachedLabel(Map<Integer, String> cache, int index, FormFieldNode node) {
        String label = cache.get(index);
        if (label == null) {
            label = SignalAnalyzer.INSTANCE.defaultTextSignals(node);
            cache.put(index, label);
        }
        return label;
    }

    /**
     * Adds a node before its children, depth-first, so each subtree is contiguous in out;
     * recursion depth equals tree depth.
     */
    public final void collectNodes(AssistStructure.ViewNode node, List<AssistStructure.ViewNode> out) {
        out.add(node);
        int childCount = node.getChildCount();
        for (int i = 0; i < childCount; i++) {
            AssistStructure.ViewNode child = node.getChildAt(i);
            collectNodes(child, out);
        }
    }

    public final int getAutofillType(AssistStructure.ViewNode node) {
        return node.getAutofillType();
    }

    /**
     * 取节点 autofill id；如果是组合容器，取第一个真实可填子节点的 id。
     */
    public final AutofillId toAutofillId(AssistStructure.ViewNode node) {
        // Order: a text-type node returns its own id; otherwise the first text-type descendant's
        // id; otherwise, or when that descendant has no id, the node's own id.
        if (node == null) return null;
        if (getAutofillType(node) == View.AUTOFILL_TYPE_TEXT) {
            return node.getAutofillId();
        }
        AssistStructure.ViewNode autofillChild = findAutofillChild(node);
        if (autofillChild != null) {
            AutofillId childId = autofillChild.getAutofillId();
            if (childId != null) {
                return childId;
            }
        }
        return node.getAutofillId();
    }

    /**
     * Pre-order: each child is checked, then its own subtree, before the next sibling; the node
     * itself is not checked. Returns null when no descendant has text autofill type.
     */
    public final AssistStructure.ViewNode findAutofillChild(AssistStructure.ViewNode node) {
        int childCount = node.getChildCount();
        for (int i = 0; i < childCount; i++) {
            AssistStructure.ViewNode child = node.getChildAt(i);
            if (getAutofillType(child) == View.AUTOFILL_TYPE_TEXT) {
                return child;
            }
            AssistStructure.ViewNode found = findAutofillChild(child);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Prefers the autofill value when it is text; a null or blank text value gives null without
     * falling back to getText. Both paths trim and map an empty string to null.
     */
    public final String extractText(AssistStructure.ViewNode node) {
        if (node == null) return null;
        AutofillValue value = node.getAutofillValue();
        if (value != null && value.isText()) {
            CharSequence text = value.getTextValue();
            String s = text != null ? StringsKt.trim(text.toString()).toString() : null;
            if (s != null && s.length() > 0) return s;
            return null;
        }
        CharSequence text = node.getText();
        if (text != null) {
            String s = StringsKt.trim(text.toString()).toString();
            return s.length() > 0 ? s : null;
        }
        return null;
    }

    private static final Pattern DOMAIN_URL_PATTERN =
            Pattern.compile("^\\s*https?://\\S+\\s*$", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    /**
     * Bare host with a dot and a letter suffix of 2 or more characters, plus an optional port and
     * path, e.g. "example.com:8080/login".
     */
    private static final Pattern DOMAIN_BARE_HOST_PATTERN =
            Pattern.compile("^\\s*[a-z0-9][a-z0-9\\-._]*\\.[a-z]{2,}(?::\\d+)?(?:[/?#]\\S*)?\\s*$",
                    Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    private static final Pattern DOMAIN_IP_HOST_PATTERN =
            Pattern.compile("^\\s*\\d{1,3}(?:\\.\\d{1,3}){3}(?::\\d+)?(?:[/?#]\\S*)?\\s*$");

    /**
     * 从非候选节点的文本（如浏览器地址栏）中推断域名：带协议头的 URL 只解析出一个 host 时采用；
     * 没有这类 URL 时，带敏感提示的节点里的裸域名 / IP 只解析出一个 host 时兜底采用。
     */
    public final String detectWebDomain(List<? extends AssistStructure.ViewNode> nodes) {

        // Linked sets drop duplicate hosts and keep first-seen order.
        Set<String> domains = new LinkedHashSet<>();
        Set<String> fallbackDomains = new LinkedHashSet<>();
        for (AssistStructure.ViewNode node : nodes) {
            // Text fields are skipped, so a host typed into a login field is never used.
            if (isIgnored(node)) continue;
            AutofillValue value = node.getAutofillValue();
            String textValue = null;
            if (value != null && value.isText()) {
                CharSequence text = value.getTextValue();
                if (text != null) textValue = text.toString();
            }
            String textContent = node.getText() != null ? node.getText().toString() : null;
            // Both the autofill text and the display text are checked; null ones are left out.
            List<String> sources = CollectionsKt.listOfNotNull(new String[]{textValue, textContent});
            boolean sensitiveHint = isSensitiveHint(node);

            for (String raw : sources) {
                String source = StringsKt.trim(raw).toString();
                if (source.isEmpty()) continue;
                // 带协议头的 URL 直接解析
                if (DOMAIN_URL_PATTERN.matcher(source).matches()) {
                    String host = normalizeHost(source);
                    if (host != null) domains.add(host);
                    continue;
                }
                // 裸域名 / IP 只在节点带敏感提示时补上 https 后作为兜底候选
                else if (sensitiveHint && (DOMAIN_BARE_HOST_PATTERN.matcher(source).matches() || DOMAIN_IP_HOST_PATTERN.matcher(source).matches())) {
                    String host = normalizeHost("https://" + source);
                    if (host != null) fallbackDomains.add(host);
                }
            }

        }
        // Exactly one distinct URL host is needed. Two URL nodes naming different hosts give null,
        // and the bare-host fallback is then skipped too because domains is not empty.
        if (domains.size() == 1) return CollectionsKt.first(domains);
        if (domains.isEmpty() && fallbackDomains.size() == 1) {
            Log.i(TAG, "webDomain 由地址栏裸 host 兜底解析（无带协议头的 URL 节点）");
            return CollectionsKt.first(fallbackDomains);
        }
        return null;
    }

    /** 从 URL 中取出小写 host；空 host、无法解析或末段不含字母的 host 返回 null。 */
    public final String normalizeHost(String value) {
        try {
            String url = StringsKt.trim(value).toString();
            // A string that is not a valid URI throws here and ends in the catch as null.
            java.net.URI uri = new java.net.URI(url);
            String host = uri.getHost();
            if (host == null) return null;
            host = host.toLowerCase(Locale.ROOT);
            if (StringsKt.isBlank(host)) return null;
            // IPv6 地址在 URI.getHost 里带方括号
            if (host.startsWith("[") && host.endsWith("]")) {
                host = host.substring(1, host.length() - 1);
                if (StringsKt.isBlank(host)) return null;
                return host;
            }
            // "localhost" is accepted even though it has no dot.
            if (Intrinsics.areEqual(host, "localhost")) return host;
            // Hosts that HostNormalizer accepts are returned in its form and skip the dot and
            // letter test.
            if (HostNormalizer.instance.canNormalize(host)) {
                return HostNormalizer.instance.normalize(host);
            }
            if (StringsKt.contains(host, '.', false)) {
                CharSequence suffix = StringsKt.substringAfterLast(host, '.', host);
                boolean hasLetter = false;
                for (int i = 0; i < suffix.length(); i++) {
                    if (Character.isLetter(suffix.charAt(i))) { hasLetter = true; break; }
                }
                if (hasLetter) return host;
            }
            return null;
        } catch (Exception ignored) {
            return null;
        }
    }

    /** 可编辑的候选节点不参与域名推断。 */
    public final boolean isIgnored(AssistStructure.ViewNode node) {
        return new AssistStructureFieldNode(node).isTextField();
    }

    public final boolean isSensitiveHint(AssistStructure.ViewNode node) {
        // Joins the id entry, hint and content description with spaces and lowercases them with
        // Locale.ROOT; true when any SignalAnalyzer keyword occurs as a substring.
        String combined = CollectionsKt.listOfNotNull(new String[]{
                node.getIdEntry(),
                node.getHint(),
                node.getContentDescription() != null ? node.getContentDescription().toString() : null})
                .stream()
                .collect(Collectors.joining(" ")).toLowerCase(Locale.ROOT);
        if (StringsKt.isBlank(combined)) {
            return false;
        }
        for (String kw : SignalAnalyzer.INSTANCE.keywords()) {
            if (combined.contains(kw)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Static form used as a method reference in the candidate description stream.
     */
    public static final CharSequence describeNode(AssistStructure.ViewNode node) {
        return instance.describe(node);
    }

    /**
     * Missing strings print as "-"; for text, only whether it exists is shown, never its content.
     */
    public final String describe(AssistStructure.ViewNode node) {
        return "id=" + (node.getIdEntry() != null ? node.getIdEntry() : "-") +
                ",hint=" + (node.getHint() != null ? node.getHint() : "-") +
                ",class=" + (node.getClassName() != null ? node.getClassName() : "-") +
                ",inputType=" + node.getInputType() +
                ",maxLen=" + getMaxTextLength(node) +
                ",desc=" + (node.getContentDescription() != null ? node.getContentDescription() : "-") +
                ",hasText=" + (node.getText() != null && node.getText().length() > 0) +
                ",autofillHints=" + (node.getAutofillHints() != null
                ? String.join(",", node.getAutofillHints())
                : "-") +
                ",autofillType=" + getAutofillType(node);
    }

    /**
     * getMaxTextLength exists only from API 29 (Q); below that -1 is printed.
     */
    public final int getMaxTextLength(AssistStructure.ViewNode node) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? node.getMaxTextLength()
                : -1;
    }
}
