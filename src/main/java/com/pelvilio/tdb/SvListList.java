/*
 * Native-backed object type with no members beyond those of TdbObject.
 */
package com.pelvilio.tdb;

public class SvListList extends TdbObject {
}
