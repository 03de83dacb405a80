/*
 * Stand-in for the MobFox SDK's RequestException: no ad SDK or ad server is available here.
 */
package com.mobfox.sdk;

public class RequestException extends Exception {
}
