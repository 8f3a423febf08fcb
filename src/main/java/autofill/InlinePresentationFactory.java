/*
 * Wraps the InlinePresentation constructor in a static call, passing slice, spec and pinned
 * through unchanged; any checking is left to the platform constructor.
 */
package autofill;

import android.app.slice.Slice;
import android.service.autofill.InlinePresentation;
import android.widget.inline.InlinePresentationSpec;

/**
 * 以 (slice, spec, pinned) 透传构造 {@link InlinePresentation}。
 */
public final class InlinePresentationFactory {

    public static InlinePresentation createInlinePresentation(
            Slice slice,
            InlinePresentationSpec spec,
            boolean pinned
    ) {
        return new InlinePresentation(slice, spec, pinned);
    }
}
