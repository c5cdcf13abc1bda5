/*
 * Declares no methods or constants, so implementing it adds no obligations.
 */
package com.jaldevo.digitaltransaction;

public interface ApiService {
}
