/*
 * Empty class with no members; it reads or writes no data.
 */
package com.talvalio.dao2;

public class DaoPlaceholder {
}
