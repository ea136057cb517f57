package com.valdanix.bb809.common.packet;

/**
 * Replaces the maker's base type of a message body; the project only declares variables of it.
 */
public abstract class AbstractPacket {
}
