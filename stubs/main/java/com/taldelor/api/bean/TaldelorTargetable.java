package com.taldelor.api.bean;

/**
 * Stand-in for the Taldelor chat SDK's message target: a room or a user.
 */
public interface TaldelorTargetable {
}
