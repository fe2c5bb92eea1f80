package referrer

/**
 * The referrer module's lifecycle; the referrer module itself is not part of this library.
 */
class ReferrerLifecycle
