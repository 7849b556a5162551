/*
 * Declares an empty package-private class with no members.
 */
package com.pelvilio.tripview;

class EmptyPlaceholder2
{
}
