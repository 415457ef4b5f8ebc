/*
 * Picks the HTTP verb for a request and which delegate callback receives its result.
 */
package com.belsanix;

public enum SMS_QueryMethod {

	Get, Post
}
