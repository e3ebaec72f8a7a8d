/*
 * An empty class that declares no fields, methods or constructors.
 */
package com.branovik.km.constants;

public class EsIndexName {
}
