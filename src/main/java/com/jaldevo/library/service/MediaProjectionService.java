/*
 * Declares an empty class with no fields or methods.
 */
package com.jaldevo.library.service;

public class MediaProjectionService {
}
