/*
 * Holds public, non-final static directory path strings, each under /reeman/data/, for other code
 * to read or reassign.
 */
package com.lansalix.util;

public class PathManager {
    public static String alice_config_path = "/reeman/data/alice/";
    /**
     * Concatenated once at class initialisation, so reassigning alice_config_path later leaves
     * this path unchanged.
     */
    public static String alice_aiml_path = alice_config_path + "aiml";

    public static String projector_ip_path = "/reeman/data/projector/";

    public static String welcome_words_path = "/reeman/data/wel/";

    public static String nav_coordinate = "/reeman/data/";

    public static String   company_number = "/reeman/data/config/";
}
