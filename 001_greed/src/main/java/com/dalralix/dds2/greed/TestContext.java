/*
 * Empty package-private class that declares no fields or methods.
 */
package com.dalralix.dds2.greed;

class TestContext {

}
