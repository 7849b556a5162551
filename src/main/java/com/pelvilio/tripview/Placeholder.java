/*
 * Empty package-private class with no members or behaviour.
 */
package com.pelvilio.tripview;

class Placeholder {
}
