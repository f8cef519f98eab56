package app.core2;

/**
 * @brief A boolean state that may also be unset.
 */
public enum TriState {
    TRUE,
    FALSE,
    /**
     * UNSET is kept apart from FALSE so that a value never chosen is not read as false.
     */
    UNSET    /* not set */
}
