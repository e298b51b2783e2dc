package com.hyphenate.cxychatui.runtimepermissions;

/**
 * Outcome of a permission check; NOT_FOUND means neither granted nor denied.
 */
enum Permissions {
  /** Permission is granted. */
  GRANTED,

  /** Permission is denied. */
  DENIED,

  /** Permission is not found. */
  NOT_FOUND
}
