package com.lf.javainfo.resource;

/**
 *  Helper class for locating a desired resource.
 *
 */
public final class ResourceLocator {
}
