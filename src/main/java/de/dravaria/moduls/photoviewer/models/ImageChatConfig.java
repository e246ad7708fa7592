/*
 * Serializable holder for one message id, which is empty by default.
 */
package de.dravaria.moduls.photoviewer.models;

import java.io.Serializable;

public class ImageChatConfig implements Serializable {
  public String idMessage = "";
}
