package com.googlecode.cqengine.index;

/**
 * Part of the CQEngine stand-in (not served): an index on attributes of the objects of a
 * collection. The stand-in's collections find results by scanning, so an index changes nothing
 * in the results.
 */
public interface Index<O> {
}
