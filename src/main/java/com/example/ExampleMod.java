/*
 * Holds the single SLF4J logger, named "modid", that mod code shares.
 */
package com.example;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExampleMod {
    public static final Logger LOGGER = LoggerFactory.getLogger("modid");
}
