/*
 * Declares an empty class that holds no state and does nothing.
 */
package com.elnolor.ecosphere.engine.http;

public class HttpClient {
}
