/*
 * Declares LayerProcessor, a class with no fields or methods.
 */
package me.pelvivio.kirovbus;

public class LayerProcessor {
}
