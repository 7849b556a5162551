/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.pelvilio.tripview;

class EmptyPlaceholder {
}
