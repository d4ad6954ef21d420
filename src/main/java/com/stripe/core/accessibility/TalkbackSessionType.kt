package com.stripe.core.accessibility

/**
 * Represents the talkback type of the accessibility service.
 */
enum class TalkbackSessionType {
    /**
     * No talkback session.
     */
    None,

    /**
     * Represents the headphones mode talkback session.
     */
    Headphones,

    /**
     * Represents the speaker mode talkback session.
     */
    Speaker,
}
