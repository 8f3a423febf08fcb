package autofill;

/**
 * What {@link SaveDecisionEngine} decides for a save request.
 */
public enum SaveAction {
    SKIP,
    PROCEED
}
