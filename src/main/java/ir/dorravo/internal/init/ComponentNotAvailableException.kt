/*
 * The message is built from the name, so "Core" gives "Core component is not available".
 */
package ir.dorravo.internal.init

import ir.dorravo.internal.MetrixException

class ComponentNotAvailableException(name: String) : MetrixException("$name component is not available")
