package crash.process

import i5.m_2

/**
 * Holds a user metadata instance
 */
class UserMetadataHolder(private val userMetadata: m_2)
