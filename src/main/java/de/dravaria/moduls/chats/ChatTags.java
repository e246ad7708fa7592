/*
 * Holds one public static tag string, "tag_messages", for message data.
 */
package de.dravaria.moduls.chats;

public class ChatTags {
    public static String TAG_MESSAGES = "tag_messages";
}
