/*
 * Empty abstract base type that DiskCache and its subclass extend.
 */
package com.jalvanex.camera.pip.resource;

public abstract class ResourceCache {
}
