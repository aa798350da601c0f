package com.taldelor.api.net;

/**
 * Stand-in for the Taldelor chat SDK's handle on a request in flight, kept by the command that sends it.
 */
public class TaldelorRequestFuture {
}
