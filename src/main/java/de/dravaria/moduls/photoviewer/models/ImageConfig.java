/*
 * Serializable group of display settings for an image, with defaults: most flags off, back-button
 * info on, and scaleType unset (null).
 */
package de.dravaria.moduls.photoviewer.models;

import android.widget.ImageView;

import java.io.Serializable;

public class ImageConfig implements Serializable{
  public boolean isShowBg = false;
  public boolean isShowSpaceTop = false;
  public int imageRes;
  public int resTitle;
  public boolean isShowInfoBackButton = true;
  public boolean isShowToolBar = false;
  public ImageView.ScaleType scaleType = null;
}
