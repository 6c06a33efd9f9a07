/*
 * Holds the mod identifier and a shared logger named after it.
 */
package moe.s4a.chatzle

import org.slf4j.Logger
import org.slf4j.LoggerFactory

object Chatzle {
    const val MOD_ID = "chatzle"
    val LOGGER: Logger = LoggerFactory.getLogger(MOD_ID)
}
