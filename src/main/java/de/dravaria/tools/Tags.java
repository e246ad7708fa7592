/*
 * Holds string constants used as tags for fragments.
 */
package de.dravaria.tools;

public class Tags {

    //Fragments
    public static final String TEST_FRAGMENT_TAG = "";

}
