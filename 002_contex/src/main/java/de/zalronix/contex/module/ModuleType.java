package de.zalronix.contex.module;

/**
 * Managers are created per type, and each initializes only modules of its own type.
 */
public enum ModuleType {

    /** Service Module */
    Service,

    /** Management Module */
    Management;

}
