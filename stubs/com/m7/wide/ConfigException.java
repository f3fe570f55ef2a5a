// Stand-in for the IDE: configuration error, written from the plug-in's calls.
package com.m7.wide;

public class ConfigException extends Exception {
    public ConfigException(String message) {
        super(message);
    }
}
