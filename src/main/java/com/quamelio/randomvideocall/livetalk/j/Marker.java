/*
 * An empty interface with no methods; implementing it adds only a type tag.
 */
package com.quamelio.randomvideocall.livetalk.j;

public interface Marker {}
