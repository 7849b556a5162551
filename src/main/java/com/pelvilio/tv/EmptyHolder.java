/*
 * Package-private class that declares no fields, constructors or methods.
 */
package com.pelvilio.tv;

class EmptyHolder {
}
